/*
 * Base for value-producing nodes; each subclass exposes its children through params for generic
 * tree walks.
 */
package com.zensadex.tools.calcite.engine.ast.node;

import com.zensadex.tools.calcite.engine.ast.ASTVisitor;
import com.zensadex.tools.calcite.engine.ast.Location;
import com.zensadex.tools.calcite.engine.exception.SemanticException;

import java.util.List;

public abstract class ExpressionNode extends StmtNode {
    protected ExpressionNode(Location location) {
        super(location);
    }


    public abstract List<Node> params();

    /**
     * Routes to visit(ExpressionNode); subclasses override accept to reach their own overload.
     */
    @Override
    public <T> T accept(ASTVisitor<T> visitor) throws SemanticException {
        return visitor.visit(this);
    }
}
