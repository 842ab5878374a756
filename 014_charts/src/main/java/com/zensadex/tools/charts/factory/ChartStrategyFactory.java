/*
 * Routes a chart-recommendation request to the first of three handlers that accepts the requested
 * chart type, in the order table, faceted, basic. The faceted and basic handlers share one map
 * from chart type to ChartStrategy. The static block fills that map by scanning a fixed package
 * for classes annotated with ChartStrategyAuthRegister and creating one instance of each.
 * getStrategy rejects a null or empty field list before any handler runs.
 */
package com.zensadex.tools.charts.factory;

import cn.hutool.core.lang.ClassScanner;

import com.zensadex.tools.charts.annotation.ChartStrategyAuthRegister;
import com.zensadex.tools.charts.enums.BasicChartTypeEnum;
import com.zensadex.tools.charts.exception.ChartException;
import com.zensadex.tools.charts.factory.recommend.BasicChartRecommendFactory;
import com.zensadex.tools.charts.factory.recommend.FacetedChartRecommendFactory;
import com.zensadex.tools.charts.factory.recommend.TableChartRecommendFactory;
import com.zensadex.tools.charts.model.params.ChartField;
import com.zensadex.tools.charts.model.response.ChartRecommend;
import com.zensadex.tools.charts.strategy.ChartStrategy;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

// 策略工厂（支持多图表类型）
public class ChartStrategyFactory {

    private static final Map<BasicChartTypeEnum, ChartStrategy> CHART_STRATEGY_MAP = new HashMap<>();

    /**
     * Both handlers receive the map while it is still empty, because this field is initialised
     * before the static block below registers strategies. The list order sets precedence in
     * getStrategy.
     */
    private static final List<ChartRecommendFactory> HANDLERS = Arrays.asList(
            new TableChartRecommendFactory(),
            new FacetedChartRecommendFactory(CHART_STRATEGY_MAP),
            new BasicChartRecommendFactory(CHART_STRATEGY_MAP));

    static {
        // 扫描指定路径下所有类
        Set<Class<?>> classes = ClassScanner.scanPackage("com.zensadex.tools.charts.strategy.types");
        for (Class<?> clazz : classes) {
            // 检查是否标注了注解
            ChartStrategyAuthRegister annotation = clazz.getAnnotation(ChartStrategyAuthRegister.class);
            // Classes without the annotation are skipped. If two classes declare the same type,
            // the later put wins, and that order comes from the scanned set.
            if(annotation==null) {
                continue;
            }
            try {
                // 反射创建实例
                ChartStrategy instance = (ChartStrategy) clazz.getDeclaredConstructor().newInstance();
                // 注册到 Map
                CHART_STRATEGY_MAP.put(annotation.type(), instance);
            } catch (Exception e) {
                // A class without an accessible no-argument constructor, or one that does not
                // implement ChartStrategy, stops the whole class from initialising.
                throw new RuntimeException("Failed to register chart adapter: " + clazz.getName(), e);
            }
        }
    }

    // 可与分面组合的图表类型
    private static final Set<BasicChartTypeEnum> FACET_COMPATIBLE_CHARTS = Set.of(
            BasicChartTypeEnum.DISCRETE_LINE_CHART,
            BasicChartTypeEnum.BAR_CHART,
            BasicChartTypeEnum.HORIZONTAL_BAR_CHART,
            BasicChartTypeEnum.DISCRETE_STACKED_AREA_CHART,
            BasicChartTypeEnum.SCATTER_CHART,
            BasicChartTypeEnum.HISTOGRAM_CHART,
            BasicChartTypeEnum.RANGE_COLUMN_CHART,
            BasicChartTypeEnum.RANGE_BAR_CHART,
            BasicChartTypeEnum.PIE_CHART,
            BasicChartTypeEnum.ROSE_CHART,
            BasicChartTypeEnum.RADAR_CHART
    );

    /**
     * 策略选择入口
     *
     * @param columns   字段列表
     * @param data      数据
     * @param checkType 图表类型
     * @return 图表推断的结果
     */
    public static ChartRecommend getStrategy(List<ChartField> columns, Object data, BasicChartTypeEnum checkType) {
        if (columns == null || columns.isEmpty()) {
            throw new ChartException("参与推断的字段集合不能为空");
        }
        // Only the first supporting handler is asked to recommend, so a type accepted by both the
        // table and basic handlers goes to the table handler. If no handler accepts the type, a
        // ChartException names it.
        return HANDLERS.stream()
                .filter(handler -> handler.supports(checkType))
                .findFirst()
                .map(handler -> handler.recommend(columns, data, checkType))
                .orElseThrow(() -> new ChartException("不支持的图表类型: " + checkType));
    }

}
