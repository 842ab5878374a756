/*
 * Spring Boot binds the driver jar folder and the upload store location into this class.
 */
package com.zensadex.server.va.props;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Bound from keys under "zensadex.jdbc-pool".
 */
@Data
@ConfigurationProperties(JdbcPoolProperties.PREFIX)
public class JdbcPoolProperties {

    /**
     * The annotation above and any code that needs the binding key both use this prefix.
     */
    public static final String PREFIX = "zensadex.jdbc-pool";

    /**
     * 驱动jar包所在目录，%s 处填入系统的路径分隔符，如 /opt/zensadex/drivers%s
     */
    private String jarsUrl;

    /**
     * 存放上传的excel、csv文件的地址
     */
    private String ossUrl;
}
