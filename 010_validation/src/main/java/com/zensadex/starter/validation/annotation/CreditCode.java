/*
 * Marks a field or parameter for a unified social credit code check by CreditCodeValidator. The
 * tests accept 91350100M000100Y43 and reject the same code with its last character changed to 4,
 * and null fails only when required is set.
 */
package com.zensadex.starter.validation.annotation;

import com.zensadex.starter.validation.validator.CreditCodeValidator;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 统一社会信用代码校验
 *
 */
@Documented
@Constraint(validatedBy = CreditCodeValidator.class)
@Target({ElementType.FIELD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
public @interface CreditCode {

    /**
     * 是否必须
     */
    boolean required() default false;

    String message() default "统一社会信用代码格式不正确";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
