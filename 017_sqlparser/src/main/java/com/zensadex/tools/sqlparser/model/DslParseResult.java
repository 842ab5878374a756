/*
 * Carries a DSL parse outcome. On success it holds the field list plus the tables with their
 * columns. On failure it holds empty lists, success false and the exception message, while ignored
 * errors give empty lists with success true.
 */
package com.zensadex.tools.sqlparser.model;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Model类：DSL解析结果
 * 用于存储DSL语法解析的结果
 */
@Getter
@Setter
@ToString
@AllArgsConstructor
public class DslParseResult implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 字段列表，包含所有字段的详细信息
     */
    private List<DslFieldInfo> fields;

    /**
     * 涉及的表列表，包含所有使用到的表信息
     */
    private List<DslTableInfo> tables;

    /**
     * 解析是否成功
     */
    private boolean success;

    /**
     * 解析失败时的错误信息
     */
    private String errorMsg;
}
