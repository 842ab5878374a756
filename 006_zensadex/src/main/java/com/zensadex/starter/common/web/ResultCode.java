package com.zensadex.starter.common.web;

import com.zensadex.starter.common.constant.GlobalConstant;

/**
 * Codes carried by {@link Result}. SUCCESS is 200, the code that callers of a remote service
 * compare against; every other code marks a failed call.
 */
public enum ResultCode {

    SUCCESS(200, GlobalConstant.DEFAULT_SUCCESS_MESSAGE),
    FAILURE(500, GlobalConstant.DEFAULT_FAIL_MESSAGE),
    USER_NEED_LOGIN(401, "用户未登录，请先登录"),
    REQUEST_FREQUENTLY(429, "请求过于频繁，请稍后再试"),
    GRAMMAR_ERROR(4001, "语法错误"),
    SHARED_NEED_LOGIN(4011, "该分享需要登录后访问"),
    SHARED_WRONG_PASSWORD(4031, "分享密码错误"),
    SHARED_URL_NOT_EXISTS(4041, "分享链接不存在"),
    ;

    private final int code;
    private final String msg;

    ResultCode(final int code, final String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return this.code;
    }

    public String getMsg() {
        return this.msg;
    }
}
