/*
 * Represents a named call with an ordered argument list. toString renders it as name(arg1,arg2),
 * with commas and no spaces.
 */
package com.zensadex.tools.calcite.engine.ast.node.expression;

import com.zensadex.tools.calcite.engine.ast.ASTVisitor;
import com.zensadex.tools.calcite.engine.ast.Location;
import com.zensadex.tools.calcite.engine.ast.node.ExpressionNode;
import com.zensadex.tools.calcite.engine.ast.node.Node;
import com.zensadex.tools.calcite.engine.exception.SemanticException;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class CallNode extends ExpressionNode {

    public List<Node> params;
    public String name;

    /**
     * Keeps the caller's list itself, so later changes the caller makes to it show up in this node
     * and in params.
     */
    public CallNode(Location location, String name, List<Node> params) {
        super(location);
        this.name = name;
        this.params = params;
    }

    /**
     * Copies the varargs into a new list. With no arguments the list is empty and toString gives
     * "name()".
     */
    public CallNode(Location location, String name, Node... params) {
        super(location);
        this.name = name;
        this.params = Arrays.stream(params).collect(Collectors.toList());
    }

    @Override
    public String toString() {
        // Each argument's own toString supplies its text, and params must be non-null at this
        // point.
        return name + "(" + params.stream().map(Node::toString).collect(Collectors.joining(",")) + ")";
    }

    @Override
    public List<Node> params() {
        return params;
    }

    @Override
    public <T> T accept(ASTVisitor<T> visitor) throws SemanticException {
        return visitor.visit(this);
    }
}
