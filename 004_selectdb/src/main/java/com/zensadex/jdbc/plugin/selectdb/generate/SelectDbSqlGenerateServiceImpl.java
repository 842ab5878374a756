package com.zensadex.jdbc.plugin.selectdb.generate;

import com.zensadex.jdbc.plugin.doris.generate.DorisGenerateServiceImpl;

/**
 * SelectDB SQL生成服务
 * SelectDB 基于 Doris 内核，SQL 的生成方式与 Doris 相同
 **/
public class SelectDbSqlGenerateServiceImpl extends DorisGenerateServiceImpl {
}
