package com.zensadex.server.va.props;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Bound from keys under "zensadex.share"; a field keeps its default when its key is unset.
 */
@Data
@ConfigurationProperties(ShareProperties.PREFIX)
public class ShareProperties {

    public static final String PREFIX = "zensadex.share";

    /**
     * 同一IP对同一分享连续输错密码的次数上限，达到后锁定
     */
    private int passwordMaxAttempts = 5;

    /**
     * 输错密码达到上限后锁定的分钟数
     */
    private int passwordLockMinutes = 10;
}
