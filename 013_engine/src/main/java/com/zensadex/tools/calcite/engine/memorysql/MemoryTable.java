package com.zensadex.tools.calcite.engine.memorysql;

import java.util.List;

import lombok.Data;

/**
 * Shape of a table loaded into the in-memory database. The values of firstRow, one per column,
 * decide the column types.
 */
@Data
public class MemoryTable {
    private String name;
    private List<MemoryColumn> columns;
    private List<Object> firstRow;
}
