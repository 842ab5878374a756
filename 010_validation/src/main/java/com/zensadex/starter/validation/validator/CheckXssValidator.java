/*
 * Bean Validation checker for @CheckXss strings. Blank input passes unless the field is required,
 * and any non-blank text is judged by ValidatorUtils.checkXss.
 */
package com.zensadex.starter.validation.validator;

import com.zensadex.starter.validation.annotation.CheckXss;
import com.zensadex.starter.validation.utils.ValidatorUtils;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import org.apache.commons.lang3.StringUtils;

/**
 * xss检查
 *
 */
public class CheckXssValidator implements ConstraintValidator<CheckXss, String> {
    /**
     * 是否必须
     */
    private boolean required = false;

    @Override
    public void initialize(CheckXss constraintAnnotation) {
        this.required = constraintAnnotation.required();
    }


    @Override
    public boolean isValid(String str, ConstraintValidatorContext constraintValidatorContext) {
        // When the field is required, a null, empty or whitespace-only string fails, because
        // !required is false here.
        if (required) {
            if (StringUtils.isBlank(str)) {
                return !required;
            }
            return ValidatorUtils.checkXss(str);
        } else {
            // When the field is optional, only non-blank text reaches the check, so a string of
            // only spaces passes.
            if (StringUtils.isNotBlank(str)) {
                return ValidatorUtils.checkXss(str);
            }
            return true;
        }
    }
}
