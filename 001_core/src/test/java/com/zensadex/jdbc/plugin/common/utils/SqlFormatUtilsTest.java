/*
 * Checks formatDdl on a statement mixing nested parentheses, a quoted comma and parenthesis, and a
 * second top-level group, and checks that null passes through.
 */
package com.zensadex.jdbc.plugin.common.utils;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;

class SqlFormatUtilsTest {

    @Test
    void formatDdlPutsEachTopLevelDefinitionOnItsOwnLine() {
        String ddl = "CREATE TABLE `m` (`ts` TIMESTAMP, `v` DECIMAL(10,2), `c` VARCHAR(8) COMMENT 'a, (b)') "
                + "ENGINE=olap TAGS (`g` INT)";

        // TAGS (...) is again depth one, so it is split like the column list while ENGINE=olap
        // stays on the closing line.
        assertThat(SqlFormatUtils.formatDdl(ddl)).isEqualTo("CREATE TABLE `m` (\n"
                + "  `ts` TIMESTAMP,\n"
                + "  `v` DECIMAL(10,2),\n"
                + "  `c` VARCHAR(8) COMMENT 'a, (b)'\n"
                + ") ENGINE=olap TAGS (\n"
                + "  `g` INT\n"
                + ")");
        assertThat(SqlFormatUtils.formatDdl(null)).isNull();
    }
}
