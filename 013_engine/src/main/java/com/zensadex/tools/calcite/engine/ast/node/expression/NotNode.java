/*
 * Logical negation as a prefix node with operator text fixed to NOT, printed as "NOT x";
 * overriding accept sends it to visit(NotNode).
 */
package com.zensadex.tools.calcite.engine.ast.node.expression;

import com.zensadex.tools.calcite.engine.ast.ASTVisitor;
import com.zensadex.tools.calcite.engine.ast.Location;
import com.zensadex.tools.calcite.engine.ast.node.Node;
import com.zensadex.tools.calcite.engine.exception.SemanticException;

public class NotNode extends UnaryPrefixNode{
    public NotNode(Location location, Node node) {
        super(location, "NOT", node);
    }

    @Override
    public <T> T accept(ASTVisitor<T> visitor) throws SemanticException {
        return visitor.visit(this);
    }
}
