/*
 * Checked exception, with message and optional cause, for failures loading plugins or binding
 * their connections.
 */
package com.zensadex.jdbc.plugin.core.exception;

/**
 * 插件异常：插件加载、绑定连接失败时抛出
 */
public class PluginException extends Exception {

    public PluginException(String message) {
        super(message);
    }

    public PluginException(String message, Throwable cause) {
        super(message, cause);
    }
}
