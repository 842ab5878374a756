/*
 * Marks a field or parameter for a mobile-number check by MobileValidator. The tests accept an
 * 11-digit number starting 138, reject one starting 12, and let a single space pass unless
 * required is true, when it becomes one violation.
 */
package com.zensadex.starter.validation.annotation;

import com.zensadex.starter.validation.validator.MobileValidator;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 手机号校验
 *
 */
@Documented
@Constraint(validatedBy = MobileValidator.class)
@Target({ElementType.FIELD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
public @interface Mobile {

    /**
     * 是否必须
     */
    boolean required() default false;

    String message() default "手机号格式不正确";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
