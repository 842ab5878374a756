/*
 * Returns every query row, converted by column data type, as a table spec with one header per
 * column. Column field and title are both the alias after alias processing, and paging settings
 * are copied onto the result when present.
 */
package com.zensadex.tools.charts.adapter.types.basic;

import com.zensadex.tools.charts.adapter.BaseChartAdapter;
import com.zensadex.tools.charts.annotation.ChartAdapterAutoRegistrar;
import com.zensadex.tools.charts.enums.BasicChartTypeEnum;
import com.zensadex.tools.charts.model.params.ChartField;
import com.zensadex.tools.charts.model.params.ChartParam;
import com.zensadex.tools.charts.model.response.vtable.ChartTable;
import com.zensadex.tools.charts.model.response.vtable.TableColumn;
import com.zensadex.tools.charts.utils.DataStatsUtils;
import com.zensadex.tools.charts.utils.DataTypesConvertUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@ChartAdapterAutoRegistrar(type = BasicChartTypeEnum.TABLE, name = "表格", description = "表格图表数据适配器")
public class TableAdapter extends BaseChartAdapter {

    @Override
    public BasicChartTypeEnum getChartType() {
        return BasicChartTypeEnum.TABLE;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override
    public Object getChartConfig(ChartParam param, Object data) {
        //预处理字段别名，解决字段别名重复问题
        DataStatsUtils.processColumnAliases(param.getColumns());

        // Headers follow param's column order; both they and the type conversion below use the
        // columns after alias processing.
        List<TableColumn> columns = new ArrayList<>();
        for (ChartField item : param.getColumns()) {
            TableColumn tableHeaderRow = new TableColumn();
            tableHeaderRow.setField(item.getAlias());
            tableHeaderRow.setTitle(item.getAlias());
            columns.add(tableHeaderRow);
        }

        // 应用类型转换：按照columns定义的类型进行转换
        List<Map<String, Object>> chartLineData = DataTypesConvertUtils.convertDataByFieldType((List) data, param.getColumns());

        // Paging values are only passed through: total is the full row count and records hold all
        // rows, so with 250 rows and page size 20 the result still carries all 250 rows and total
        // 250. Each value stays null when settings or that value is missing.
        Integer pageSize = null, pageNum = null;
        if(param.getSettings() != null&&param.getSettings().getPageSize() != null){
            pageSize = param.getSettings().getPageSize();
        }

        if(param.getSettings() != null&&param.getSettings().getPageCurrent() != null){
            pageNum = param.getSettings().getPageCurrent();
        }


        // 表格VTABLE组件 类型
        return new ChartTable()
                .setTotal((long) chartLineData.size())
                .setSize(pageSize)
                .setCurrent(pageNum)
                .setColumns(columns)
                .setRecords(chartLineData);
    }
}
