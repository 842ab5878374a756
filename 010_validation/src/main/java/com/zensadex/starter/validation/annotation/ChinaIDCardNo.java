/*
 * Marks a field or parameter for an 18-character ID-card number check by ChinaIDCardNoValidator.
 * The tests accept a number ending in X, reject the same number with a different last character
 * and a 15-character form, and flag null only when required is true.
 */
package com.zensadex.starter.validation.annotation;

import com.zensadex.starter.validation.validator.ChinaIDCardNoValidator;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 中国身份证(18位)校验
 *
 */
@Documented
@Constraint(validatedBy = ChinaIDCardNoValidator.class)
@Target({ElementType.FIELD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
public @interface ChinaIDCardNo {

    /**
     * 是否必须
     */
    boolean required() default false;

    String message() default "身份证号码格式不正确";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
