/*
 * Turns a saved datasource row into connection info for the JDBC plugin. It resolves the type,
 * maps the stored connection recipe onto BaseConnectionInfo, and optionally overrides the schema.
 * As a side effect, every call records the datasource id and the resulting schema in
 * DataSourceContextHolder, and the next call replaces them.
 */
package com.zensadex.server.va.service.ds;

import com.alibaba.fastjson.JSONObject;
import com.zensadex.jdbc.plugin.common.enums.DbTypeEnum;
import com.zensadex.jdbc.plugin.common.handler.DataSourceContextHolder;
import com.zensadex.jdbc.plugin.pool.model.BaseConnectionInfo;
import com.zensadex.server.va.entity.DsDatasourceEntity;
import com.zensadex.server.va.mapper.DsDatasourceMapper;
import com.zensadex.starter.common.exception.BusinessException;

import java.util.Arrays;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 由保存的数据源构建连接信息
 */
@Service
public class DsBuildDatabaseService {

    private final DsDatasourceMapper dsDatasourceMapper;

    /**
     * 数据源的 type 为 DbTypeEnum 的值；connect_recipe 中的 host、port、database、username、password、
     * version 等键即 BaseConnectionInfo 的同名属性（password 为明文），整个配置另作 connectRecipe 交给适配器。
     * schema 不为空时作为 schema，配置中没有 database 时也作为 database（MySQL 家族的库即 schema）。
     * 数据源 id 与 schema 记入 DataSourceContextHolder，插件执行的 SQL 据此记入查询日志。
     *
     * @param datasourceId 数据源id
     * @param schema       数据库/模式，可为空
     * @return 连接信息
     */
    public BaseConnectionInfo buildBaseIConnection(Long datasourceId, String schema) throws BusinessException {
        DsDatasourceEntity datasource = dsDatasourceMapper.selectById(datasourceId);
        if (datasource == null) {
            throw new BusinessException("数据源不存在或已被删除");
        }
        // The stored type string is compared without regard to case against each DbTypeEnum value,
        // and the first match wins. If nothing matches, the call throws.
        DbTypeEnum dbType = Arrays.stream(DbTypeEnum.values())
                .filter(type -> type.getValue().equalsIgnoreCase(datasource.getType()))
                .findFirst()
                .orElseThrow(() -> new BusinessException("不支持的数据源类型: " + datasource.getType()));
        // A null recipe becomes an empty JSON object, so the mapped info has every recipe property
        // unset instead of failing.
        JSONObject connectRecipe = Optional.ofNullable(datasource.getConnectRecipe()).orElseGet(JSONObject::new);
        BaseConnectionInfo connectionInfo = connectRecipe.toJavaObject(BaseConnectionInfo.class);
        connectionInfo.setDbType(dbType);
        connectionInfo.setConnectRecipe(connectRecipe);
        // Example: with schema "s1" and no database in the recipe, both schema and database become
        // "s1". If the recipe has database "d1", only schema becomes "s1". A blank schema argument
        // keeps whatever the recipe holds.
        if (StringUtils.isNotBlank(schema)) {
            connectionInfo.setSchema(schema);
            if (StringUtils.isBlank(connectionInfo.getDatabase())) {
                connectionInfo.setDatabase(schema);
            }
        }
        DataSourceContextHolder.setDataSourceId(datasourceId);
        // The stored schema is the final one, which can be the recipe's own schema or null when
        // the argument is blank.
        DataSourceContextHolder.setSchema(connectionInfo.getSchema());
        return connectionInfo;
    }

    @Autowired
    public DsBuildDatabaseService(final DsDatasourceMapper dsDatasourceMapper) {
        this.dsDatasourceMapper = dsDatasourceMapper;
    }
}
