package com.zensadex.starter.common.dto;

import lombok.Data;

/**
 * app key 信息
 */
@Data
public class AppKeyInfo {

    /**
     * appKey
     */
    private String appKey;

    /**
     * appSecret, Base64 of an AES key
     */
    private String appSecret;
}
