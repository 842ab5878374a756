package com.zensadex.jdbc.plugin.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @description: 服务拦截注解
 */
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = ElementType.TYPE)
public @interface ServiceInterceptor {
    /**
     * 注解别名
     *
     * @return
     */
    String value() default "";
}
