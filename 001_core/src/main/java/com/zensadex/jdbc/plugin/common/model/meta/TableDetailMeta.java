/*
 * Carries one table's details as read from information_schema.TABLES, with Lombok generating the
 * accessors, equals and toString. MySqlTableDetailMeta and DorisTableDetailMeta extend it without
 * adding fields. The size and row counters are Long, and the time fields are already-formatted
 * text.
 */
package com.zensadex.jdbc.plugin.common.model.meta;

import lombok.Data;

/**
 * 表的详细信息，字段取自 information_schema.TABLES
 */
@Data
public class TableDetailMeta {

    private String tableName;

    private String tableCatalog;

    private String tableType;

    private String engine;

    private Integer version;

    private String rowFormat;

    private Long tableRows;

    private Long avgRowLength;

    private Long dataLength;

    private Long maxDataLength;

    private Long indexLength;

    private Long dataFree;

    /**
     * 时间均为 yyyy-MM-dd HH:mm:ss
     */
    private String createTime;

    /**
     * Uses the same yyyy-MM-dd HH:mm:ss text form as createTime, and may be null when the source
     * reports no value.
     */
    private String updateTime;

    private String checkTime;

    private String tableCollation;

    private String tableComment;
}
