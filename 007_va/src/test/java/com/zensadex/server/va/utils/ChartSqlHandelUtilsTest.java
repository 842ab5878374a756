package com.zensadex.server.va.utils;

import com.zensadex.jdbc.plugin.common.enums.DbTypeEnum;
import com.zensadex.server.va.dto.visactor.ChartColumnDTO;

import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The SELECT * of a table, histogram or box plot chart's SQL, as ChartGenSqlService rewrites it.
 */
class ChartSqlHandelUtilsTest {

    @Test
    void selectStarNamesEachColumnUnderItsAlias() {
        List<ChartColumnDTO> columns = List.of(new ChartColumnDTO().setColumnName("region").setAlias("area"));
        assertEquals("SELECT `region` AS `area` FROM `sales`",
                ChartSqlHandelUtils.replaceSelectStar("select * FROM `sales`", columns, DbTypeEnum.MYSQL));
    }
}
