/*
 * Bean Validation constraint that hands a field or parameter to EmailValidator; runtime retention
 * lets the validator read required.
 */
package com.zensadex.starter.validation.annotation;

import com.zensadex.starter.validation.validator.EmailValidator;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 邮箱校验
 *
 */
@Documented
@Constraint(validatedBy = EmailValidator.class)
@Target({ElementType.FIELD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
public @interface CustomEmail {

    /**
     * 是否必须(默认可为null)
     */
    boolean required() default false;

    String message() default "邮箱格式不正确";

    // Bean Validation needs message, groups and payload on every constraint; empty groups puts the
    // check in the Default group.
    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
