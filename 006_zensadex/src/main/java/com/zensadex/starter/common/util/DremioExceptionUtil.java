/*
 * Pulls a readable message out of an engine error string. The quoted tail is unwrapped,
 * "urn:<n>:<n>:" prefixes are removed, and the errorMessage field is returned when what is left
 * parses as JSON.
 */
package com.zensadex.starter.common.util;

import com.alibaba.fastjson.JSON;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Dremio异常处理工具类
 * 获取dremio中跑sql的异常错误信息
 */
public class DremioExceptionUtil {
    public static String getOriginDremioMessage(String param) {
        // The replacement is case-sensitive, and a null param causes a NullPointerException.
        param = param.replaceAll("dremio", "engine");
        // Group 1 runs from the first double quote to a quote that ends the string. For example,
        // Failed: "urn:12:34:{"errorMessage":"x"}" gives urn:12:34:{"errorMessage":"x"}.
        String regEx0 = "^.*?\"(.*?)\"$";
        Pattern pattern0 = Pattern.compile(regEx0);
        Matcher matcher = pattern0.matcher(param);
        if (matcher.find()) {
            String tmp = matcher.group(1);
            String regEx1 = "urn:\\d+:\\d+:";
            Pattern pattern1 = Pattern.compile(regEx1);
            Matcher matcher1 = pattern1.matcher(tmp);
            String result = matcher1.replaceAll("");
            try {
                // When the JSON fails to parse, or the errorMessage key is missing and causes a
                // NullPointerException, the catch falls through and the stripped text is returned
                // instead.
                Map map = JSON.parseObject(result);
                return map.get("errorMessage").toString();
            } catch (Exception e) { //捕获所有的异常

            }
            return result;
        }
        return param;
    }
}
