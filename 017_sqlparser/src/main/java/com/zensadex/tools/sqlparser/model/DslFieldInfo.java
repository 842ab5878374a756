/*
 * Serializable value holding one select-list entry as the DSL parser extracts it. The parser fills
 * comment with the same cleaned alias it puts in alias, and fills type with one of four fixed
 * strings.
 */
package com.zensadex.tools.sqlparser.model;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Model类：DSL字段信息
 * 用于存储DSL查询中字段的详细信息
 */
@Getter
@Setter
@ToString
@AllArgsConstructor
public class DslFieldInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 字段名称
     */
    private String name;

    /**
     * 字段别名，如果没有别名则与name相同
     */
    private String alias;

    /**
     * 字段表达式，对于普通字段是字段名，对于复杂表达式则是表达式内容
     */
    private String expression;

    /**
     * 字段类型：COLUMN（普通列）, FUNCTION（函数）, EXPRESSION_LIST（表达式列表）, EXPRESSION（其他表达式）
     */
    private String type;

    /**
     * 字段说明，对字段的额外描述或注释
     */
    private String comment;
}
