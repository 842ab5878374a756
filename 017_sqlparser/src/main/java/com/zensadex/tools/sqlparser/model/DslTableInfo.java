/*
 * Describes one table or aliased subquery from a FROM or JOIN clause, together with the select
 * fields mapped to it.
 */
package com.zensadex.tools.sqlparser.model;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Model类：DSL表信息
 * 用于存储DSL查询中涉及的表信息
 */
@Data
@AllArgsConstructor
public class DslTableInfo implements Serializable {

    /**
     * 表名
     */
    private String name;

    /**
     * 表别名，如果没有别名则为表名
     */
    private String alias;

    /**
     * 表的字段列表，包含该表的所有字段
     */
    private List<DslFieldInfo> columns;


    // 构造函数接受 name 和 alias 作为参数
    public DslTableInfo(String name, String alias) {
        // This constructor leaves columns null; the parser assigns them after collecting all
        // tables.
        this.name = name;
        this.alias = alias;
    }

    // 实现 equals 和 hashCode 方法，按表名和别名确保唯一性
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DslTableInfo that = (DslTableInfo) o;
        // Equality uses only name and alias, so setting columns on an object already in a hash set
        // does not move it. A table listed twice with the same alias counts once.
        return Objects.equals(name, that.name) && Objects.equals(alias, that.alias);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, alias);
    }
}
