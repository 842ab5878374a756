/*
 * Holds a linear progress chart response: a type, a DataItem payload, and the names of the
 * category, value and series fields used to read each record. The hand-written setters carry the
 * same JSON names as their fields, so each key binds to the same property whether Jackson goes
 * through the field or the setter.
 */
package com.zensadex.tools.charts.model.response.linearProgress;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.zensadex.tools.charts.model.response.common.DataItem;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class LinearProgressChart<T> {
    private String type;

    /**
     * The bare annotation forces data into the JSON even when it is null.
     */
    @JsonInclude
    private DataItem<T> data;

    @JsonProperty("categoryField")
    private String categoryField;

    @JsonProperty("valueField")
    private String valueField;

    @JsonProperty("seriesField")
    private String seriesField;

    @JsonProperty("categoryField")
    public void setCategoryField(String categoryField) {
        this.categoryField = categoryField;
    }

    @JsonProperty("valueField")
    public void setValueField(String valueField) {
        this.valueField = valueField;
    }

    @JsonProperty("seriesField")
    public void setSeriesField(String seriesField) {
        this.seriesField = seriesField;
    }

}
