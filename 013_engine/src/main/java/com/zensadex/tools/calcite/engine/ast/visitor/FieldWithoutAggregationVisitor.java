/*
 * Answers whether a field or hash literal appears outside every aggregation call in a tree; these
 * two leaves answer true, and the other nodes use the base walk.
 */
package com.zensadex.tools.calcite.engine.ast.visitor;

import com.zensadex.tools.calcite.engine.ast.node.Node;
import com.zensadex.tools.calcite.engine.ast.node.expression.CallNode;
import com.zensadex.tools.calcite.engine.ast.node.literal.FieldLiteralNode;
import com.zensadex.tools.calcite.engine.ast.node.literal.HashLiteralNode;
import com.zensadex.tools.calcite.engine.exception.SemanticException;

public class FieldWithoutAggregationVisitor extends BooleanExpVisitor {

    public static boolean hasFieldWithoutAggregation(Node ast) {
        return new FieldWithoutAggregationVisitor().visit(ast);
    }

    @Override
    public Boolean visit(CallNode node) {
        // The aggregation check covers the whole call subtree. CONCAT(x, SUM(y)) contains SUM, so
        // it answers false even though x stands outside the aggregation. A call with no
        // aggregation anywhere inside falls back to searching its params.
        if (IsAggregationExpVisitor.isAggregationExpression(node)) {
            return false;
        }
        return super.visit(node);
    }

    @Override
    public Boolean visit(FieldLiteralNode node) {
        return true;
    }

    @Override
    public Boolean visit(HashLiteralNode node) throws SemanticException {
        return true;
    }
}
