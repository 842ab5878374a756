/*
 * Logical disjunction: operator text fixed to OR, so toString gives "left OR right". Overriding
 * accept routes visitors to visit(OrNode) instead of visit(BinaryOpNode).
 */
package com.zensadex.tools.calcite.engine.ast.node.expression;

import com.zensadex.tools.calcite.engine.ast.ASTVisitor;
import com.zensadex.tools.calcite.engine.ast.Location;
import com.zensadex.tools.calcite.engine.ast.node.Node;
import com.zensadex.tools.calcite.engine.exception.SemanticException;

public class OrNode extends BinaryOpNode {
    public OrNode(Location location, Node left, Node right) {
        super(location, left, "OR", right);
    }

    @Override
    public <T> T accept(ASTVisitor<T> visitor) throws SemanticException {
        return visitor.visit(this);
    }
}
