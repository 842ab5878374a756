/*
 * Carries the object-storage name of one file as a serializable, Swagger-documented body; Lombok
 * generates its accessors.
 */
package com.zensadex.server.va.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.Data;

/**
 * 文件信息
 */
@Data
@Schema(description = "文件信息")
public class FileInfoVO implements Serializable {

    private static final long serialVersionUID = 1L;

    @Schema(description = "OSS中的文件名", example = "a1b2c3.xlsx")
    private String fileName;
}
