/*
 * Marks a field or parameter that must hold only Chinese characters, checked by ChineseValidator.
 * In the tests a value mixing in a Latin letter fails, null passes, and with required = true a
 * null value is one violation.
 */
package com.zensadex.starter.validation.annotation;

import com.zensadex.starter.validation.validator.ChineseValidator;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 中文校验
 *
 */
@Documented
@Constraint(validatedBy = ChineseValidator.class)
@Target({ElementType.FIELD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
public @interface Chinese {

    /**
     * 是否必须
     */
    boolean required() default false;

    String message() default "只能输入中文";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
