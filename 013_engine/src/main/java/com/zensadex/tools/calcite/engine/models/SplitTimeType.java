package com.zensadex.tools.calcite.engine.models;

/**
 * 分割时间类型
 */
public enum SplitTimeType {
    /**
     * 年
     */
    SPLIT_YEAR,
    /**
     * 季节
     */
    SPLIT_SEASON,
    /**
     * 月
     */
    SPLIT_MONTH,
    /**
     * 日
     */
    SPLIT_DAY,
    /**
     * 小时
     */
    SPLIT_HOUR,
    /**
     * 分钟
     */
    SPLIT_MINUTE,
    /**
     * 秒
     */
    SPLIT_SECOND,

    /**
     * 季节
     */
    SPLIT_SEASON_4,
    /**
     * 月份
     */
    SPLIT_MONTH_12,

    /**
     * 周
     */
    SPLIT_WEEK_53,
    /**
     * 星期
     */
    SPLIT_WEEKDAY_7,
    /**
     * 日
     */
    SPLIT_DAY_31,
    /**
     * 小时
     */
    SPLIT_HOUR_24,
    /**
     * 分钟
     */
    SPLIT_MINUTE_60,
    /**
     * 秒
     */
    SPLIT_SECOND_60
}
