package com.zensadex.tools.charts.model.params;

import com.zensadex.tools.charts.enums.BasicChartTypeEnum;
import com.zensadex.tools.charts.model.params.mark.Mark;
import com.zensadex.tools.charts.model.response.MatchChart;
import lombok.Data;

import java.util.List;

/**
 * <dl>
 * <dt><b>Title:</b></dt>
 * <dd>
 * 图表基本信息
 * </dd>
 * <dt><b>Description:</b></dt>
 * <dd>
 * <pre>
 * 图表基本信息
 * </pre>
 * </dd>
 * </dl>
 *
 */
@Data
public class ChartParam {

    /**
     * 图形类型
     */
    private BasicChartTypeEnum chartType;

    /**
     * 图形名称（2d 柱状图 , 3d 饼图 ...）
     */
    private Integer seriesType;

    /**
     * 魔方检测图表类型
     */
    private BasicChartTypeEnum checkChartType;

    /**
     * 分析工具栏选中的图形
     */
    private List<MatchChart> machCharts;

    /**
     * 数据集名称 或者 Sql续写结果（生成新数据集）
     */
    private String workTable;

    /**
     * 图表标记（智能分析）
     */
    private List<Mark> marks;

    /**
     * 智能分析 SQL 列名称 ...
     */
    private String dataSetSqlContent;

    /**
     * 当前图标列类型（x列 y列 颜色列）
     */
    private List<ChartField> columns;

    /**
     * 查询筛选
     */
    private List<FilterSetting> filterSetting;

    /**
     * 参考线、背景色和预测绘图
     */
    private List<ChartAnnotationConfig> chartAnnotationConfig;

    /**
     * 图形设置 title 字体 ，大小位置
     */
    private Settings settings;

}
