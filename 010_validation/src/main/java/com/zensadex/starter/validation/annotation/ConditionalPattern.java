/*
 * Requires a present value to match regexp as a whole, checked by ConditionalPatternValidator.
 * regexp has no default, so every use must supply it; with [a-z]+ the tests accept "abc" and
 * reject "ab1" on a field declared as Object.
 */
package com.zensadex.starter.validation.annotation;

import com.zensadex.starter.validation.validator.ConditionalPatternValidator;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 非空值的正则表达式校验，null 与空串跳过
 *
 */
@Documented
@Constraint(validatedBy = ConditionalPatternValidator.class)
@Target({ElementType.FIELD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
public @interface ConditionalPattern {

    /**
     * 须整体匹配的正则表达式
     */
    String regexp();

    String message() default "格式不正确";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
