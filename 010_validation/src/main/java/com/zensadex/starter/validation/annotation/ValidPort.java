/*
 * Marks a field or parameter that must hold a port number, checked by PortValidator. The tests
 * accept 65535 on an Integer field and reject 0 and 65536, and an unset value is one violation
 * only when required is true.
 */
package com.zensadex.starter.validation.annotation;

import com.zensadex.starter.validation.validator.PortValidator;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 端口校验(1-65535)
 *
 */
@Documented
@Constraint(validatedBy = PortValidator.class)
@Target({ElementType.FIELD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
public @interface ValidPort {

    /**
     * 是否必须
     */
    boolean required() default false;

    String message() default "端口须在1-65535之间";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
