/*
 * Validates @LegalURL strings through ValidatorUtils.isLegalUrl. The required flag decides only
 * whether blank input fails.
 */
package com.zensadex.starter.validation.validator;

import com.zensadex.starter.validation.annotation.LegalURL;
import com.zensadex.starter.validation.utils.ValidatorUtils;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import org.apache.commons.lang3.StringUtils;

/**
 * url校验规则
 *
 */
public class LegalURLValidator implements ConstraintValidator<LegalURL, String> {
    /**
     * 是否必须
     */
    private boolean required = false;

    @Override
    public void initialize(LegalURL constraintAnnotation) {
        this.required = constraintAnnotation.required();

    }

    @Override
    public boolean isValid(String str, ConstraintValidatorContext constraintValidatorContext) {
        if (required) {
            // A required, blank value yields false, since !required is false in this branch.
            if (StringUtils.isBlank(str)) {
                return !required;
            }
            return ValidatorUtils.isLegalUrl(str);
        } else {
            // Optional fields pass blank input and check only non-blank text, so a value made only
            // of spaces is accepted.
            if (StringUtils.isNotBlank(str)) {
                return ValidatorUtils.isLegalUrl(str);
            }
            return true;
        }
    }
}
