/*
 * Turns each parsed row of an Excel or CSV file into a LinkedHashMap keyed by header text and
 * appends it to the caller's result list. invokeHeadMap must run before invoke, because invoke
 * reads headList to name the columns.
 */
package com.zensadex.starter.common.listener;

import com.alibaba.excel.context.AnalysisContext;
import com.alibaba.excel.event.AnalysisEventListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Excel csv 结果监听器.
 */
public class ExcelCsvDataListener extends AnalysisEventListener<Map<Integer, String>> {
  private final List<Map<String, Object>> result;
  private List<String> headList;

  public ExcelCsvDataListener(List<Map<String, Object>> result) {
    this.result = result;
  }

  @Override
  public void invokeHeadMap(Map<Integer, String> headMap, AnalysisContext context) {
    // Positions come from the order of headMap.values(), not from its keys, so a missing header
    // index shifts later names onto earlier columns.
    headList = new ArrayList<>(headMap.values());
  }

  @Override
  public void invoke(Map<Integer, String> data, AnalysisContext context) {
    Map<String, Object> rowData = new LinkedHashMap<>();
    for (Map.Entry<Integer, String> entry : data.entrySet()) {
      // A cell beyond the header count gets a generated name, so index 5 with three headers
      // becomes "column_5"; a duplicate header name overwrites the earlier cell in the same row.
      String key = headList.size() > entry.getKey()
          ? headList.get(entry.getKey()) : "column_" + entry.getKey();
      rowData.put(key, entry.getValue());
    }
    result.add(rowData);
  }

  @Override
  public void doAfterAllAnalysed(AnalysisContext context) {
    // 全部解析完成后的操作（可选）
  }
}
