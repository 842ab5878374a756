/*
 * Marks a field or parameter whose text, split by the separator regex, may contain only allowed
 * entries and none twice, checked by TextCombinationValidator. With allowed a and b the tests
 * accept "b,a", so order is free, and reject "a,c" and "a,a".
 */
package com.zensadex.starter.validation.annotation;

import com.zensadex.starter.validation.validator.TextCombinationValidator;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 组合文本校验：按分隔符拆开后每一部分都在允许的值内，且不重复
 *
 */
@Documented
@Constraint(validatedBy = TextCombinationValidator.class)
@Target({ElementType.FIELD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
public @interface ValidTextCombine {

    /**
     * 允许的值
     */
    String[] allowed();

    /**
     * 分隔符(正则表达式)
     */
    String separator() default ",";

    String message() default "包含不允许或重复的值";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
