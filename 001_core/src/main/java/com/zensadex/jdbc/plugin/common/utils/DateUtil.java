/*
 * Turns date or datetime text into a LocalDate, falling back to 1970-01-01 (LocalDate.EPOCH)
 * instead of throwing when the text cannot be parsed.
 */
package com.zensadex.jdbc.plugin.common.utils;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;

/**
 * 日期工具
 */
public final class DateUtil {

    /**
     * 无法解析时的默认日期
     */
    public static final LocalDate DEFAULT_DATE = LocalDate.EPOCH;

    private DateUtil() {
    }

    /**
     * 取文本前 10 位按 yyyy-MM-dd（或 yyyy/MM/dd）解析为日期，
     * 如 "2022-12-01 10:00:00.0" 得 2022-12-01；为空或无法解析时返回 DEFAULT_DATE
     *
     * @param text 日期或时间文本
     * @return 日期
     */
    public static LocalDate parseLocalDateWithDefault(String text) {
        // Null text or text under 10 characters goes straight to the default.
        if (text != null && text.length() >= 10) {
            try {
                // The parse is strict ISO, so a slash date like "2022/12/01" works after the
                // replace, but "2022-1-5 10:00" fails. Its first 10 characters, "2022-1-5 1", do
                // not match, so the catch returns the default.
                return LocalDate.parse(text.substring(0, 10).replace('/', '-'));
            } catch (DateTimeParseException e) {
                return DEFAULT_DATE;
            }
        }
        return DEFAULT_DATE;
    }
}
