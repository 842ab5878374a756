/*
 * Reads at most limit rows into the caller's result list, keyed by header text in the same way as
 * ExcelCsvDataListener, and exposes the captured headers. When hasNext returns false, EasyExcel
 * stops reading once limit rows are stored. invoke also throws if it is called after the count is
 * reached.
 */
package com.zensadex.starter.common.listener;

import com.alibaba.excel.context.AnalysisContext;
import com.alibaba.excel.event.AnalysisEventListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// 采样监听器（带行数限制）
public class SampleDataListener extends AnalysisEventListener<Map<Integer, String>> {
  private final List<Map<String, Object>> result;
  private List<String> headList;
  private final int limit;
  private int count = 0;

  public SampleDataListener(List<Map<String, Object>> result, int limit) {
    this.result = result;
    this.limit = limit;
  }

  @Override
  public void invokeHeadMap(Map<Integer, String> headMap, AnalysisContext context) {
    headList = new ArrayList<>(headMap.values());
  }

  @Override
  public void invoke(Map<Integer, String> data, AnalysisContext context) {
    // Guards against rows delivered past the limit; with a limit of 0, any row that reaches invoke
    // throws.
    if (count >= limit) {
      throw new RuntimeException("达到行数限制");
    }

    Map<String, Object> rowData = new LinkedHashMap<>();
    for (Map.Entry<Integer, String> entry : data.entrySet()) {
      // A column beyond the header count is named "column_" plus its index, for example
      // "column_4".
      String key = headList.size() > entry.getKey()
          ? headList.get(entry.getKey()) : "column_" + entry.getKey();
      rowData.put(key, entry.getValue());
    }
    result.add(rowData);
    count++;
  }

  /**
   * Stays null until invokeHeadMap has run.
   */
  public List<String> getHeadList() {
    return headList;
  }

  @Override
  public void doAfterAllAnalysed(AnalysisContext context) {
  }

  /**
   * Once count reaches limit this returns false, telling the reader to stop parsing further rows;
   * with a limit of 3 it stops after the third row.
   */
  @Override
  public boolean hasNext(AnalysisContext context) {
    return count < limit;
  }
}
