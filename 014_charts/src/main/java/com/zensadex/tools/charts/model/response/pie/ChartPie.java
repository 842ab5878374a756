/*
 * Carries a pie chart response: a type, a DataItem payload, and the names of the value and
 * category fields inside each record.
 */
package com.zensadex.tools.charts.model.response.pie;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.zensadex.tools.charts.model.response.common.DataItem;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class ChartPie<T> {
    private String type;

    /**
     * The bare JsonInclude keeps data in the output when null, overriding any mapper-wide rule
     * that drops null values.
     */
    @JsonInclude
    private DataItem<T> data;

    @JsonProperty("valueField")
    private String valueField;

    @JsonProperty("categoryField")
    private String categoryField;


    @JsonProperty("valueField")
    public void setValueField(String valueField) {
        this.valueField = valueField;
    }

    @JsonProperty("categoryField")
    public void setCategoryField(String categoryField) {
        this.categoryField = categoryField;
    }
}
