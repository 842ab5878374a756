/*
 * Applies the @ConditionalPattern regexp to the toString() form of any non-null, non-empty value.
 * Null and empty values pass.
 */
package com.zensadex.starter.validation.validator;

import com.zensadex.starter.validation.annotation.ConditionalPattern;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

/**
 * 只针对非空值时，进行正则表达式校验
 *
 */
public class ConditionalPatternValidator implements ConstraintValidator<ConditionalPattern, Object> {

    /**
     * Matched with String.matches, which needs the whole string to match: \d+ accepts "42" or
     * Integer 42 but rejects "42a".
     */
    private String regexp;

    @Override
    public void initialize(ConditionalPattern constraintAnnotation) {
        this.regexp = constraintAnnotation.regexp();
    }

    @Override
    public boolean isValid(Object value, ConstraintValidatorContext constraintValidatorContext) {
        String str = value == null ? null : value.toString();
        if (str == null || str.isEmpty()) {
            return true;
        }

        // 使用正则表达式进行模式匹配校验
        return str.matches(regexp);
    }
}
