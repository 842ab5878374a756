/*
 * Marks a field or parameter whose object, or each element of a collection, is validated by
 * FastFailValidator. The tests expect a single violation carrying the nested message, such as
 * "name is blank", in place of this default text.
 */
package com.zensadex.starter.validation.annotation;

import com.zensadex.starter.validation.validator.FastFailValidator;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 快速校验：校验对象(或集合中每个元素)的约束，以首个错误信息作为结果
 *
 */
@Documented
@Constraint(validatedBy = FastFailValidator.class)
@Target({ElementType.FIELD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
public @interface FastFailValid {

    String message() default "参数校验失败";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
