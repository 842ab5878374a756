/*
 * Maps the fold fields inherited from FoldEntity onto the worksheet_fold table; equals and
 * hashCode also compare those inherited fields.
 */
package com.zensadex.server.va.entity;

import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 工作表目录
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("worksheet_fold")
public class WorksheetFoldEntity extends FoldEntity {

    private static final long serialVersionUID = 1L;
}
