/*
 * Row of worksheet_share describing one share link for a worksheet, with its share type and stored
 * password.
 */
package com.zensadex.server.va.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.time.LocalDateTime;

import lombok.Data;

/**
 * 工作表分享记录；分享id即记录id
 */
@Data
@TableName("worksheet_share")
public class WorksheetShareEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(type = IdType.ASSIGN_ID)
    private Long id;

    /**
     * Several share rows can point at the same worksheetId; nothing here limits them to one.
     */
    private Long worksheetId;

    /** 分享类型，见 ShareTypeEnum */
    private Integer shareType;

    /** 分享密码，AesUtils 加密后保存 */
    private String sharePassword;

    private Long createBy;

    private Long updateBy;

    private LocalDateTime createTime;

    private LocalDateTime updateTime;
}
