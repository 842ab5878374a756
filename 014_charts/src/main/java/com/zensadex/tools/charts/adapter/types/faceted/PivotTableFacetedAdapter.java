/*
 * Builds a cross-table config from chart field settings and query rows. getChartConfig requires
 * rows and columns to hold only dimensions and the series slot to hold no dimension, but skips all
 * three checks when the check chart type is FACETED_CHART. Rows come from Y-axis dimensions and
 * columns from X-axis dimensions, each sorted by index with a null index last. Indicators come
 * from every series-slot field plus every other measure, in input order. The converted query rows
 * are stored as the records.
 */
package com.zensadex.tools.charts.adapter.types.faceted;

import com.zensadex.tools.charts.adapter.BaseChartAdapter;
import com.zensadex.tools.charts.annotation.ChartAdapterAutoRegistrar;
import com.zensadex.tools.charts.enums.BasicChartTypeEnum;
import com.zensadex.tools.charts.enums.ChartColumnTypeEnum;
import com.zensadex.tools.charts.enums.MdTypeEnum;
import com.zensadex.tools.charts.exception.ChartException;
import com.zensadex.tools.charts.model.params.ChartField;
import com.zensadex.tools.charts.model.params.ChartParam;
import com.zensadex.tools.charts.model.response.pivotTable.PivotTableCol;
import com.zensadex.tools.charts.model.response.pivotTable.PivotTableConfig;
import com.zensadex.tools.charts.model.response.pivotTable.PivotTableIndicators;
import com.zensadex.tools.charts.model.response.pivotTable.PivotTableRow;
import com.zensadex.tools.charts.utils.DataStatsUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * @ClassName: PivotTableFacetedAdapter
 * @Description: 交叉表数据适配
 */
@ChartAdapterAutoRegistrar(type = BasicChartTypeEnum.CROSS_TABULATION, name = "交叉表", description = "交叉表数据适配器")
public class PivotTableFacetedAdapter extends BaseChartAdapter {

    @Override
    public BasicChartTypeEnum getChartType() {
        // Matches the type in the registration annotation, so the adapter is found under the
        // cross-table type.
        return BasicChartTypeEnum.CROSS_TABULATION;
    }

    /**
     * data must be a List, or the cast before setRecords throws ClassCastException. The return
     * type is Object, but the value is always a PivotTableConfig.
     */
    @Override
    public Object getChartConfig(ChartParam param, Object data) {

        //Y轴不支持度量字段
        boolean rowMeasure = param.getColumns().stream().anyMatch(p -> p.getMdType().equals(MdTypeEnum.MEASURE.getType()) && p.getOperateType().equals(ChartColumnTypeEnum.Y_AXIS.getCode()));
        // Under the FACETED_CHART bypass, a measure on the Y axis is let through. getRows then
        // leaves it out of the rows, and getIndicators turns it into an indicator.
        if (rowMeasure && !param.getCheckChartType().equals(BasicChartTypeEnum.FACETED_CHART)) {
            throw new ChartException("交叉表行不支持度量字段");
        }

        //X轴不支持度量字段
        boolean colMeasure = param.getColumns().stream().anyMatch(p -> p.getMdType().equals(MdTypeEnum.MEASURE.getType()) && p.getOperateType().equals(ChartColumnTypeEnum.X_AXIS.getCode()));
        // The same bypass holds for X-axis measures. getColumns' dimension filter keeps them out
        // of the columns, and they appear only as indicators.
        if (colMeasure && !param.getCheckChartType().equals(BasicChartTypeEnum.FACETED_CHART)) {
            throw new ChartException("交叉表列不支持度量字段");
        }

        //值字段不能有维度字段
        boolean valueDimension = param.getColumns().stream().anyMatch(p -> p.getMdType().equals(MdTypeEnum.DIMENSION.getType()) && p.getOperateType().equals(ChartColumnTypeEnum.SERIES_TYPE.getCode()));
        // When a series-slot dimension is allowed through, it still becomes an indicator, because
        // getIndicators checks the slot before the field type.
        if (valueDimension && !param.getCheckChartType().equals(BasicChartTypeEnum.FACETED_CHART)) {
            throw new ChartException("交叉表不支持维度字段作为值字段");
        }

        PivotTableConfig<Object> result = new PivotTableConfig<>();
        // The type is always the cross-table code, even when the checks were bypassed for
        // FACETED_CHART.
        result.setType(BasicChartTypeEnum.CROSS_TABULATION.getCode());
        result.setRows(getRows(param));
        result.setColumns(getColumns(param));
        result.setIndicators(getIndicators(param));

        // 处理查询结果，主要是展示字段名和数据值
        List<Map<String, Object>> chartLineData = DataStatsUtils.convertQueryResult((List) data);
        result.setRecords(chartLineData);
        return result;
    }

    /**
     * 封装图表指标配置，面图以值为指标
     *
     * @param param 图选项信息
     * @return 指标配置
     */
    private List<PivotTableIndicators> getIndicators(ChartParam param) {
        List<PivotTableIndicators> indicators = new ArrayList<>();
        List<ChartField> columns = param.getColumns();
        if (param.getColumns() == null) {
            return indicators;
        }
        // Walks fields in input order, so indicator order is the configured order, not the index
        // order used for rows and columns.
        for (ChartField column : columns) {
            PivotTableIndicators indicator = new PivotTableIndicators();
            // A series-slot field becomes an indicator whatever its type. Key and title both use
            // the alias, or the column name when the alias is null.
            if (column.getOperateType().equals(ChartColumnTypeEnum.SERIES_TYPE.getCode())) {
                indicator.setIndicatorKey(column.getAlias() != null ? column.getAlias() : column.getColumnName());
                indicator.setTitle(column.getAlias() != null ? column.getAlias() : column.getColumnName());
                indicators.add(indicator);
            }else if (column.getMdType().equals(MdTypeEnum.MEASURE.getType())) {
                // Any other measure, on either axis, also becomes an indicator. A field that is
                // neither in the series slot nor a measure is skipped.
                indicator.setIndicatorKey(column.getAlias() != null ? column.getAlias() : column.getColumnName());
                indicator.setTitle(column.getAlias() != null ? column.getAlias() : column.getColumnName());
                indicators.add(indicator);
            }
        }
        return indicators;
    }

    /**
     * 获取行维度配置
     *
     * @param param         图选项相关参数

     * @return 行维度配置项
     */
    private List<PivotTableRow> getRows(ChartParam param) {
        // 筛选出Y轴维度字段，并按 index 字段排序（如果 index 为 null，设置一个默认值，例如 Integer.MAX_VALUE）
        List<ChartField> dimensionFields = param.getColumns().stream()
                .filter(f -> f != null && f.getMdType() != null)
                .filter(f -> f.getMdType().equals(MdTypeEnum.DIMENSION.getType()) && f.getOperateType().equals(ChartColumnTypeEnum.Y_AXIS.getCode()))
                .sorted(Comparator.comparingInt(f -> f.getIndex() != null ? f.getIndex() : Integer.MAX_VALUE))
                .toList();


        // 转换为 PivotTableRow 对象
        return dimensionFields.stream()
                .map(f -> new PivotTableRow(
                        f.getAlias(),
                        f.getAlias() != null ? f.getAlias() : f.getColumnName()
                ))
                .collect(Collectors.toList());
    }

    /**
     * 获取列维度配置
     *
     * @param param         图表选项相关参数

     * @return 列坐标数据项
     */
    private List<PivotTableCol> getColumns(ChartParam param) {
        // 筛选出满足条件的字段，并按 index 字段排序（如果 index 为 null，设置一个默认值，例如 Integer.MAX_VALUE）
        List<ChartField> dimensionFields = param.getColumns().stream()
                .filter(f -> f != null && f.getMdType() != null)
                .filter(f -> f.getOperateType().equals(ChartColumnTypeEnum.X_AXIS.getCode()) && f.getMdType().equals(MdTypeEnum.DIMENSION.getType()))
                .sorted(Comparator.comparingInt(f -> f.getIndex() != null ? f.getIndex() : Integer.MAX_VALUE))
                .toList();

        // 转换为 PivotTableCol 对象
        return dimensionFields.stream()
                .map(f -> new PivotTableCol(
                        f.getAlias(),
                        f.getAlias() != null ? f.getAlias() : f.getColumnName()
                ))
                .collect(Collectors.toList());
    }
}
