/*
 * Enumerates the categories of data platform. Each constant pairs a fixed numeric code with a
 * Chinese description, and callers read both through the getters.
 */
package com.zensadex.server.va.enums;

/**
 * 数据源类型枚举
 *
 */
public enum DataPlatformTypeEnum {


    /**
     * Codes run 1 through 8 in declaration order, so for every constant the code equals ordinal()
     * plus one.
     */
    RELATIONAL_DATABASE(1, "关系型数据库"),
    ANALYTICAL_DATABASE(2,"分析型数据库"),
    OBJECT_STORAGE(3,"对象存储"),
    FILE_SYSTEM(4,"文件系统"),
    QUERY_ENGINE(5,"查询引擎"),
    NOSQL_DATABASE(6,"NoSQL数据库"),
    MESSAGE_MIDDLEWARE(7,"消息中间件"),
    BIG_DATA_MIDDLEWARE(8,"大数据中间件");


    private final int code;

    private final String description;

    @Override
    public String toString() {
        return "DataSourceTypeEnum{" +
                "code=" + code +
                ", description='" + description + '\'' +
                '}';
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    DataPlatformTypeEnum(final int code, final String description) {
        this.code = code;
        this.description = description;
    }


}
