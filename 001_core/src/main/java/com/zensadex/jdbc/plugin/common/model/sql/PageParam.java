package com.zensadex.jdbc.plugin.common.model.sql;

import lombok.Data;

/**
 * 分页参数
 */
@Data
public class PageParam {

    /**
     * 关键字，为空时不过滤
     */
    private String keyword;

    /**
     * 页码，从 1 开始
     */
    private int offset;

    /**
     * 每页条数
     */
    private int pageSize;
}
