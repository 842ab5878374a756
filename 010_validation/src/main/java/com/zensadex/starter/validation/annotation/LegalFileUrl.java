/*
 * Marks a field or parameter that must be a valid URL whose file suffix is an allowed upload type,
 * checked by LegalFileUrlValidator. The tests accept a path ending in report.XLSX and reject
 * run.exe and a string containing a space.
 */
package com.zensadex.starter.validation.annotation;

import com.zensadex.starter.validation.validator.LegalFileUrlValidator;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 合法文件url校验：url合法，且文件后缀在允许上传的类型内
 *
 */
@Documented
@Constraint(validatedBy = LegalFileUrlValidator.class)
@Target({ElementType.FIELD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
public @interface LegalFileUrl {

    /**
     * 是否必须
     */
    boolean required() default false;

    String message() default "文件地址不合法";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
