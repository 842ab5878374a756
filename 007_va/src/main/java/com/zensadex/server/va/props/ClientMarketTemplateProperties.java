package com.zensadex.server.va.props;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Bound from keys under "zensadex.market"; a field keeps its default when its key is unset.
 */
@ConfigurationProperties(ClientMarketTemplateProperties.PREFIX)
public class ClientMarketTemplateProperties {

    /**
     * Shared with the annotation so the binding prefix is defined once.
     */
    public static final String PREFIX           = "zensadex.market";

    /**
     * 用户 访问 Market 的基础路径
     */
    private String             marketTemplateBaseUrl = "http://203.0.113.10:9000/zensadex-server-va/market/getTemplateResources";

    public String getMarketTemplateBaseUrl() {
        return marketTemplateBaseUrl;
    }

    public void setMarketTemplateBaseUrl(String marketTemplateBaseUrl) {
        this.marketTemplateBaseUrl = marketTemplateBaseUrl;
    }
}
