/*
 * Marks a method with an annotation kept at runtime for reflection, carrying an optional string
 * value that defaults to empty.
 */
package com.zensadex.jdbc.plugin.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = ElementType.METHOD)
public @interface MethodInterceptor {
    /**
     * 注解别名
     *
     * @return
     */
    String value() default "";
}
