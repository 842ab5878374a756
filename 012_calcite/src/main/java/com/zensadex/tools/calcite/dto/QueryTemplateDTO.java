package com.zensadex.tools.calcite.dto;

import com.zensadex.tools.calcite.dto.query.ComprehensiveQueryDetailDTO;

import lombok.Data;

/**
 * 查询模板：方言、数据库版本与完整查询配置
 */
@Data
public class QueryTemplateDTO {

    /**
     * SQL方言，取值为 DbDialectEnum 的 value
     */
    private String sqlDialect;

    /**
     * 数据库版本，Oracle 据此选择分页写法
     */
    private String databaseVersion;

    /**
     * 完整查询配置
     */
    private ComprehensiveQueryDetailDTO comprehensiveQuery;
}
