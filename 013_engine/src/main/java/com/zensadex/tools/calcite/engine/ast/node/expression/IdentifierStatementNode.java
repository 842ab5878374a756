/*
 * Treats a sequence of nodes as one expression. toString joins their texts with single spaces, so
 * nodes a, b and c print as "a b c". params returns the stored list itself.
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

public class IdentifierStatementNode extends ExpressionNode {

    public List<Node> nodes;

    /**
     * Keeps the caller's list, so later changes to that list show up in the node.
     */
    public IdentifierStatementNode(Location location, List<Node> nodes) {
        super(location);
        this.nodes = nodes;
    }

    /**
     * Copies the varargs into a new list. Called with no nodes, the list is empty and toString
     * returns an empty string.
     */
    public IdentifierStatementNode(Location location, Node... nodes) {
        super(location);
        this.nodes = Arrays.stream(nodes).collect(Collectors.toList());
    }


    @Override
    public String toString() {
        return nodes.stream().map(Node::toString).collect(Collectors.joining(" "));
    }

    @Override
    public List<Node> params() {
        return nodes;
    }

    @Override
    public <T> T accept(ASTVisitor<T> visitor) throws SemanticException {
        return visitor.visit(this);
    }
}
