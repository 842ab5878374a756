/*
 * Holds a two-operand expression in public left, op and right fields. toString puts the operator
 * between the operands with single spaces, as in "a + b". Subclasses either fix the operator text
 * or pass it through.
 */
package com.zensadex.tools.calcite.engine.ast.node.expression;

import com.zensadex.tools.calcite.engine.ast.ASTVisitor;
import com.zensadex.tools.calcite.engine.ast.Location;
import com.zensadex.tools.calcite.engine.ast.node.ExpressionNode;
import com.zensadex.tools.calcite.engine.ast.node.Node;
import com.zensadex.tools.calcite.engine.exception.SemanticException;

import java.util.ArrayList;
import java.util.List;

/**
 * Binary expression
 */
public class BinaryOpNode extends ExpressionNode {

    public Node left;
    public Node right;
    public String op;

    /**
     * Package-private, so only classes in this package, such as AndNode, OrNode, OpNode and
     * CompositeNode, can create one.
     */
    BinaryOpNode(Location location, Node left, String op, Node right) {
        super(location);
        this.left = left;
        this.right = right;
        this.op = op;
    }

    @Override
    public String toString() {
        return left + " " + op + " " + right;
    }

    /**
     * Builds a new two-element list on each call, left operand first, so editing the list leaves
     * the node unchanged. A null operand appears as a null entry.
     */
    @Override
    public List<Node> params() {
        List<Node> params = new ArrayList<>();
        params.add(left);
        params.add(right);
        return params;
    }

    @Override
    public <T> T accept(ASTVisitor<T> visitor) throws SemanticException {
        return visitor.visit(this);
    }
}
