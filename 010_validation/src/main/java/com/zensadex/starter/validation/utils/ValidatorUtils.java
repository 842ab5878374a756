/*
 * Wraps Hutool validators, Spring's CronExpression parser and two precompiled regular expressions
 * in static checks that return true when the string passes. checkXss and smsCode hand the string
 * straight to Pattern.matcher, which throws on null. isLegalFileUrl chains the URL check with a
 * suffix lookup in AvalableFileSuffixType.
 */
package com.zensadex.starter.validation.utils;

import cn.hutool.core.io.file.FileNameUtil;
import cn.hutool.core.lang.Validator;
import cn.hutool.core.util.CreditCodeUtil;
import cn.hutool.core.util.URLUtil;

import com.zensadex.starter.validation.eums.AvalableFileSuffixType;

import java.util.Arrays;
import java.util.regex.Pattern;

import org.springframework.scheduling.support.CronExpression;

/**
 * 校验工具，供各校验规则调用；入参均为非空白字符串
 *
 */
public class ValidatorUtils {

    /**
     * 脚本标签、事件属性与脚本协议
     */
    private static final Pattern XSS_PATTERN = Pattern.compile(
            "<\\s*/?\\s*(script|iframe|frame|object|embed|style|link|meta|base|form|svg|img)\\b"
                    + "|\\bon[a-z]+\\s*=|(javascript|vbscript)\\s*:|expression\\s*\\(",
            Pattern.CASE_INSENSITIVE);

    /**
     * 6位数字验证码
     */
    private static final Pattern SMS_CODE_PATTERN = Pattern.compile("^\\d{6}$");

    /**
     * Private constructor keeps the class from being instantiated outside itself.
     */
    private ValidatorUtils() {
    }

    /**
     * @return 不含xss内容时为true
     */
    public static boolean checkXss(String str) {
        // find() searches anywhere in the text, so a single hit fails the whole string; "a
        // <b>bold</b> name" passes because b is not in the tag list.
        return !XSS_PATTERN.matcher(str).find();
    }

    public static boolean isChinese(String str) {
        return Validator.isChinese(str);
    }

    public static boolean isChinesePostCode(String str) {
        return Validator.isZipCode(str);
    }

    public static boolean isCreditCode(String str) {
        return CreditCodeUtil.isCreditCode(str);
    }

    /**
     * 6位(秒 分 时 日 月 周)cron表达式
     */
    public static boolean isCron(String str) {
        return CronExpression.isValidExpression(str);
    }

    public static boolean isEmail(String str) {
        return Validator.isEmail(str);
    }

    public static boolean isLegalUrl(String str) {
        return Validator.isUrl(str);
    }

    /**
     * url合法，且路径的文件后缀(不区分大小写)是允许上传的类型之一
     */
    public static boolean isLegalFileUrl(String str) {
        if (!isLegalUrl(str)) {
            return false;
        }
        // Only the URL path is used, so a query string or fragment does not affect the suffix; for
        // /files/report.XLSX the suffix is XLSX.
        String suffix = FileNameUtil.extName(URLUtil.url(str).getPath());
        // Compares against every suffix listed in AvalableFileSuffixType, ignoring case; allowing
        // a new type means adding it there.
        return Arrays.stream(AvalableFileSuffixType.values())
                .anyMatch(type -> type.getSuffix().equalsIgnoreCase(suffix));
    }

    public static boolean isMobile(String str) {
        return Validator.isMobile(str);
    }

    public static boolean smsCode(String str) {
        // matches() needs the whole string to be six digits, and \d here matches only ASCII
        // digits; 12345 and 12a456 both fail.
        return SMS_CODE_PATTERN.matcher(str).matches();
    }
}
