/*
 * Names the four scenarios an SMS verification code is issued for, each pairing a lowercase string
 * code with a Chinese label: registration, client login, changing the phone number and forgotten
 * password.
 */
package com.zensadex.starter.common.enums;

/**
 * 短信验证码类型
 */
public enum SmsCodeScenceTypeEnum {

    SYS_USER_REGISTER("sys_user_register", "学生端注册"),

    SYS_CLIENT_LOGIN("sys_client_login", "客户端登录"),

    SYS_USER_SET_PHONE("sys_user_set_phone", "用户修改手机号"),

    SYS_FORGOT_PASSWORD("sys_forgot_password", "忘记密码");

    final String code;
    final String message;

    public String getCode() { return code; }

    public String getMessage() { return message; }

    SmsCodeScenceTypeEnum(final String code, final String message) {
        this.code = code;
        this.message = message;
    }

}
