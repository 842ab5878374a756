/*
 * Binary node that takes any operator text from its caller and otherwise behaves as BinaryOpNode.
 * Overriding accept routes it to visit(CompositeNode) instead of the BinaryOpNode overload.
 */
package com.zensadex.tools.calcite.engine.ast.node.expression;

import com.zensadex.tools.calcite.engine.ast.ASTVisitor;
import com.zensadex.tools.calcite.engine.ast.Location;
import com.zensadex.tools.calcite.engine.ast.node.Node;
import com.zensadex.tools.calcite.engine.exception.SemanticException;

public class CompositeNode extends BinaryOpNode {
    public CompositeNode(Location location, Node left, String op, Node right) {
        super(location, left, op, right);
    }

    @Override
    public <T> T accept(ASTVisitor<T> visitor) throws SemanticException {
        return visitor.visit(this);
    }
}
