package com.zensadex.jdbc.plugin.common.model.interceptor;

import lombok.Data;

/**
 * 一次被拦截调用的执行上下文
 */
@Data
public class ExecutionContext {

    /**
     * 数据源 ID
     */
    private Long datasourceId;

    /**
     * 开始时间（毫秒）
     */
    private long startTime;
}
