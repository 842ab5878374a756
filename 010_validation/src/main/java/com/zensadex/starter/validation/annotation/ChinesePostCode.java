/*
 * Marks a field or parameter for a postal-code check by ChinesePostCodeValidator. The tests accept
 * the six digits 100000 and reject the five digits 12345, and setting required makes an unset
 * value a violation of its own.
 */
package com.zensadex.starter.validation.annotation;

import com.zensadex.starter.validation.validator.ChinesePostCodeValidator;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 中国邮政编码校验
 *
 */
@Documented
@Constraint(validatedBy = ChinesePostCodeValidator.class)
@Target({ElementType.FIELD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
public @interface ChinesePostCode {

    /**
     * 是否必须
     */
    boolean required() default false;

    String message() default "邮政编码格式不正确";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
