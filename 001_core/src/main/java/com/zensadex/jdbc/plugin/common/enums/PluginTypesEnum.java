package com.zensadex.jdbc.plugin.common.enums;

/**
 * 插件类型，code 即插件 ID，与对应 DbTypeEnum 的 value 相同
 */
public enum PluginTypesEnum {
    DORIS("DORIS"),
    SELECTDB("SELECTDB"),
    TDENGINE("TDENGINE");

    private final String code;

    PluginTypesEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
