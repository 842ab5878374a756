/*
 * An empty data class; Lombok supplies only equals, hashCode and toString.
 */
package com.zensadex.tools.charts.model.response;

import lombok.Data;

@Data
public class ChartConfig {
}
