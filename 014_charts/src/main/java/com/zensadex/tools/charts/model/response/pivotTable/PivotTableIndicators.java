/*
 * Describes one pivot table indicator as an indicator key and its title, each serialized under its
 * own name. No constructor is declared, so the class keeps Java's implicit no-argument one.
 */
package com.zensadex.tools.charts.model.response.pivotTable;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class PivotTableIndicators {

    @JsonProperty("indicatorKey")
    private String indicatorKey;

    @JsonProperty("title")
    private String title;

    @JsonProperty("indicatorKey")
    public void setIndicatorKey(String indicatorKey) {
        this.indicatorKey = indicatorKey;
    }

    @JsonProperty("title")
    public void setTitle(String title) {
        this.title = title;
    }

}
