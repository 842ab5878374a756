/*
 * Checks @LegalFileUrl strings with ValidatorUtils.isLegalFileUrl, and passes blank values unless
 * the field is required.
 */
package com.zensadex.starter.validation.validator;

import com.zensadex.starter.validation.annotation.LegalFileUrl;
import com.zensadex.starter.validation.utils.ValidatorUtils;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import org.apache.commons.lang3.StringUtils;

/**
 * 合法文件url校验
 *
 */
public class LegalFileUrlValidator implements ConstraintValidator<LegalFileUrl, String> {
    /**
     * 是否必须
     */
    private boolean required = false;

    @Override
    public void initialize(LegalFileUrl constraintAnnotation) {
        this.required = constraintAnnotation.required();

    }

    @Override
    public boolean isValid(String str, ConstraintValidatorContext constraintValidatorContext) {
        if (required) {
            // A blank value in required mode returns false, because !required is false here.
            if (StringUtils.isBlank(str)) {
                return !required;
            }
            return ValidatorUtils.isLegalFileUrl(str);
        } else {
            // In optional mode, null, empty and whitespace-only strings are treated as absent and
            // accepted without the URL check.
            if (StringUtils.isNotBlank(str)) {
                return ValidatorUtils.isLegalFileUrl(str);
            }
            return true;
        }
    }
}
