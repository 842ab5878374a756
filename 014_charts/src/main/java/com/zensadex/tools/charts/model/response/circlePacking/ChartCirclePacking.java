/*
 * Circle packing settings for JSON output: a type, the data payload, and the names of the value
 * and category fields, written under exact camel-case keys.
 */
package com.zensadex.tools.charts.model.response.circlePacking;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.zensadex.tools.charts.model.response.common.DataItem;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class ChartCirclePacking<T> {

    private String type;

    @JsonInclude
    private DataItem<T> data;

    @JsonProperty("valueField")
    private String valueField;

    @JsonProperty("categoryField")
    private String categoryField;
}
