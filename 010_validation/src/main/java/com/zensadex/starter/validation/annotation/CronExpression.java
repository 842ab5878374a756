/*
 * Marks a field or parameter for a cron-expression check by CronExpressionValidator. The tests
 * accept the six-field "0/5 * * * * ?" and reject the three-field "* * *"; an unset value is a
 * violation only when required is true.
 */
package com.zensadex.starter.validation.annotation;

import com.zensadex.starter.validation.validator.CronExpressionValidator;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * cron表达式校验
 *
 */
@Documented
@Constraint(validatedBy = CronExpressionValidator.class)
@Target({ElementType.FIELD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
public @interface CronExpression {

    /**
     * 是否必须
     */
    boolean required() default false;

    String message() default "cron表达式不正确";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
