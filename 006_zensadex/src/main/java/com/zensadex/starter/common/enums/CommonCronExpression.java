/*
 * Offers ready-made Quartz-style cron strings, each with a Chinese label for the interval. The
 * strings have six space-separated fields: seconds, minutes, hours, day of month, month and day of
 * week, where "?" leaves the day of week unspecified.
 */
package com.zensadex.starter.common.enums;

/**
 * @description 常用定时器表定时推荐
 */
public enum CommonCronExpression {

    /**
     * 秒
     */
    CRON_5_SECONDS("0/5 * * * * ? ", "5秒钟"),
    /**
     * In "a/b" form, a field starts at a and repeats every b units. For example, "0/10" in the
     * seconds field fires at seconds 0, 10, 20, 30, 40 and 50.
     */
    CRON_10_SECONDS("0/10 * * * * ? ", "10秒钟"),
    CRON_15_SECONDS("0/15 * * * * ? ", "15秒钟"),
    CRON_30_SECONDS("0/30 * * * * ? ", "30秒钟"),
    CRON_60_SECONDS("0/60 * * * * ? ", "60秒钟"),

    /**
     * 分钟
     */
    CRON_5_MINITES("0/0 0/5 * * * ? ", "5分钟"),
    CRON_10_MINITES("0/0 0/10 * * * ? ", "10分钟"),
    CRON_15_MINITES("0/0 0/15 * * * ? ", "15分钟"),
    CRON_30_MINITES("0/0 0/30 * * * ? ", "30分钟"),
    CRON_60_MINITES("0/0 0/60 * * * ? ", "60分钟"),

    /**
     * 小时
     */
    CRON_2_HOURS("0/0 0/0 0/2 * * ?  ", "2小时"),
    CRON_3_HOURS("0/0 0/0 0/3 * * ?  ", "3小时"),
    CRON_4_HOURS("0/0 0/0 0/4 * * ?  ", "4小时"),
    CRON_5_HOURS("0/0 0/0 0/5 * * ?  ", "5小时"),
    CRON_6_HOURS("0/0 0/0 0/6 * * ?  ", "6小时"),
    CRON_7_HOURS("0/0 0/0 0/7 * * ?  ", "7小时"),
    CRON_8_HOURS("0/0 0/0 0/8 * * ?  ", "8小时"),
    CRON_9_HOURS("0/0 0/0 0/9 * * ?  ", "9小时"),
    CRON_10_HOURS("0/0 0/0 0/10 * * ?  ", "10小时"),
    CRON_12_HOURS("0/0 0/0 0/12 * * ?  ", "12小时"),
    CRON_15_HOURS("0/0 0/0 0/15 * * ?  ", "15小时"),
    CRON_20_HOURS("0/0 0/0 0/20 * * ?  ", "20小时"),
    ;

    public String getCron() {
        return this.cron;
    }

    public String getRemark() {
        return this.remark;
    }

    final String cron;
    final String remark;

    CommonCronExpression(final String cron, final String remark) {
        this.cron = cron;
        this.remark = remark;
    }
}
