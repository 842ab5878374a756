/*
 * Names five environments by their active value, such as "dev" or "show", each with a Chinese
 * remark. No lookup method is provided.
 */
package com.zensadex.starter.common.enums;

public enum EnvironmentTypeEnum {

    DEV("dev", "开发环境"),
    TEST("test", "测试环境"),
    SHOW("show", "演示环境"),
    PROD("prod", "生产环境"),
    CLIENT("client", "客户端环境"),
    ;

    public String getActive() {
        return this.active;
    }

    public String getRemark() {
        return this.remark;
    }

    final String active;
    final String remark;

    EnvironmentTypeEnum(final String active, final String remark) {
        this.active = active;
        this.remark = remark;
    }

}
