package com.zensadex.starter.mybatisplus.service;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.zensadex.starter.common.context.GlobalUserContextHolder;

import org.apache.commons.lang3.StringUtils;

/**
 * ServiceImpl that also knows the user of the current request.
 */
public class BaseService<M extends BaseMapper<T>, T> extends ServiceImpl<M, T> {

    /**
     * 当前请求的用户id；请求没有用户时为 null
     */
    public Long getUserId() {
        String userId = GlobalUserContextHolder.getUserId();
        return StringUtils.isBlank(userId) ? null : Long.valueOf(userId);
    }
}
