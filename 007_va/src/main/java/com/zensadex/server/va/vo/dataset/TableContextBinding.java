/*
 * Holds the canvas table matched to one dataset_table row.
 */
package com.zensadex.server.va.vo.dataset;

import lombok.Data;

/**
 * 数据集的一张表（dataset_table）在画布中对应的数据表，字段按表 id 归入其中
 */
@Data
public class TableContextBinding {

    private DatasetCanvasDatatableVO datatable;
}
