package com.zensadex.tools.calcite.engine.ast.node;

import com.zensadex.tools.calcite.engine.ast.Location;

/**
 * Base of the literal nodes: a leaf holding its text as value. toString prints the value; date,
 * field and string literals print their delimiters around it.
 */
public abstract class LiteralNode extends Node {

    public String value;

    protected LiteralNode(Location location, String value) {
        super(location);
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
