/*
 * Lombok supplies both an empty constructor and one taking chartType, field and score in
 * declaration order.
 */
package com.zensadex.tools.charts.model.response;

import com.zensadex.tools.charts.enums.BasicChartTypeEnum;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class MatchChart {

    private BasicChartTypeEnum chartType;

    private String field;

    private float score;

}
