/*
 * Registers a SqlParser bean backed by JSqlParserImpl. The bean backs off when the application
 * already defines its own SqlParser.
 */
package com.zensadex.tools.sqlparser.config;

import com.zensadex.tools.sqlparser.service.SqlParser;
import com.zensadex.tools.sqlparser.service.impl.JSqlParserImpl;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * SQL解析器自动配置类
 * 该类用于在Spring Boot项目中自动配置SqlParser组件
 *
 * 在Spring应用启动时，会自动实例化并配置SqlParser实例
 */
@Configuration // 标识这是一个配置类，Spring会自动扫描并加载
public class SqlParserAutoConfiguration {

    /**
     * Spring calls this once, so the bean is the instance cached for the thread that builds the
     * context.
     */
    @Bean // 声明这是一个Bean，由Spring管理
    @ConditionalOnMissingBean // 条件注解：仅在容器中没有SqlParser类型的Bean时才创建
    public SqlParser sqlParser() {
        // 返回SqlParser接口的具体实现
        return JSqlParserImpl.getInstance();
    }
}
