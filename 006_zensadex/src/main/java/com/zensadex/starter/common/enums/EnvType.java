/*
 * Names five deployment environments, each with a lowercase value such as "dev" or "docker" and a
 * Chinese description tag.
 */
package com.zensadex.starter.common.enums;

/**
 *  @Description  env
*/
public enum EnvType {
    LOCAL("local", "本地环境"),
    DEV("dev", "开发环境"),
    TEST("test", "测试环境"),
    PROD("prod", "生产环境"),
    DOCKER("docker", "docker部署环境"),
    ;

    public String getValue() {
        return this.value;
    }

    public String getTag() {
        return this.tag;
    }

    final String value;
    final String tag;

    EnvType(final String value, final String tag) {
        this.value = value;
        this.tag = tag;
    }
}
