/*
 * Builds a circle-packing (bubble) chart config. getChartConfig first counts columns by role to
 * enforce a single dimension category and a single measure value. It then picks the category,
 * value and any level columns and passes the raw rows to convertQueryResult. That method returns a
 * flat list of name/value items when there are no level columns, and otherwise a tree whose inner
 * nodes are level values and whose leaves are the rows. The list is wrapped in a
 * ChartCirclePacking whose category and value fields are the fixed item properties "name" and
 * "value".
 */
package com.zensadex.tools.charts.adapter.types.basic;

import com.zensadex.tools.charts.adapter.BaseChartAdapter;
import com.zensadex.tools.charts.annotation.ChartAdapterAutoRegistrar;
import com.zensadex.tools.charts.enums.BasicChartTypeEnum;
import com.zensadex.tools.charts.enums.BooleanEnum;
import com.zensadex.tools.charts.enums.ChartColumnTypeEnum;
import com.zensadex.tools.charts.enums.MdTypeEnum;
import com.zensadex.tools.charts.exception.ChartException;
import com.zensadex.tools.charts.model.params.ChartField;
import com.zensadex.tools.charts.model.params.ChartParam;
import com.zensadex.tools.charts.model.response.circlePacking.ChartCirclePacking;
import com.zensadex.tools.charts.model.response.circlePacking.ChartCirclePackingItem;
import com.zensadex.tools.charts.model.response.common.DataItem;
import com.zensadex.tools.charts.utils.DataStatsUtils;
import com.zensadex.tools.charts.utils.DataTypesConvertUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * 气泡图表数据适配器
 * 将查询结果转换为气泡图所需的数据格式
 */
@ChartAdapterAutoRegistrar(type = BasicChartTypeEnum.BUBBLE_CHART, name = "气泡图", description = "气泡图表数据适配器")
public class CircleAdapter extends BaseChartAdapter {

    @Override
    public BasicChartTypeEnum getChartType() {
        return BasicChartTypeEnum.BUBBLE_CHART;
    }

    @Override
    public ChartCirclePacking<?> getChartConfig(ChartParam param, Object data) {
        long categoryFieldCount = param.getColumns().stream().filter(filter -> filter.getMdType().equals(MdTypeEnum.DIMENSION.getType()) && filter.getOperateType().equals(ChartColumnTypeEnum.X_AXIS.getCode())).count();
        long categoryMeasureFieldCount = param.getColumns().stream().filter(filter -> filter.getMdType().equals(MdTypeEnum.MEASURE.getType()) && filter.getOperateType().equals(ChartColumnTypeEnum.X_AXIS.getCode())).count();
        // More than one X-axis dimension, or any X-axis measure, is rejected. Zero X-axis
        // dimensions passes this check and is caught by the category lookup below.
        if (categoryFieldCount > 1 || categoryMeasureFieldCount > 0 ) {
            throw new ChartException("分类仅支持一个维度字段");
        }
        long yDimensionFieldCount = param.getColumns().stream().filter(filter -> filter.getMdType().equals(MdTypeEnum.DIMENSION.getType()) && filter.getOperateType().equals(ChartColumnTypeEnum.Y_AXIS.getCode())).count();
        long yMeasureFieldCount = param.getColumns().stream().filter(filter -> filter.getMdType().equals(MdTypeEnum.MEASURE.getType()) && filter.getOperateType().equals(ChartColumnTypeEnum.Y_AXIS.getCode())).count();
        long valueFieldCount = param.getColumns().stream().filter(filter -> filter.getMdType().equals(MdTypeEnum.MEASURE.getType()) && filter.getOperateType().equals(ChartColumnTypeEnum.SERIES_TYPE.getCode())).count();
        long valueExitsDimensionFieldCount = param.getColumns().stream().filter(filter -> filter.getMdType().equals(MdTypeEnum.DIMENSION.getType()) && filter.getOperateType().equals(ChartColumnTypeEnum.SERIES_TYPE.getCode())).count();
        // The value lives in the series slot, which may hold at most one measure and no dimension.
        if (valueFieldCount > 1 || valueExitsDimensionFieldCount > 0 ) {
            throw new ChartException("值仅支持一个度量字段");
        }
        // 获取分类字段（横坐标）
        ChartField categoryField = param.getColumns().stream()
                .filter(p -> MdTypeEnum.DIMENSION.getType().equals(p.getMdType()) && p.getOperateType().equals(BooleanEnum.NO.getValue())).findFirst().orElse(null);
        if (categoryField == null) {
            throw new ChartException("分类字段不能为空，且只能为维度字段");
        }

        // 获取值字段（纵坐标）
        ChartField valueField = param.getColumns().stream()
                .filter(p -> MdTypeEnum.MEASURE.getType().equals(p.getMdType()) && p.getOperateType().equals(ChartColumnTypeEnum.SERIES_TYPE.getCode())).findFirst().orElse(null);
        if (valueField == null) {
            throw new ChartException("值字段不能为空，且只能为度量字段");
        }

        // 获取层级字段
        List<ChartField> levelFieldList = param.getColumns().stream()
                .filter(p -> MdTypeEnum.DIMENSION.getType().equals(p.getMdType()) && p.getOperateType().equals(BooleanEnum.YES.getValue())).toList();

        // 转换数据格式
        List<ChartCirclePackingItem> chartLineData = convertQueryResult((List<LinkedHashMap<String, Object>>) data, categoryField, valueField, levelFieldList);

        // 处理字段别名
        DataStatsUtils.processColumnAliases(param.getColumns());

        // 构建最终响应结构（适配前端规范）
        ChartCirclePacking<Object> chartCirclePacking = new ChartCirclePacking<>();
        chartCirclePacking.setCategoryField("name");
        chartCirclePacking.setValueField("value");
        DataItem<Object> dataItem = new DataItem<>();
        dataItem.setId("data");
        dataItem.setValues(chartLineData);
        chartCirclePacking.setData(dataItem);
        chartCirclePacking.setType(BasicChartTypeEnum.BUBBLE_CHART.getCode());
        return chartCirclePacking;
    }

    /**
     * Static, so it can be called without an adapter instance. Each data row yields exactly one
     * leaf item, whether the result is flat or nested.
     */
    public static List<ChartCirclePackingItem> convertQueryResult(List<LinkedHashMap<String, Object>> data, ChartField xField, ChartField yField, List<ChartField> levelFieldList) {
        if (levelFieldList == null || levelFieldList.isEmpty()) {
            List<ChartCirclePackingItem> chartData = new ArrayList<>();
            // Flat case: one item per row. A null category or value becomes an empty string, and
            // keyField/valueField take the original alias when set, otherwise the alias.
            for (Map<String, Object> row : data) {
                ChartCirclePackingItem rowData = new ChartCirclePackingItem();
                Object xValue = DataTypesConvertUtils.convertFieldValue(row.get(xField.getAlias()), xField.getDataType());
                Object yValue = DataTypesConvertUtils.convertFieldValue(row.get(yField.getAlias()), yField.getDataType());
                rowData.setName(xValue == null ? "" : xValue.toString());
                rowData.setValue(yValue == null ?  "" : yValue.toString());
                rowData.setKeyField(Optional.ofNullable(xField.getOriginalAlias()).orElse(xField.getAlias()));
                rowData.setValueField(Optional.ofNullable(yField.getOriginalAlias()).orElse(yField.getAlias()));

                chartData.add(rowData);
            }
            return chartData;
        }
        // The synthetic root only collects the top level. Its own name is never returned, because
        // the method returns root's children.
        ChartCirclePackingItem root = new ChartCirclePackingItem();
        root.setName("root");
        root.setChildren(new ArrayList<>());
        for (Map<String, Object> row : data) {
            // 提取当前行的层级路径
            List<String> path = new ArrayList<>();
            // A null level value maps to an empty string, so null and empty values share one node.
            for (ChartField levelField : levelFieldList) {
                Object levelValue = DataTypesConvertUtils.convertFieldValue(row.get(levelField.getAlias()), levelField.getDataType());
                path.add(levelValue == null ? "" : levelValue.toString());
            }
            // 逐级查找或创建路径上的节点
            ChartCirclePackingItem current = root;
            for (int i = 0; i < path.size(); i++) {
                String nodeName = path.get(i);
                ChartCirclePackingItem child = null;
                if (current.getChildren() != null) {
                    // Children are searched linearly by name, so rows with the same path prefix
                    // reuse existing nodes. For example, levels [region, city] with rows (A, X)
                    // and (A, Y) give one node A that holds X and Y.
                    for (ChartCirclePackingItem item : current.getChildren()) {
                        if (nodeName.equals(item.getName())) {
                            child = item;
                            break;
                        }
                    }
                }
                if (child == null) {
                    child = new ChartCirclePackingItem();
                    child.setName(nodeName);
                    // Inner nodes set keyField to the level's alias and valueField to the value
                    // column's alias, not the original alias used in the flat case.
                    child.setKeyField(levelFieldList.get(i).getAlias());
                    child.setValueField(yField.getAlias());
                    child.setChildren(new ArrayList<>());
                    if (current.getChildren() == null) {
                        current.setChildren(new ArrayList<>());
                    }
                    current.getChildren().add(child);
                }
                current = child;
            }
            // 到达叶子节点，保存叶子数据列
            Object xValue = DataTypesConvertUtils.convertFieldValue(row.get(xField.getAlias()), xField.getDataType());
            Object yValue = DataTypesConvertUtils.convertFieldValue(row.get(yField.getAlias()), yField.getDataType());
            final String leafName = xValue == null ? "" : xValue.toString();
            final String leafValue = yValue == null ?  "" : yValue.toString();
            // Leaves are not merged, so two rows with an identical path and category give two
            // sibling leaves. Continuing the example, a row with category p and value 3 under (A,
            // X) adds a leaf p with value "3" under X.
            ChartCirclePackingItem leaf = new ChartCirclePackingItem();
            leaf.setName(leafName);
            leaf.setValue(leafValue);
            leaf.setKeyField(xField.getAlias());
            leaf.setValueField(yField.getAlias());
            // Guards against a node whose children list is null, though every node created in this
            // method starts with one.
            if (current.getChildren() == null) {
                current.setChildren(new ArrayList<>());
            }
            current.getChildren().add(leaf);
        }
        return root.getChildren();
    }
}
