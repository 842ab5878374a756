/*
 * Describes a map chart response whose payload T is passed through unwrapped. Alongside it are the
 * names of the value field and the name field and a nameProperty string, each serialized under its
 * own key.
 */
package com.zensadex.tools.charts.model.response.map;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class ChartMap<T> {
    private String type;

    /**
     * The default JsonInclude means data is serialized even when it is null.
     */
    @JsonInclude
    private T data;

    @JsonProperty("valueField")
    private String valueField;

    @JsonProperty("nameField")
    private String nameField;

    @JsonProperty("nameProperty")
    private String nameProperty;

    @JsonProperty("valueField")
    public void setValueField(String valueField) {
        this.valueField = valueField;
    }

    @JsonProperty("nameField")
    public void setNameField(String nameField) {
        this.nameField = nameField;
    }

    @JsonProperty("nameProperty")
    public void setNameProperty(String nameProperty) {
        this.nameProperty = nameProperty;
    }

}
