package com.zensadex.jdbc.plugin.common.model.sql;

import lombok.Data;

/**
 * 已加引号的查询字段
 */
@Data
public class QuotedField {

    /**
     * 查询子句，如 `t`.`a` AS `t_a`
     */
    private String clause;

    /**
     * 字段别名
     */
    private String alias;
}
