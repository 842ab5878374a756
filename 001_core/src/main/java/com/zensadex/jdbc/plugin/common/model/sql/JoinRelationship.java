package com.zensadex.jdbc.plugin.common.model.sql;

import java.util.List;

import lombok.Data;

/**
 * 两表的关联关系
 */
@Data
public class JoinRelationship {

    /**
     * 关联字段，多个之间为 AND
     */
    private List<JoinField> joinFields;

    /**
     * 一对关联字段
     */
    @Data
    public static class JoinField {

        /**
         * 源表字段
         */
        private String srcTableField;

        /**
         * 比较运算符，如 =
         */
        private String operator;

        /**
         * 目标表字段
         */
        private String tgtTableField;
    }
}
