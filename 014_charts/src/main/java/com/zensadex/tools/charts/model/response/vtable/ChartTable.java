/*
 * Paged table payload whose Lombok setters return this, so total, size, current, columns and
 * records can be set in one chain.
 */
package com.zensadex.tools.charts.model.response.vtable;

import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 表格组件数据
 */
@Data
@Accessors(chain = true)
public class ChartTable {

    private Long total;

    private Integer size;

    private Integer current;

    private List<TableColumn> columns;

    private List<Map<String, Object>> records;
}
