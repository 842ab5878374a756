package com.zensadex.server.va.utils;

import java.sql.Timestamp;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

/**
 * Every method here takes epoch milliseconds.
 */
public class TimestampConverter {

    // 将时间戳转换为 Date 对象
    public static Date toDate(long timestamp) {
        return new Date(timestamp);
    }

    // 将时间戳转换为 java.sql.Timestamp 对象
    public static Timestamp toSqlTimestamp(long timestamp) {
        return new Timestamp(timestamp);
    }

    // 将时间戳转换为 LocalDateTime 对象
    public static LocalDateTime toLocalDateTime(long timestamp) {
        Instant instant = Instant.ofEpochMilli(timestamp);
        // This uses the JVM default zone, so 0 ms gives 1970-01-01T08:00 on a UTC+8 server.
        return LocalDateTime.ofInstant(instant, ZoneId.systemDefault());
    }

    // 将时间戳转换为 Instant 对象
    public static Instant toInstant(long timestamp) {
        return Instant.ofEpochMilli(timestamp);
    }

    /**
     * 校验时间戳是否在有效范围内
     *
     * @param timestamp 要校验的时间戳
     * @return 如果时间戳有效，返回 true；否则返回 false
     */
    public static boolean isValidTimestamp(long timestamp) {
        // 1970-01-01 00:00:00 UTC 对应的时间戳
        long minTimestamp = 0L;

        // 2100-01-01 00:00:00 UTC 对应的时间戳
        long maxTimestamp = 4102444800000L;

        // 如果时间戳位数小于 12，直接视为无效
        if (timestamp < 100000000000L) { // 100000000000L 是 12 位数的最小值
            // This also rejects ten-digit second-based values such as 1700000000.
            return false;
        }

        // 校验时间戳范围
        return timestamp >= minTimestamp && timestamp <= maxTimestamp;
    }
}
