/*
 * Log row that holds the SQL text, outcome and duration of one executed statement; it has only a
 * createTime and no update columns.
 */
package com.zensadex.server.va.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.time.LocalDateTime;

import lombok.Data;

/**
 * 数据源查询日志：插件执行器执行的每条SQL
 */
@Data
@TableName("dq_query_log")
public class DqQueryLogEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(type = IdType.ASSIGN_ID)
    private Long id;

    private Long datasourceId;

    private String sqlContent;

    /** 是否执行成功：0-否 1-是 */
    private Integer success;

    /**
     * exceptionMsg and success are independent columns; nothing here keeps them consistent.
     */
    private String exceptionMsg;

    /** 执行耗时（毫秒） */
    private Long executeTime;

    private LocalDateTime createTime;
}
