/*
 * Marks a field or parameter for a birth-year range check by BirthYearValidator, kept at runtime
 * so the validator can read min, max and currentOffset. Example: min 1950, currentOffset 18 and
 * max left at -1 accept years 1950 through the current year minus 18.
 */
package com.zensadex.starter.validation.annotation;

import com.zensadex.starter.validation.validator.BirthYearValidator;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 出生年份校验，min 至 max(-1 时为当前年份减 currentOffset)，两端包含
 *
 */
@Documented
@Constraint(validatedBy = BirthYearValidator.class)
@Target({ElementType.FIELD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
public @interface BirthYear {

    /**
     * 最早年份
     */
    int min() default 1900;

    /**
     * 最晚年份，-1 表示当前年份减去 currentOffset
     */
    int max() default -1;

    /**
     * max 为 -1 时，与当前年份相差的年数
     */
    int currentOffset() default 0;

    // Plain text without {key} placeholders, so interpolation reports it unchanged.
    String message() default "出生年份不在允许范围内";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
