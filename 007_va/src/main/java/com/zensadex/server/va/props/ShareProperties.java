package com.zensadex.server.va.props;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Bound from keys under "zensadex.share".
 */
@ConfigurationProperties(ShareProperties.PREFIX)
public class ShareProperties {

    public static final String PREFIX = "zensadex.share";
}
