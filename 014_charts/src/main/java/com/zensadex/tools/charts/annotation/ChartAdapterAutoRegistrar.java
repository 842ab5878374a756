package com.zensadex.tools.charts.annotation;

import com.zensadex.tools.charts.enums.BasicChartTypeEnum;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 图表适配器自动注册注解
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ChartAdapterAutoRegistrar {
    /**
     * 图表类型：枚举
     */
    BasicChartTypeEnum type();

    /**
     * 图表类型：英文
     */
    String name() default "";

    /**
     * 描述
     */
    String description() default "";
}
