/*
 * Checks SqlPageUtils by running paged SQL against an in-memory H2 database for the LIMIT, FETCH
 * NEXT and FETCH FIRST forms, by comparing exact SQL text for PostgreSQL, older Oracle, SQL Server
 * and a null page size, and by checking identifier quoting per database.
 */
package com.zensadex.jdbc.plugin.common.utils;

import com.zensadex.jdbc.plugin.common.enums.DbTypeEnum;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;

class SqlPageUtilsTest {

    @Test
    void pagedSqlReturnsTheRequestedPageOnARealDatabase() throws Exception {
        try (Connection connection = DriverManager.getConnection("jdbc:h2:mem:core001_page");
             Statement statement = connection.createStatement()) {
            statement.execute("CREATE TABLE N (V INT)");
            statement.execute("INSERT INTO N SELECT X FROM SYSTEM_RANGE(1, 10)");
            // The trailing space, semicolon and newline must be stripped, or the appended paging
            // clause would come after the semicolon.
            String sql = "SELECT V FROM N ORDER BY V ;\n";
            // LIMIT ... OFFSET (MySQL, PostgreSQL and most others), OFFSET ... FETCH NEXT (Oracle 12+),
            // OFFSET ... FETCH FIRST (DB2): page 2 of 4 rows is 5..8 for each.
            for (DbTypeEnum dbType : List.of(DbTypeEnum.MYSQL, DbTypeEnum.ORACLE, DbTypeEnum.IBMDB2)) {
                // Page 2 of size 4 gives offset (2-1)*4 = 4; the banner parses as major version
                // 19, so ORACLE takes the FETCH NEXT form, while the other types ignore the
                // version.
                String pageSql = SqlPageUtils.getPageSql(dbType, sql, 2, 4, null, "Oracle Database 19c Release 19.0.0.0.0");
                List<Integer> values = new ArrayList<>();
                try (ResultSet rs = statement.executeQuery(pageSql)) {
                    while (rs.next()) {
                        values.add(rs.getInt(1));
                    }
                }
                // as(pageSql) names the generated SQL in any failure message.
                assertThat(values).as(pageSql).containsExactly(5, 6, 7, 8);
            }
        }
    }

    @Test
    void pagingRulesPerDatabase() {
        assertThat(SqlPageUtils.getPageSql(DbTypeEnum.POSTGRESQL, "SELECT a FROM t;", 1, 20, null, null))
                .isEqualTo("SELECT a FROM t LIMIT 20 OFFSET 0");
        // Page 3 of 10 gives offset 20 and upper bound 20+10 = 30; the order column is appended
        // inside the inner query.
        assertThat(SqlPageUtils.getPageSql(DbTypeEnum.ORACLE, "SELECT a FROM t", 3, 10, "a",
                "Oracle Database 11g Enterprise Edition Release 11.2.0.4.0 - 64bit Production"))
                .isEqualTo("SELECT * FROM (SELECT TMP_PAGE.*, ROWNUM ROW_ID FROM (SELECT a FROM t ORDER BY a) TMP_PAGE"
                        + " WHERE ROWNUM <= 30) WHERE ROW_ID > 20");
        // SQL Server needs an ORDER BY before OFFSET; an existing outer one is kept, one inside a subquery is not enough.
        assertThat(SqlPageUtils.getPageSql(DbTypeEnum.SQLSERVER, "SELECT a FROM t ORDER BY a", 1, 5, null, null))
                .isEqualTo("SELECT a FROM t ORDER BY a OFFSET 0 ROWS FETCH NEXT 5 ROWS ONLY");
        // The parentheses of COUNT(a) balance, so this ORDER BY still counts as outer and none is
        // added.
        assertThat(SqlPageUtils.getPageSql(DbTypeEnum.SQLSERVER, "SELECT a FROM t GROUP BY a ORDER BY COUNT(a)", 1, 5, null, null))
                .isEqualTo("SELECT a FROM t GROUP BY a ORDER BY COUNT(a) OFFSET 0 ROWS FETCH NEXT 5 ROWS ONLY");
        // After this ORDER BY the closing parenthesis takes the depth below zero, so it belongs to
        // the subquery and (SELECT NULL) is appended.
        assertThat(SqlPageUtils.getPageSql(DbTypeEnum.SQLSERVER, "SELECT * FROM (SELECT TOP 9 a FROM t ORDER BY a) x", 1, 5, null, null))
                .endsWith(") x ORDER BY (SELECT NULL) OFFSET 0 ROWS FETCH NEXT 5 ROWS ONLY");
        assertThat(SqlPageUtils.getPageSql(DbTypeEnum.MYSQL, "SELECT a FROM t", 1, null, null, null)).isEqualTo("SELECT a FROM t");
    }

    @Test
    void renameQuotesWithTheDatabaseIdentifierQuote() {
        assertThat(SqlPageUtils.rename(DbTypeEnum.DORIS, "work`1")).isEqualTo("`work``1`");
        assertThat(SqlPageUtils.rename(DbTypeEnum.SQLSERVER, "work]1")).isEqualTo("[work]]1]");
        assertThat(SqlPageUtils.rename(DbTypeEnum.POSTGRESQL, "Work\"1")).isEqualTo("\"Work\"\"1\"");
        assertThat(SqlPageUtils.rename(DbTypeEnum.ORACLE, "Work")).isEqualTo("\"Work\"");
    }
}
