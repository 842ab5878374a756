/*
 * Checks @ChinesePostCode strings with ValidatorUtils.isChinesePostCode. The required flag decides
 * only what happens to blank input, and any non-blank value must pass the post code check.
 */
package com.zensadex.starter.validation.validator;

import com.zensadex.starter.validation.annotation.ChinesePostCode;
import com.zensadex.starter.validation.utils.ValidatorUtils;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import org.apache.commons.lang3.StringUtils;

/**
 * 中国邮政编码校验规则
 *
 */
public class ChinesePostCodeValidator implements ConstraintValidator<ChinesePostCode, String> {
    /**
     * 是否必须
     */
    private boolean required = false;

    @Override
    public void initialize(ChinesePostCode constraintAnnotation) {
        this.required = constraintAnnotation.required();

    }

    @Override
    public boolean isValid(String str, ConstraintValidatorContext constraintValidatorContext) {
        if (required) {
            // Blank input in required mode returns false, as !required is false inside this
            // branch.
            if (StringUtils.isBlank(str)) {
                return !required;
            }
            return ValidatorUtils.isChinesePostCode(str);
        } else {
            // Optional fields treat null, empty and whitespace-only input as absent and accept it.
            if (StringUtils.isNotBlank(str)) {
                return ValidatorUtils.isChinesePostCode(str);
            }
            return true;
        }
    }
}
