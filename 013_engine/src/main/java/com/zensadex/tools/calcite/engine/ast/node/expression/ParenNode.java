/*
 * Wraps one inner node to keep explicit grouping. toString puts the inner text in parentheses, and
 * params returns a new one-element list holding that node.
 */
package com.zensadex.tools.calcite.engine.ast.node.expression;

import com.zensadex.tools.calcite.engine.ast.ASTVisitor;
import com.zensadex.tools.calcite.engine.ast.Location;
import com.zensadex.tools.calcite.engine.ast.node.ExpressionNode;
import com.zensadex.tools.calcite.engine.ast.node.Node;
import com.zensadex.tools.calcite.engine.exception.SemanticException;

import java.util.ArrayList;
import java.util.List;

public class ParenNode extends ExpressionNode {


    public Node node;

    public ParenNode(Location location, Node node) {
        super(location);
        this.node = node;
    }
    /**
     * Borrows the inner node's location, so node must be non-null; the other constructor takes the
     * location explicitly.
     */
    public ParenNode(Node node){
        super(node.location());
        this.node = node;
    }

    @Override
    public  String toString() {
        return "(" + node + ")";
    }

    @Override
    public List<Node> params() {
        List<Node> params = new ArrayList<Node>();
        params.add(node);
        return params;
    }

    @Override
    public <T> T accept(ASTVisitor<T> visitor) throws SemanticException {
        return visitor.visit(this);
    }
}
