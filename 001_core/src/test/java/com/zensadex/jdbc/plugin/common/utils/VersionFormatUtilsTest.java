/*
 * Runs sample version banners through VersionFormatUtils, including plain, null and digit-free
 * input, and checks DateUtil.parseLocalDateWithDefault on two layouts plus invalid and null text.
 */
package com.zensadex.jdbc.plugin.common.utils;

import java.time.LocalDate;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;

class VersionFormatUtilsTest {

    @Test
    void versionsAreTakenFromTheServersVersionBanners() {
        assertThat(VersionFormatUtils.formatPostgresVersion("PostgreSQL 15.4 (Debian 15.4-1) on x86_64-pc-linux-gnu"))
                .isEqualTo("15.4");
        assertThat(VersionFormatUtils.formatOracleVersion(
                "Oracle Database 11g Enterprise Edition Release 11.2.0.4.0 - 64bit Production")).isEqualTo("11.2.0.4.0");
        assertThat(VersionFormatUtils.formatSqlServerVersion(
                "Microsoft SQL Server 2019 (RTM) - 15.0.2000.5 (X64)")).isEqualTo("2019");
        // The number fallback alone would give 64; the V-prefixed match gives 8.
        assertThat(VersionFormatUtils.formatDamengVersion("DM Database Server 64 V8")).isEqualTo("8");
        assertThat(VersionFormatUtils.formatDb2Version("DB2 v11.5.8.0")).isEqualTo("11.5.8.0");
        // Leading zeros are dropped by integer parsing, so V008R006 gives 8.6.
        assertThat(VersionFormatUtils.formatKingBaseVersion("KingbaseES V008R006C008B0014 on x64")).isEqualTo("8.6");
        // A version that is already plain passes through; null and text without digits give null.
        assertThat(VersionFormatUtils.formatSqlServerVersion("2022")).isEqualTo("2022");
        assertThat(VersionFormatUtils.formatPostgresVersion(null)).isNull();
        // The text has neither a Release token nor a digit, so both patterns miss.
        assertThat(VersionFormatUtils.formatOracleVersion("unknown")).isNull();
    }

    @Test
    void dateTextIsParsedFromItsFirstTenCharactersWithADefault() {
        // A date with a time part and a slash-separated date must both give the same LocalDate;
        // unparseable text and null fall back to DateUtil.DEFAULT_DATE.
        assertThat(DateUtil.parseLocalDateWithDefault("2022-12-01 10:00:00.0")).isEqualTo(LocalDate.of(2022, 12, 1));
        assertThat(DateUtil.parseLocalDateWithDefault("2022/12/01")).isEqualTo(LocalDate.of(2022, 12, 1));
        assertThat(DateUtil.parseLocalDateWithDefault("not a date")).isEqualTo(DateUtil.DEFAULT_DATE);
        assertThat(DateUtil.parseLocalDateWithDefault(null)).isEqualTo(DateUtil.DEFAULT_DATE);
    }
}
