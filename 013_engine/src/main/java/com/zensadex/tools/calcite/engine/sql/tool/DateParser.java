/*
 * Turns text into a Date by trying a date-time pattern, then a date pattern, then a time pattern,
 * and formats a Date back using the date-time pattern.
 */
package com.zensadex.tools.calcite.engine.sql.tool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateParser {

    public static Date parse(String text) {
        // Lenient parsing is the default.
        return parse(text, true);
    }

    // 依次尝试 日期时间、日期、时间 三种格式，均失败时返回 null
    public static Date parse(String text, Boolean isLenient) {
        SimpleDateFormat formatAll = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm:ss");

        formatAll.setLenient(isLenient);
        formatDate.setLenient(isLenient);
        formatTime.setLenient(isLenient);

        // SimpleDateFormat.parse(String) does not need to consume the whole text. Because of that,
        // the longest pattern is tried first; a date-time string would otherwise match the date
        // pattern and lose its time. The formatters are created on every call rather than shared.
        try {
            return formatAll.parse(text);
        } catch (ParseException ex) {
            try {
                return formatDate.parse(text);
            } catch (ParseException ey) {
                try {
                    return formatTime.parse(text);
                } catch (ParseException ez) {
                }
            }
        }
        return null;
    }

    public static String toStandardString(Date date) {
        SimpleDateFormat formatAll = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatAll.format(date);
    }

}
