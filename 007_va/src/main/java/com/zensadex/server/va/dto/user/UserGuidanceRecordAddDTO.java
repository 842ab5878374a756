/*
 * Holds only the id of the user whose guidance completion is recorded.
 */
package com.zensadex.server.va.dto.user;

import java.io.Serializable;

import lombok.Data;

/**
 * 记录用户引导完成的参数
 */
@Data
public class UserGuidanceRecordAddDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long userId;
}
