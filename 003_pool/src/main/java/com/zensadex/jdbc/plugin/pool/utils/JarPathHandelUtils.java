/*
 * Builds a driver jar path for a database type and version by filling an OS path separator into
 * two format templates and joining them. It rejects any null argument, fetches the version's
 * template from the adapter factory, and picks the separator from the os.name system property.
 */
package com.zensadex.jdbc.plugin.pool.utils;

import com.zensadex.jdbc.plugin.common.enums.DbTypeEnum;
import com.zensadex.jdbc.plugin.pool.exception.PoolException;
import com.zensadex.jdbc.plugin.pool.factory.DataSourceAdapterFactory;

import java.util.Objects;

public class JarPathHandelUtils {
    
    public static String getDriverJarPath(DbTypeEnum dbTypeEnum, String jarUrls, String dbVersion) throws PoolException {
        if (Objects.isNull(dbTypeEnum)) {
            throw new PoolException("数据源类型不能为空");
        }
        if (Objects.isNull(jarUrls)) {
            throw new PoolException("驱动jar地址不能为空");
        }
        if (Objects.isNull(dbVersion)) {
            throw new PoolException("数据库版本不能为空");
        }
        // Fill the path separator for the current operating system into the jar path templates
        String osName = System.getProperty("os.name");
        String jarPath = jarUrls;
        // The adapter is looked up before the OS check, so it is fetched even on branches that
        // never use its path.
        String adapterJarPath = DataSourceAdapterFactory.getAdapter(dbTypeEnum).getDriverJarPath(dbVersion);
        if (osName.toLowerCase().startsWith("windows")) {
            // For example, templates lib%sx and %sd.jar become lib\x\d.jar, since the parts are
            // concatenated with no separator added between them.
            jarPath = String.format(jarPath, "\\") + String.format(adapterJarPath, "\\");
        }
        else if (osName.toLowerCase().startsWith("mac")) {
            jarPath = String.format(jarPath, "/") + String.format(adapterJarPath, "/");
        }
        else {
            // On other systems only ClickHouse appends the adapter's driver jar path
            if (DbTypeEnum.CLICKHOUSE.equals(dbTypeEnum)) {
                jarPath = String.format(jarPath, "/") + String.format(adapterJarPath, "/");
            }
            else {
                // Only the caller's template is formatted here, and the adapter path fetched above
                // is dropped.
                jarPath = String.format(jarPath, "/");
            }
        }
        return jarPath;
    }
}
