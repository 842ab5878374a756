/*
 * Registers four configuration-properties classes as injectable Spring beans: SQL execution,
 * sharing, JDBC pool and client market template. It also enables Spring's asynchronous method
 * execution for the application.
 */
package com.zensadex.server.va.config;

import com.zensadex.server.va.props.ClientMarketTemplateProperties;
import com.zensadex.server.va.props.JdbcPoolProperties;
import com.zensadex.server.va.props.ShareProperties;
import com.zensadex.server.va.props.SqlExecuteProperties;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.EnableAsync;

@Configuration
@EnableAsync
@EnableConfigurationProperties({
        SqlExecuteProperties.class, ShareProperties.class, JdbcPoolProperties.class, ClientMarketTemplateProperties.class
})
public class PropsConfig {
}
