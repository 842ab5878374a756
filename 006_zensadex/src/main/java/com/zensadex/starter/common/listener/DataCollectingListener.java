/*
 * Copies rows read by EasyExcel into the caller's ExcelWriter sheet in batches, so a large source
 * never sits in memory all at once. invoke buffers each row and flushes the batch at 1000 rows,
 * and doAfterAllAnalysed writes whatever remains. This class never finishes or closes the writer,
 * so the caller must do that after reading ends.
 */
package com.zensadex.starter.common.listener;

import com.alibaba.excel.ExcelWriter;
import com.alibaba.excel.context.AnalysisContext;
import com.alibaba.excel.event.AnalysisEventListener;
import com.alibaba.excel.write.metadata.WriteSheet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataCollectingListener extends AnalysisEventListener<Map<Integer, Object>> {

  // 缓存区
  private final List<Map<Integer, Object>> cachedDataList = new ArrayList<>();

  // Excel 写入目标
  private final ExcelWriter excelWriter;
  private final WriteSheet writeSheet;

  private static final int BATCH_COUNT = 1000; // 每 1000 行写入一次

  public DataCollectingListener(ExcelWriter excelWriter, WriteSheet writeSheet) {
    this.excelWriter = excelWriter;
    this.writeSheet = writeSheet;
  }

  @Override
  public void invoke(Map<Integer, Object> data, AnalysisContext context) {
    // 数据收集到缓存区
    cachedDataList.add(data);

    // 如果达到批量写入大小，分批写入
    if (cachedDataList.size() >= BATCH_COUNT) {
      excelWriter.write(cachedDataList, writeSheet);
      // Clearing reuses the same list, so a later batch starts empty.
      cachedDataList.clear(); // 写入后清空缓存区
    }
  }

  @Override
  public void doAfterAllAnalysed(AnalysisContext context) {
    // 写入剩余数据
    if (!cachedDataList.isEmpty()) {
      excelWriter.write(cachedDataList, writeSheet);
      cachedDataList.clear();
    }
  }
}
