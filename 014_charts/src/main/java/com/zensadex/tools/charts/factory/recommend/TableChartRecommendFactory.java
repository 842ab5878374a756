/*
 * Handles only TABLE requests and always answers with a TABLE recommendation holding one match at
 * score 100, without reading the columns or data.
 */
package com.zensadex.tools.charts.factory.recommend;

import com.zensadex.tools.charts.enums.BasicChartTypeEnum;
import com.zensadex.tools.charts.factory.ChartRecommendFactory;
import com.zensadex.tools.charts.model.params.ChartField;
import com.zensadex.tools.charts.model.response.ChartRecommend;
import com.zensadex.tools.charts.model.response.MatchChart;

import java.util.List;

public class TableChartRecommendFactory implements ChartRecommendFactory {
    @Override
    public boolean supports(BasicChartTypeEnum chartType) {
        return BasicChartTypeEnum.TABLE.equals(chartType);
    }

    @Override
    public ChartRecommend recommend(List<ChartField> columns, Object data, BasicChartTypeEnum checkType) {
        ChartRecommend recommend = new ChartRecommend();
        recommend.setMaxScore(100f);
        recommend.setChartType(BasicChartTypeEnum.TABLE);
        // The match names the requested checkType, which is TABLE whenever supports accepted the
        // request.
        recommend.setMachCharts(List.of(new MatchChart(checkType, null, 100f)));
        return recommend;
    }
}
