package com.zensadex.tools.sqlparser.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zensadex.tools.sqlparser.exception.SqlParseException;
import com.zensadex.tools.sqlparser.model.DslFieldInfo;
import com.zensadex.tools.sqlparser.model.DslParseResult;
import com.zensadex.tools.sqlparser.model.DslTableInfo;
import com.zensadex.tools.sqlparser.service.SqlParser;

import java.util.List;

import net.sf.jsqlparser.JSQLParserException;

import org.junit.jupiter.api.Test;

class JSqlParserImplTest {

    private final SqlParser parser = JSqlParserImpl.getInstance();

    @Test
    void parseDslReadsFieldsAndTablesOfAJoinWithASubSelect() throws SqlParseException {
        DslParseResult result = parser.parseDsl("SELECT u.`name` AS `n`, o.amount, COUNT(*) AS cnt "
                + "FROM users u JOIN (SELECT id, amount FROM orders) o ON u.id = o.id");

        assertTrue(result.isSuccess());
        List<DslFieldInfo> fields = result.getFields();
        assertEquals(List.of("name", "amount", "COUNT(*)"), fields.stream().map(DslFieldInfo::getName).toList());
        assertEquals(List.of("n", "amount", "cnt"), fields.stream().map(DslFieldInfo::getAlias).toList());
        assertEquals(List.of("COLUMN", "COLUMN", "FUNCTION"), fields.stream().map(DslFieldInfo::getType).toList());

        List<DslTableInfo> tables = result.getTables();
        assertEquals(new DslTableInfo("users", "u"), tables.get(0));
        assertEquals(new DslTableInfo("o", "o"), tables.get(1));
        // columns are credited to their table through the qualifier, here the aliases u and o
        assertEquals(List.of("n"), tables.get(0).getColumns().stream().map(DslFieldInfo::getAlias).toList());
        assertEquals(List.of("amount"), tables.get(1).getColumns().stream().map(DslFieldInfo::getAlias).toList());
    }

    @Test
    void badSqlIsReportedAsTheContractSays() throws SqlParseException {
        String bad = "SELECT a FROM WHERE";

        DslParseResult failed = parser.parseDsl(bad, false);
        assertFalse(failed.isSuccess());
        assertFalse(failed.getErrorMsg().isEmpty());
        DslParseResult ignored = parser.parseDsl(bad, true);
        assertTrue(ignored.isSuccess());
        assertTrue(ignored.getFields().isEmpty());

        assertThrows(SqlParseException.class, () -> parser.parseDsl("DELETE FROM users"));
        SqlParseException e = assertThrows(SqlParseException.class, () -> parser.parse(bad));
        assertInstanceOf(JSQLParserException.class, e.getCause());
        assertThrows(SqlParseException.class, () -> parser.isValidSql(bad));
    }
}
