/*
 * The result of running a query: one page of rows keyed by column, the headers, the row counts,
 * the finish time and a message.
 */
package com.zensadex.server.va.vo.sql;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * 查询结果：一页数据及表头
 */
@Data
@Schema(description = "查询结果")
public class SqlExecuteResultVO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * total counts every matching row and effectRows only this page, so 100 matches with a page
     * size of 10 give a total of 100 and effectRows of 10.
     */
    @Schema(description = "符合条件的总行数", example = "100")
    private Long total;

    @Schema(description = "本页行数", example = "10")
    private Long effectRows;

    @Schema(description = "执行完成的时间戳（毫秒）", example = "1700000000000")
    private Long executeTime;

    @Schema(description = "执行信息", example = "执行成功")
    private String executeMessage;

    @Schema(description = "表头")
    private List<String> tableHeaders;

    /**
     * Each row maps column name to value; tableHeaders lists the columns, because a map alone need
     * not keep their order.
     */
    @Schema(description = "数据")
    private List<Map<String, Object>> data;
}
