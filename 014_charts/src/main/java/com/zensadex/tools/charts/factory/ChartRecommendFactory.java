package com.zensadex.tools.charts.factory;

import com.zensadex.tools.charts.enums.BasicChartTypeEnum;
import com.zensadex.tools.charts.model.params.ChartField;
import com.zensadex.tools.charts.model.response.ChartRecommend;

import java.util.List;

/**
 * 图表工厂接口
 */
public interface ChartRecommendFactory {

    /**
     * 校验当前工厂是否可以处理指定图表
     *
     * @param chartType 图表类型
     */
    boolean supports(BasicChartTypeEnum chartType);

    /**
     * 推断图表
     *
     * @param columns   字段列表
     * @param data      数据
     * @param chartType 图表类型
     */
    ChartRecommend recommend(List<ChartField> columns, Object data, BasicChartTypeEnum chartType);

}
