package com.zensadex.tools.charts.model.params;

import lombok.Data;

/**
 * 图形设置
 */
@Data
public class Settings {

    /**
     * 表格每页条数
     */
    private Integer pageSize;

    /**
     * 表格当前页
     */
    private Integer pageCurrent;
}
