package com.zensadex.starter.web.controller;

import com.zensadex.starter.common.context.GlobalUserContextHolder;

import org.apache.commons.lang3.StringUtils;

/**
 * 控制器基类
 */
public abstract class BaseController {

    /**
     * 当前用户ID, as GlobalUserContextFilter put it into GlobalUserContextHolder for this request;
     * null when the request carries no user.
     */
    protected Long getUserId() {
        String userId = GlobalUserContextHolder.getUserId();
        return StringUtils.isBlank(userId) ? null : Long.valueOf(userId);
    }
}
