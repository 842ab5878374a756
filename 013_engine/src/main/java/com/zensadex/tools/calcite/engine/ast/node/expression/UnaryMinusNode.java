/*
 * Arithmetic negation as a prefix node with operator "-". toString is overridden to drop the space
 * its parent would insert, so operand 5 prints as "-5", not "- 5".
 */
package com.zensadex.tools.calcite.engine.ast.node.expression;

import com.zensadex.tools.calcite.engine.ast.ASTVisitor;
import com.zensadex.tools.calcite.engine.ast.Location;
import com.zensadex.tools.calcite.engine.ast.node.Node;
import com.zensadex.tools.calcite.engine.exception.SemanticException;

public class UnaryMinusNode extends UnaryPrefixNode {


    public UnaryMinusNode(Location location, Node stat) {
        super(location, "-", stat);
    }


    public String toString() {
        return "-" + node;
    }

    @Override
    public <T> T accept(ASTVisitor<T> visitor) throws SemanticException {
        return visitor.visit(this);
    }
}
