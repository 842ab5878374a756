/*
 * Chart dataset holder; the bare @JsonInclude keeps values serialized even when null.
 */
package com.zensadex.tools.charts.model.response.common;

import com.fasterxml.jackson.annotation.JsonInclude;
import lombok.Data;

/**
 * 图表数据集：id 与数据行
 */
@Data
public class DataItem<T> {

    private String id;

    private String name;

    @JsonInclude
    private T values;
}
