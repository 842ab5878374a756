/*
 * Holds one share record of a worksheet: which worksheet it is, how the share is opened and the
 * encrypted password.
 */
package com.zensadex.server.va.vo.worksheet.v1;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 工作表分享记录，含分享密码（加密后的），仅供服务内部校验访问
 */
@Data
@Accessors(chain = true)
@Schema(description = "工作表分享记录")
public class WorksheetShareVO implements Serializable {

    private static final long serialVersionUID = 1L;

    @Schema(description = "分享id", example = "1000000000")
    private Long id;

    @Schema(description = "工作表id", example = "1000000000")
    private Long worksheetId;

    @Schema(description = "分享类型 1-密码访问 2-登录可见", example = "1")
    private Integer shareType;

    /**
     * Holds ciphertext, so a typed password must be brought to the same form before it can be
     * compared.
     */
    @Schema(description = "分享密码（AES 加密）", example = "9f3a...")
    private String sharePassword;
}
