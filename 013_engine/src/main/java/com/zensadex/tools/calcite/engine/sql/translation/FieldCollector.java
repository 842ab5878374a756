package com.zensadex.tools.calcite.engine.sql.translation;

import java.util.ArrayList;
import java.util.List;

/**
 * Parts of an expression that a Translator collected, in the order they were found. Each one is
 * selected under its alias.
 */
public class FieldCollector {
    private final SupportDatabase database;
    private final List<FieldCollectInfo> values = new ArrayList<>();

    public FieldCollector(SupportDatabase database) {
        this.database = database;
    }

    public void add(FieldCollectInfo info) {
        values.add(info);
    }

    public List<FieldCollectInfo> getValues() {
        return values;
    }
}
