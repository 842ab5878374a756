/*
 * Logical conjunction: a binary node whose operator text is fixed to AND, so toString gives "left
 * AND right".
 */
package com.zensadex.tools.calcite.engine.ast.node.expression;

import com.zensadex.tools.calcite.engine.ast.ASTVisitor;
import com.zensadex.tools.calcite.engine.ast.Location;
import com.zensadex.tools.calcite.engine.ast.node.Node;
import com.zensadex.tools.calcite.engine.exception.SemanticException;

public class AndNode extends BinaryOpNode {
    public AndNode(Location location, Node left, Node right) {
        super(location, left, "AND", right);
    }

    /**
     * Overridden so visitors reach visit(AndNode) rather than visit(BinaryOpNode).
     */
    @Override
    public <T> T accept(ASTVisitor<T> visitor) throws SemanticException {
        return visitor.visit(this);
    }
}
