/*
 * Lombok-generated accessors hold a driver's version, class name and jar location.
 */
package com.zensadex.jdbc.plugin.pool.model;

import lombok.Data;

@Data
public class AutoAdaptDbDriverInfo {
    private String version;
    private String driverClassName;
    private String jarUrl;
}
