/*
 * Lists the data source kinds the program knows, each with a code and a message. getEnumByCode
 * resolves free text to a constant, with UNKNOWN as the catch-all.
 */
package com.zensadex.starter.common.enums;

import com.zensadex.starter.common.exception.BaseException;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

/**
 * @description 数据源类型
 */
public enum DatasourceTypeEnum {

    AMAZONELASTIC("AMAZONELASTIC", "AMAZONELASTIC"),
    REDSHIFT("REDSHIFT", "REDSHIFT"),
    S3("S3", "S3"),
    ADLS("ADLS", "ADLS"),
    AZURE_STORAGE("AZURE_STORAGE", "AZURE_STORAGE"),
    ELASTIC("ELASTIC", "ELASTIC"),
    HDFS("HDFS", "HDFS"),
    HIVE("HIVE", "HIVE"),
    MAPRFS("MAPRFS", "MAPRFS"),
    MSSQL("MSSQL", "MSSQL"),
    MONGO("MONGO", "MONGO"),
    MYSQL("MYSQL", "MYSQL"),
    NAS("NAS", "NAS"),
    ORACLE("ORACLE", "ORACLE"),
    POSTGRES("POSTGRES", "POSTGRES"),
    POSTGRESQL("POSTGRESQL", "POSTGRESQL"),
    EXCEL("EXCEL", "EXCEL"),
    DREMIO("DREMIO", "DREMIO"),
    UNKNOWN("UNKNOWN", "未知类型"),
    ;

    public String getCode() {
        return this.code;
    }

    public String getMessage() {
        return this.message;
    }

    /**
     * A null or blank code throws BaseException. Any other code is upper-cased and compared
     * exactly with each constant's code. For example, "mysql" gives MYSQL and "sqlite" gives
     * UNKNOWN.
     */
    public static DatasourceTypeEnum getEnumByCode(String code) {
        if (StringUtils.isNotBlank(code)) {
            // Every code is upper case, so upper-casing makes the match case-insensitive.
            // Surrounding spaces are not trimmed, so " mysql" falls through to UNKNOWN.
            code = code.toUpperCase();
            for (DatasourceTypeEnum datasourceType : DatasourceTypeEnum.values()) {
                if (Objects.equals(datasourceType.code, code)) {
                    return datasourceType;
                }
            }
            return UNKNOWN;
        }
        throw new BaseException("数据源类别为空");
    }

    final String code;
    final String message;

    DatasourceTypeEnum(final String code, final String message) {
        this.code = code;
        this.message = message;
    }
}
