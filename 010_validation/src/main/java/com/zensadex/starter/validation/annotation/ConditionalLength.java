/*
 * Declares a length range for values that are present, checked by ConditionalLengthValidator. With
 * min 2 and max 3 the tests accept -12 and reject "abcd", 1 and 'c', so the rule is applied to
 * values other than strings too.
 */
package com.zensadex.starter.validation.annotation;

import com.zensadex.starter.validation.validator.ConditionalLengthValidator;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 非空值的长度校验，null 与空串跳过
 *
 */
@Documented
@Constraint(validatedBy = ConditionalLengthValidator.class)
@Target({ElementType.FIELD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
public @interface ConditionalLength {

    /**
     * 最小长度
     */
    int min() default 0;

    /**
     * 最大长度
     */
    int max() default Integer.MAX_VALUE;

    // Shown as is, since it has no {key} placeholders.
    String message() default "长度不在允许范围内";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
