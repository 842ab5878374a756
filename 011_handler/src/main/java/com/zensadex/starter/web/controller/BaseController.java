/*
 * Gives controllers the current user's id as a Long read from GlobalUserContextHolder.
 */
package com.zensadex.starter.web.controller;

import com.zensadex.starter.common.context.GlobalUserContextHolder;

import org.apache.commons.lang3.StringUtils;

/**
 * 控制器基类
 */
public abstract class BaseController {

    /**
     * 当前用户ID：GlobalUserContextFilter 为本次请求放入 GlobalUserContextHolder 的值；请求不带用户时为 null。
     */
    protected Long getUserId() {
        String userId = GlobalUserContextHolder.getUserId();
        // Missing or blank gives null; a non-numeric value makes Long.valueOf throw
        // NumberFormatException.
        return StringUtils.isBlank(userId) ? null : Long.valueOf(userId);
    }
}
