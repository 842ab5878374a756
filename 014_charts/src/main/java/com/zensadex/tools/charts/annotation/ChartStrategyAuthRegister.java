package com.zensadex.tools.charts.annotation;

import com.zensadex.tools.charts.enums.BasicChartTypeEnum;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 图表策略注册注解
 */
@Target(ElementType.TYPE) // 注解在类（接口）上
@Retention(RetentionPolicy.RUNTIME) // 注解在运行时生效
public @interface ChartStrategyAuthRegister {
    /**
     * 图表类型：枚举
     */
    BasicChartTypeEnum type();

    /**
     * 图表类型：英文
     */
    String name();

    /**
     * 描述
     */
    String description() default "";
}
