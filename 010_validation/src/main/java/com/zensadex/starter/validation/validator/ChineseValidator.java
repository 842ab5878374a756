/*
 * Applies ValidatorUtils.isChinese to fields marked @Chinese, and lets blank values through unless
 * the annotation sets required.
 */
package com.zensadex.starter.validation.validator;

import com.zensadex.starter.validation.annotation.Chinese;
import com.zensadex.starter.validation.utils.ValidatorUtils;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import org.apache.commons.lang3.StringUtils;

/**
 * 中文校验规则
 *
 */
public class ChineseValidator implements ConstraintValidator<Chinese, String> {
    /**
     * 是否必须
     */
    private boolean required = false;

    @Override
    public void initialize(Chinese constraintAnnotation) {
        this.required = constraintAnnotation.required();

    }

    @Override
    public boolean isValid(String str, ConstraintValidatorContext constraintValidatorContext) {
        if (required) {
            // A blank value fails when the field is required, because !required is always false at
            // this point.
            if (StringUtils.isBlank(str)) {
                return !required;
            }
            return ValidatorUtils.isChinese(str);
        } else {
            // Optional mode checks only non-blank text. Null, empty and spaces-only strings are
            // accepted without calling isChinese.
            if (StringUtils.isNotBlank(str)) {
                return ValidatorUtils.isChinese(str);
            }
            return true;
        }
    }
}
