/*
 * EasyExcel listener that turns each row, delivered as a map from column index to cell value, into
 * a map keyed by the names in tableHeaders, and collects the rows in reading order for
 * getDataList().
 */
package com.zensadex.server.va.listener;

import com.alibaba.excel.context.AnalysisContext;
import com.alibaba.excel.event.AnalysisEventListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects the rows of a sheet, each keyed by the given column names in column order.
 */
public class MapDataListener extends AnalysisEventListener<Map<Integer, Object>> {

    private final List<String> tableHeaders;

    private final List<Map<String, Object>> dataList = new ArrayList<>();

    public MapDataListener(List<String> tableHeaders) {
        this.tableHeaders = tableHeaders;
    }

    @Override
    public void invoke(Map<Integer, Object> row, AnalysisContext context) {
        Map<String, Object> data = new LinkedHashMap<>();
        // Only the first tableHeaders.size() columns are read: extra cells are dropped and missing
        // ones become null. For example, headers [a, b] with row {0:x, 2:z} give {a=x, b=null}.
        for (int i = 0; i < tableHeaders.size(); i++) {
            data.put(tableHeaders.get(i), row.get(i));
        }
        dataList.add(data);
    }

    @Override
    public void doAfterAllAnalysed(AnalysisContext context) {
    }

    public List<Map<String, Object>> getDataList() {
        return dataList;
    }
}
