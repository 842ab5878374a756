/*
 * Checks the character length of a String or Number against the inclusive min and max of
 * @ConditionalLength, and treats null and empty values as valid.
 */
package com.zensadex.starter.validation.validator;

import com.zensadex.starter.validation.annotation.ConditionalLength;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import org.apache.commons.lang3.StringUtils;

/**
 * 自定义校验注解实现类
 *
 */
public class ConditionalLengthValidator implements ConstraintValidator<ConditionalLength, Object> {

    private int min;
    private int max;

    @Override
    public void initialize(ConditionalLength constraintAnnotation) {
        this.min = constraintAnnotation.min();
        this.max = constraintAnnotation.max();
    }

    @Override
    public boolean isValid(Object value, ConstraintValidatorContext context) {
        // 空值跳过校验
        if (value == null || StringUtils.isEmpty(value.toString())) {
            return true;
        }

        // 转换为字符串进行长度校验
        String strValue;
        if (value instanceof String) {
            strValue = (String) value;
        } else if (value instanceof Number) {
            // A Number is measured by its toString() form: 12345 has length 5, and a Double of
            // 1.50 becomes "1.5", length 3.
            strValue = value.toString();
        } else {
            return false; // 其他类型不支持
        }

        return strValue.length() >= min && strValue.length() <= max;
    }
}
