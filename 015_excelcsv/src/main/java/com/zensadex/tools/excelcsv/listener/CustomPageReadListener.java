/*
 * Collects rows from the reader and passes them to a consumer in lists of batchCount rows, then
 * passes any remainder once reading ends. After each full batch invoke starts a fresh list, so the
 * consumer may keep the list it received.
 */
package com.zensadex.tools.excelcsv.listener;

import com.alibaba.excel.context.AnalysisContext;
import com.alibaba.excel.read.listener.ReadListener;
import com.alibaba.excel.util.ListUtils;

import java.util.List;
import java.util.function.Consumer;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 自定义分页读取监听器
 *
 * @param <T> 数据类型
 */
public class CustomPageReadListener<T> implements ReadListener<T> {

    /**
     * Default batch size. It is public and not final, so changing it affects every listener built
     * afterwards.
     */
    public static int BATCH_COUNT = 100;

    public List<T> cachedDataList;

    private final Consumer<List<T>> consumer;

    private final int batchCount;

    public CustomPageReadListener(Consumer<List<T>> consumer) {
        this(consumer, BATCH_COUNT);
    }

    public CustomPageReadListener(Consumer<List<T>> consumer, int batchCount) {
        this.cachedDataList = ListUtils.newArrayListWithExpectedSize(BATCH_COUNT);
        this.consumer = consumer;
        this.batchCount = batchCount;
    }

    @Override
    public void invoke(T data, AnalysisContext analysisContext) {
        cachedDataList.add(data);
        if (cachedDataList.size() >= this.batchCount) {
            this.consumer.accept(this.cachedDataList);
            cachedDataList = ListUtils.newArrayListWithExpectedSize(this.batchCount);
        }
    }

    @Override
    public void doAfterAllAnalysed(AnalysisContext analysisContext) {
        // Skips the call when nothing is left over, for example 200 rows with batchCount 100.
        if (CollectionUtils.isNotEmpty(cachedDataList)) {
            this.consumer.accept(cachedDataList);
        }
    }

}
