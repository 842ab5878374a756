/*
 * One row or column dimension of a faceted table: its data key and header title, set via the
 * all-args constructor or the setters.
 */
package com.zensadex.tools.charts.model.response.faceted;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.AllArgsConstructor;

/**
 * 用于描述表格厅行列维度信息配置
 *
 */
@AllArgsConstructor
public class DimensionConfig {
    /**
     * 维度字段名称
     */
    @JsonProperty("dimensionKey")
    private String dimensionKey;
    /***
     * 用于表头显示维度名称
     */
    @JsonProperty("title")
    private String title;

    /**
     * Setters carry the same keys as the fields so both map to one JSON name.
     */
    @JsonProperty("dimensionKey")
    public void setDimensionKey(String dimensionKey) {
        this.dimensionKey = dimensionKey;
    }

    @JsonProperty("title")
    public void setTitle(String title) {
        this.title = title;
    }

    public String getDimensionKey() {
        return dimensionKey;
    }

    public String getTitle() {
        return title;
    }
}
