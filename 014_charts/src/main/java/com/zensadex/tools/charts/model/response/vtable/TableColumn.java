/*
 * Table header pairing a record key with its display title.
 */
package com.zensadex.tools.charts.model.response.vtable;

import lombok.Data;

/**
 * 表格表头
 */
@Data
public class TableColumn {

    private String field;

    private String title;
}
