/*
 * Names one column dimension of a pivot table by its dimension key and the title shown for it;
 * PivotTableConfig holds a list of these.
 */
package com.zensadex.tools.charts.model.response.pivotTable;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
public class PivotTableCol {

    /**
     * Field order sets the generated constructor's argument order: dimensionKey first, then title.
     */
    @JsonProperty("dimensionKey")
    private String dimensionKey;

    @JsonProperty("title")
    private String title;

    @JsonProperty("dimensionKey")
    public void setDimensionKey(String dimensionKey) {
        this.dimensionKey = dimensionKey;
    }

    @JsonProperty("title")
    public void setTitle(String title) {
        this.title = title;
    }
}
