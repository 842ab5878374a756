package com.zensadex.tools.calcite.engine.ast.node;

import com.zensadex.tools.calcite.engine.ast.ASTVisitor;
import com.zensadex.tools.calcite.engine.ast.Location;
import com.zensadex.tools.calcite.engine.exception.SemanticException;

/**
 * Node is an element of the abstract syntax tree
 * Each node body contains the construction and status of itself. (eg: variable name, operators and operands).
 */
public abstract class Node {


    protected Location source;


    /**
     * Package-private, so only classes in this package extend Node directly.
     */
    Node(Location location) {
        this.source = location;
    }


    public Location location() {
        return source;
    }


    @Override
    public abstract String toString();


    /**
     * For example, a ParenNode wrapping x gives "ParenNode:(x)".
     */
    public String dump() {
        String name = getClass().getSimpleName();
        return name + ":" + toString();
    }


    public abstract <T> T accept(ASTVisitor<T> visitor) throws SemanticException;
}
