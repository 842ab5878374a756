/*
 * Answers whether any call in a tree, at any depth, names a function in
 * SqlFunction.TABLE_COMPUTED_FUNCTIONS, comparing names in upper case.
 */
package com.zensadex.tools.calcite.engine.ast.visitor;

import com.zensadex.tools.calcite.engine.ast.node.Node;
import com.zensadex.tools.calcite.engine.ast.node.expression.CallNode;
import com.zensadex.tools.calcite.engine.sql.fun.SqlFunction;

public class HasTableComputedExpVisitor extends BooleanExpVisitor {

    public static boolean hasTableComputedExpression(Node node) {
        return new HasTableComputedExpVisitor().visit(node);
    }

    public static boolean isTableComputedExpression(CallNode node) {
        return SqlFunction.TABLE_COMPUTED_FUNCTIONS.contains(node.name.toUpperCase());
    }

    @Override
    public Boolean visit(CallNode node) {
        // A matching call answers true at once; any other call searches its params for a nested
        // match.
        if (isTableComputedExpression(node)) {
            return true;
        }
        return super.visit(node);
    }
}
