/*
 * Marks a field or parameter to be screened for script markup by CheckXssValidator. The tests
 * accept ordinary tags such as b, reject script tags, onclick attributes and a javascript: prefix,
 * and expect an unset value to fail only with required = true.
 */
package com.zensadex.starter.validation.annotation;

import com.zensadex.starter.validation.validator.CheckXssValidator;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * xss检查
 *
 */
@Documented
@Constraint(validatedBy = CheckXssValidator.class)
@Target({ElementType.FIELD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
public @interface CheckXss {

    /**
     * 是否必须
     */
    boolean required() default false;

    String message() default "内容含有不安全的字符";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
