/*
 * Marks a field or parameter for a verification-code check by SmsCodeValidator. The tests accept
 * 123456 and reject 12a456 and the five-digit 12345, and an unset value fails only when required
 * is true.
 */
package com.zensadex.starter.validation.annotation;

import com.zensadex.starter.validation.validator.SmsCodeValidator;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 短信验证码校验
 *
 */
@Documented
@Constraint(validatedBy = SmsCodeValidator.class)
@Target({ElementType.FIELD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
public @interface SmsCode {

    /**
     * 是否必须
     */
    boolean required() default false;

    String message() default "验证码格式不正确";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
