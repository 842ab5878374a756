/*
 * Maps a column type name, as a database reports it, to a Calcite SqlTypeName. Each dialect
 * constant points at one Family, and families are shared, such as DM with ORACLE. A Family fills
 * its lookup table once at enum initialisation from common names plus its own lists. convert
 * normalises the input and looks it up there.
 */
package com.zensadex.tools.calcite.enums;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.calcite.sql.type.SqlTypeName;

/**
 * 各方言的数据库字段类型到 Calcite SqlTypeName 的转换，常量名与 DbDialectEnum 一一对应
 */
public enum DbTypeConverterEnum {
    MYSQL(Family.MYSQL),
    MARIADB(Family.MYSQL),
    DORIS(Family.MYSQL),
    SELECTDB(Family.MYSQL),
    STARROCKS(Family.MYSQL),
    TIDB(Family.MYSQL),
    POLARMYSQL(Family.MYSQL),
    POLARX(Family.MYSQL),
    TDSQLMYSQL(Family.MYSQL),
    TDSQLC(Family.MYSQL),
    AMAZONMYSQL(Family.MYSQL),
    TDENGINE(Family.MYSQL),
    POSTGRESQL(Family.POSTGRESQL),
    KINGBASE(Family.POSTGRESQL),
    TIMESCALEDB(Family.POSTGRESQL),
    POLARPOSTGRESQL(Family.POSTGRESQL),
    TDSQLA(Family.POSTGRESQL),
    TDSQLPOSTGRESQL(Family.POSTGRESQL),
    AMAZONPOSTGRESQL(Family.POSTGRESQL),
    DUCKDB(Family.POSTGRESQL),
    IOTDB(Family.POSTGRESQL),
    ORACLE(Family.ORACLE),
    DM(Family.ORACLE),
    SQLSERVER(Family.SQLSERVER),
    IBMDB2(Family.DB2),
    CLICKHOUSE(Family.CLICKHOUSE);

    final Family family;

    DbTypeConverterEnum(final Family family) {
        this.family = family;
    }

    /**
     * 转换数据库字段类型，忽略大小写、长度精度参数与 UNSIGNED 等修饰；无法识别时返回 null
     *
     * @param dataType 数据库字段类型，如 varchar(255)、DECIMAL(10,2)、Nullable(Int32)
     */
    public SqlTypeName convert(String dataType) {
        if (dataType == null || dataType.isBlank()) {
            return null;
        }
        String type = dataType.toUpperCase(Locale.ROOT).trim();
        // ClickHouse 的包装类型取内层类型
        while (type.matches("(NULLABLE|LOWCARDINALITY)\\s*\\(.*\\)")) {
            // Takes the text between the first '(' and the last ')', so nesting unwraps one layer
            // per pass: NULLABLE(LOWCARDINALITY(STRING)) becomes LOWCARDINALITY(STRING), then
            // STRING.
            type = type.substring(type.indexOf('(') + 1, type.lastIndexOf(')')).trim();
        }
        // Every parenthesised argument becomes a space and runs of spaces collapse: BIGINT(20)
        // UNSIGNED becomes BIGINT UNSIGNED, and DECIMAL(10,2) becomes DECIMAL.
        type = type.replaceAll("\\(.*?\\)", " ").replaceAll("\\s+", " ").trim();
        // Keys are single words because put splits on spaces, so a multi-word name always misses
        // here and falls through to the first-word lookup.
        SqlTypeName typeName = family.types.get(type);
        if (typeName == null) {
            // 多词类型按第一个词识别，如 DOUBLE PRECISION、BIGINT UNSIGNED、TIMESTAMP WITH TIME ZONE
            typeName = family.types.get(type.split(" ")[0]);
        }
        // Null when even the first word is unknown, for example GEOMETRY.
        return typeName;
    }

    /**
     * 类型族：公共类型加各族特有类型。
     * PostgreSQL 族的度量聚合前转为 DECIMAL，其浮点类型也记为 DECIMAL，免得按 Calcite 默认的 DECIMAL(19, 0) 转换丢掉小数
     */
    enum Family {
        /**
         * MYSQL maps YEAR and MEDIUMINT to BIGINT, and maps BINARY to VARCHAR because BINARY is in
         * its strings list.
         */
        MYSQL("TINYTEXT MEDIUMTEXT LONGTEXT ENUM SET JSON NCHAR BINARY", "YEAR MEDIUMINT",
                "", "DATETIME", "TINYBLOB MEDIUMBLOB LONGBLOB VARBINARY"),
        /**
         * FLOAT, REAL and DOUBLE here override the common FLOAT and DOUBLE entries, so in this
         * family DOUBLE PRECISION converts to DECIMAL.
         */
        POSTGRESQL("BPCHAR CHARACTER UUID JSON JSONB CITEXT NAME STRING", "INT2 INT4 INT8 SERIAL BIGSERIAL INT32 INT64 HUGEINT",
                "FLOAT4 FLOAT8 FLOAT REAL DOUBLE MONEY", "TIMESTAMPTZ TIMETZ", "BYTEA"),
        ORACLE("VARCHAR2 NVARCHAR2 NCHAR NCLOB LONG ROWID", "",
                "NUMBER BINARY_FLOAT BINARY_DOUBLE", "", "RAW"),
        SQLSERVER("NVARCHAR NCHAR NTEXT UNIQUEIDENTIFIER XML", "",
                "MONEY SMALLMONEY", "DATETIME DATETIME2 SMALLDATETIME DATETIMEOFFSET", "IMAGE"),
        DB2("GRAPHIC VARGRAPHIC DBCLOB", "", "DECFLOAT", "", ""),
        CLICKHOUSE("STRING FIXEDSTRING UUID ENUM8 ENUM16", "INT8 INT16 INT32 INT64 UINT8 UINT16 UINT32 UINT64",
                "FLOAT32 FLOAT64 DECIMAL32 DECIMAL64 DECIMAL128", "DATETIME DATETIME64 DATE32", "");

        /**
         * Filled only by the constructor; a later put replaces an earlier one for the same name,
         * which is how family lists override the common entries.
         */
        final Map<String, SqlTypeName> types = new HashMap<>();

        /**
         * 各参数为空格分隔的类型名：字符、整数、小数、时间戳、二进制
         */
        Family(String strings, String integers, String decimals, String timestamps, String binaries) {
            // The common names go in first so that the family-specific lists passed in can replace
            // them.
            put("VARCHAR CHAR TEXT CLOB", SqlTypeName.VARCHAR);
            put("TINYINT", SqlTypeName.TINYINT);
            put("SMALLINT", SqlTypeName.SMALLINT);
            put("INT INTEGER", SqlTypeName.INTEGER);
            put("BIGINT", SqlTypeName.BIGINT);
            put("DECIMAL NUMERIC DEC", SqlTypeName.DECIMAL);
            put("FLOAT REAL", SqlTypeName.FLOAT);
            put("DOUBLE", SqlTypeName.DOUBLE);
            put("BOOLEAN BOOL BIT", SqlTypeName.BOOLEAN);
            put("DATE", SqlTypeName.DATE);
            put("TIME", SqlTypeName.TIME);
            put("TIMESTAMP", SqlTypeName.TIMESTAMP);
            put("BLOB", SqlTypeName.VARBINARY);
            put(strings, SqlTypeName.VARCHAR);
            put(integers, SqlTypeName.BIGINT);
            put(decimals, SqlTypeName.DECIMAL);
            put(timestamps, SqlTypeName.TIMESTAMP);
            put(binaries, SqlTypeName.VARBINARY);
        }

        private void put(String names, SqlTypeName typeName) {
            // Splitting "" yields one empty string, and doubled spaces yield empty pieces; the
            // isEmpty check keeps "" out of the map, so an empty lookup key always misses.
            for (String name : names.split(" ")) {
                if (!name.isEmpty()) {
                    types.put(name, typeName);
                }
            }
        }
    }
}
