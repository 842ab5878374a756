/*
 * Validates @CreditCode strings with ValidatorUtils.isCreditCode, and skips the check for blank
 * values unless required is set.
 */
package com.zensadex.starter.validation.validator;

import com.zensadex.starter.validation.annotation.CreditCode;
import com.zensadex.starter.validation.utils.ValidatorUtils;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import org.apache.commons.lang3.StringUtils;

/**
 * 信用代码校验规则
 *
 */
public class CreditCodeValidator implements ConstraintValidator<CreditCode, String> {
    /**
     * 是否必须
     */
    private boolean required = false;

    @Override
    public void initialize(CreditCode constraintAnnotation) {
        this.required = constraintAnnotation.required();

    }

    @Override
    public boolean isValid(String str, ConstraintValidatorContext constraintValidatorContext) {
        if (required) {
            // In required mode a null, empty or whitespace-only string is rejected, since
            // !required is false here.
            if (StringUtils.isBlank(str)) {
                return !required;
            }
            return ValidatorUtils.isCreditCode(str);
        } else {
            // Optional mode checks only non-blank text, so a missing or spaces-only code passes
            // without calling isCreditCode.
            if (StringUtils.isNotBlank(str)) {
                return ValidatorUtils.isCreditCode(str);
            }
            return true;
        }
    }
}
