/*
 * Collects a sheet's header names and every data row in memory, both read back through the
 * getters. Only the first header callback fills headers; later ones are skipped once
 * headersCollected is set. Rows keep their integer column keys and are not matched to header names
 * here.
 */
package com.zensadex.starter.common.listener;

import com.alibaba.excel.context.AnalysisContext;
import com.alibaba.excel.event.AnalysisEventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SheetDataListener extends AnalysisEventListener<Map<Integer, Object>> {
  private final List<String> headers = new ArrayList<>();
  private final List<Map<Integer, Object>> data = new ArrayList<>();
  private boolean headersCollected = false;

  @Override
  public void invokeHeadMap(Map<Integer, String> headMap, AnalysisContext context) {
    if (!headersCollected) {
      // Headers are filled densely up to the highest index, so {0:"a",2:"c"} becomes
      // ["a","Column_2","c"]; an empty map gives maxIndex -1 and adds no headers.
      int maxIndex = headMap.keySet().stream()
        .max(Integer::compare)
        .orElse(-1);
      for (int i = 0; i <= maxIndex; i++) {
        String header = headMap.get(i);
        headers.add(header != null ? header : "Column_" + (i + 1));
      }
      headersCollected = true;
    }
  }

  @Override
  public void invoke(Map<Integer, Object> rowData, AnalysisContext context) {
    // 处理空值和null字符串
    rowData.forEach((index, value) -> {
      if (value == null || "null".equals(value)) {
        rowData.put(index, "");
      }
    });
    data.add(rowData);
  }

  @Override
  public void doAfterAllAnalysed(AnalysisContext context) {
    // 所有数据解析完成后调用
  }

  // Getter方法
  public List<String> getHeaders() { return headers; }
  /**
   * Returns the live lists, so changes made by a caller alter the listener's own state.
   */
  public List<Map<Integer, Object>> getData() { return data; }
  public boolean isHeadersCollected() { return headersCollected; }
}
