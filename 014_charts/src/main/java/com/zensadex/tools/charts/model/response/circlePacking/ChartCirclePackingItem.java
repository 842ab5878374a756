/*
 * One node of a recursive tree: name, value, keyField and valueField strings, with children
 * holding nested nodes of the same type.
 */
package com.zensadex.tools.charts.model.response.circlePacking;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.util.List;

@Getter
@Setter
@ToString
public class ChartCirclePackingItem {
    private String name;
    private String value;
    private String keyField;

    private String valueField;

    private List<ChartCirclePackingItem> children;
}
