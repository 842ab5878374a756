/*
 * Keeps one ChartAdapter per basic chart type, built on first class initialisation by scanning a
 * fixed package for classes carrying ChartAdapterAutoRegistrar and instantiating each through its
 * no-argument constructor. getAdapter only reads this map and returns null for unregistered types.
 */
package com.zensadex.tools.charts.factory;

import cn.hutool.core.lang.ClassScanner;

import com.zensadex.tools.charts.adapter.ChartAdapter;
import com.zensadex.tools.charts.annotation.ChartAdapterAutoRegistrar;
import com.zensadex.tools.charts.enums.BasicChartTypeEnum;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ChartAdapterFactory {
    private static final Map<BasicChartTypeEnum, ChartAdapter> CHART_MAP = new HashMap<>();

    static {
        // 扫描指定路径下所有类
        Set<Class<?>> classes = ClassScanner.scanPackage("com.zensadex.tools.charts.adapter.types");
        for (Class<?> clazz : classes) {
            // 检查是否标注了注解
            ChartAdapterAutoRegistrar annotation = clazz.getAnnotation(ChartAdapterAutoRegistrar.class);
            if (annotation != null) {
                try {
                    // 反射创建实例
                    ChartAdapter instance = (ChartAdapter) clazz.getDeclaredConstructor().newInstance();
                    // 注册到 Map
                    CHART_MAP.put(annotation.type(), instance);
                } catch (Exception e) {
                    // Any failure, such as a missing no-argument constructor or a class that is
                    // not a ChartAdapter, aborts class initialisation instead of leaving a partly
                    // filled map.
                    throw new RuntimeException("Failed to register chart adapter: " + clazz.getName(), e);
                }
            }
        }
    }

    public static ChartAdapter getAdapter(BasicChartTypeEnum chartTypeEnum) {
        return CHART_MAP.get(chartTypeEnum);
    }
}
