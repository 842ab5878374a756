/*
 * Holds one id, set through the all-args constructor or setId and written under the JSON key "id".
 */
package com.zensadex.tools.charts.model.response.faceted;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.AllArgsConstructor;

/**
 * 数据请求配置类
 *
 */
@AllArgsConstructor
public class DataConfig {

    @JsonProperty("id")
    private String id;

    @JsonProperty("id")
    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
