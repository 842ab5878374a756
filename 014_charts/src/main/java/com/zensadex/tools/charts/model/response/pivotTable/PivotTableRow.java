/*
 * Names one row dimension of a pivot table by its dimension key and title, matching PivotTableCol
 * field for field.
 */
package com.zensadex.tools.charts.model.response.pivotTable;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
public class PivotTableRow {

    /**
     * Field order fixes the generated constructor's arguments as dimensionKey then title. Since no
     * no-argument constructor is declared, creating an instance requires both values.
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
