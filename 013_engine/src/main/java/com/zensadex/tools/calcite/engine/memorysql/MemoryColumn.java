package com.zensadex.tools.calcite.engine.memorysql;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A column of a MemoryTable: its name and the SQL type used when no first-row value gives one.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class MemoryColumn {
    private String name;
    private String type;
}
