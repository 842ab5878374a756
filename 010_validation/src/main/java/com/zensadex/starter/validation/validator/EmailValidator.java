/*
 * Checks @CustomEmail fields with ValidatorUtils.isEmail. Blank addresses pass unless the
 * annotation marks the field required.
 */
package com.zensadex.starter.validation.validator;

import com.zensadex.starter.validation.annotation.CustomEmail;
import com.zensadex.starter.validation.utils.ValidatorUtils;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import org.apache.commons.lang3.StringUtils;

/**
 * 邮箱校验规则
 *
 */
public class EmailValidator implements ConstraintValidator<CustomEmail, String> {
    /**
     * 是否必须(默认可为null)
     */
    private boolean required = false;

    @Override
    public void initialize(CustomEmail customEmailAnno) {
        this.required = customEmailAnno.required();

    }

    @Override
    public boolean isValid(String email, ConstraintValidatorContext constraintValidatorContext) {
        if (required) {
            // Required fields reject null, empty and whitespace-only addresses, because !required
            // is false here.
            if (StringUtils.isBlank(email)) {
                return !required;
            }
            return ValidatorUtils.isEmail(email);
        } else {
            // Optional fields check only non-blank addresses, so " " is accepted rather than
            // reported as malformed.
            if (StringUtils.isNotBlank(email)) {
                return ValidatorUtils.isEmail(email);
            }
            return true;
        }
    }
}
