/*
 * Holds a single-metric chart response: a type string, a DataItem payload kept in the JSON even
 * when null, and the name of the field that supplies the value.
 */
package com.zensadex.tools.charts.model.response.metric;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.zensadex.tools.charts.model.response.common.DataItem;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class ChartMetric<T> {
    private String type;

    @JsonInclude
    private DataItem<T> data;

    @JsonProperty("valueField")
    private String valueField;

    @JsonProperty("valueField")
    public void setValueField(String valueField) {
        this.valueField = valueField;
    }

}
