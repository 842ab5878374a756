/*
 * Assembles a pivot table response from three lists (row dimensions, column dimensions and
 * indicators) plus a records payload of any type T. Rows and columns refer to records by
 * dimensionKey, and indicators by indicatorKey.
 */
package com.zensadex.tools.charts.model.response.pivotTable;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.util.List;

@Getter
@Setter
@ToString
public class PivotTableConfig<T> {
    private String type;

    @JsonProperty("rows")
    private List<PivotTableRow> rows;

    @JsonProperty("columns")
    private List<PivotTableCol> columns;

    @JsonProperty("indicators")
    private List<PivotTableIndicators> indicators;

    /**
     * Records is written even when null, since the bare annotation defaults to always including
     * it.
     */
    @JsonInclude
    private T records;

    @JsonProperty("rows")
    public void setRows(List<PivotTableRow> rows) {
        this.rows = rows;
    }

    @JsonProperty("columns")
    public void setColumns(List<PivotTableCol> columns) {
        this.columns = columns;
    }

    @JsonProperty("indicators")
    public void setIndicators(List<PivotTableIndicators> indicators) {
        this.indicators = indicators;
    }

}
