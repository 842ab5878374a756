/*
 * Row of user_guidance_record; a row for a userId records that the guidance was completed, and
 * there are no update columns.
 */
package com.zensadex.server.va.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.time.LocalDateTime;

import lombok.Data;

/**
 * 用户引导完成记录
 */
@Data
@TableName("user_guidance_record")
public class UserGuidanceRecordEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(type = IdType.ASSIGN_ID)
    private Long id;

    /**
     * Nothing here prevents two rows for the same userId.
     */
    private Long userId;

    private Long createBy;

    private LocalDateTime createTime;
}
