/*
 * Runs once after Spring injects the JDBC pool properties. It logs the configured jar URL and
 * stores it in the pool's property loader as a custom pool config. It then initializes the plugin
 * registry and the Calcite framework configuration, in that order.
 */
package com.zensadex.server.va.config;

import com.zensadex.jdbc.plugin.manger.PluginRegistry;
import com.zensadex.jdbc.plugin.pool.env.PropertySourceLoader;
import com.zensadex.jdbc.plugin.pool.model.JdbcPoolConfig;
import com.zensadex.server.va.props.JdbcPoolProperties;
import com.zensadex.tools.calcite.CalciteFrameworkConfigManager;

import jakarta.annotation.PostConstruct;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.context.annotation.Configuration;

/**
 * @Description: 配置连接池信息
 */
@Slf4j
@Configuration
@RequiredArgsConstructor
public class JdbcPoolInfoConfig {

    private final JdbcPoolProperties jdbcPoolProperties;

    @PostConstruct
    public void loadConfig() {
        log.warn("*********************************触发jdbc连接池配置初始化*********************************");
        log.warn("************************* jars-url-address:[{}]  ****************************", jdbcPoolProperties.getJarsUrl());
        // The custom config is stored before initPlugin and the Calcite init are called, so the
        // jar URLs are already set when those steps run.
        PropertySourceLoader.setCustomJdbcPoolConfig(new JdbcPoolConfig().setJdbcJarUrls(jdbcPoolProperties.getJarsUrl()));
        PluginRegistry.initPlugin();
        // 初始化calcite框架配置
        CalciteFrameworkConfigManager.init();
    }
}
