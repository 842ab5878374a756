/*
 * Single-operand expression with its operator text and operand in public fields. toString
 * separates the two with one space, as in "NOT x". params returns a new list holding only the
 * operand.
 */
package com.zensadex.tools.calcite.engine.ast.node.expression;

import com.zensadex.tools.calcite.engine.ast.ASTVisitor;
import com.zensadex.tools.calcite.engine.ast.Location;
import com.zensadex.tools.calcite.engine.ast.node.ExpressionNode;
import com.zensadex.tools.calcite.engine.ast.node.Node;
import com.zensadex.tools.calcite.engine.exception.SemanticException;

import java.util.ArrayList;
import java.util.List;

public class UnaryPrefixNode extends ExpressionNode {

    public String op;
    public Node node;

    public UnaryPrefixNode(Location location, String op, Node node) {
        super(location);
        this.op = op;
        this.node = node;
    }

    @Override
    public String toString() {
        return op + " " + node;
    }

    @Override
    public List<Node> params() {
        List<Node> params = new ArrayList<>();
        params.add(node);
        return params;
    }

    /**
     * Subclasses override this method to reach their own visitor overloads instead of
     * visit(UnaryPrefixNode).
     */
    @Override
    public <T> T accept(ASTVisitor<T> visitor) throws SemanticException {
        return visitor.visit(this);
    }
}
