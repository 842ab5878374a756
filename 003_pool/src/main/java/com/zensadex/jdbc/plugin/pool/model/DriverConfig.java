/*
 * Describes a driver jar to load in isolation. Chained setters return this, and loadDriver fills
 * in driver once the instance is created or found in the cache.
 */
package com.zensadex.jdbc.plugin.pool.model;

import java.sql.Driver;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;

@Getter
@Setter
@ToString
@Accessors(chain = true)
public class DriverConfig {
    // 驱动类型
    private String driverType;
    // 驱动类名
    private String driverClassName;
    // 版本标识
    private String version;
    // jar文件地址
    private String jarPath;
    // 隔离包名
    private Set<String> isolatedPackages;
    // 驱动实例
    private Driver driver;
}
