package com.zensadex.starter.common.constant;

/**
 * 短信相关常量
 *
 */
public class SmsConstant {
    /**
     * 云片短信平台配置ID
     */
    public static final String YUNPIAN_SMS_CONFIG_ID = "yunpian_sms_code";

    /**
     * redis key
     */
    public static final String SMS_KEY = "resole::captcha::code::";

    /**
     * 有效时长 单位：分钟
     */
    public static final Long SMS_MINUTES = 60L;

    /**
     * 云片验证码模板
     */
    public static final String TEMPLATE_CONTENT = "【Zensadex Va Studio】 您的验证码为#code#，该验证码5分钟内有效，请勿泄漏于他人。";

    /**
     * 发送成功
     */
    public static final String SMS_SEND_SUCCESS_CODE = "0";
}
