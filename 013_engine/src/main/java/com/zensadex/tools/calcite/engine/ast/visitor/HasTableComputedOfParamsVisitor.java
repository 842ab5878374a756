/*
 * Checks calls against SqlFunction.TABLE_COMPUTED_FUNCTIONS, comparing names in upper case. The
 * static helpers inspect one or two levels of an expression's params, while the visitor form
 * searches any depth.
 */
package com.zensadex.tools.calcite.engine.ast.visitor;

import com.zensadex.tools.calcite.engine.ast.node.ExpressionNode;
import com.zensadex.tools.calcite.engine.ast.node.Node;
import com.zensadex.tools.calcite.engine.ast.node.expression.CallNode;
import com.zensadex.tools.calcite.engine.exception.SemanticException;
import com.zensadex.tools.calcite.engine.sql.fun.SqlFunction;

public class HasTableComputedOfParamsVisitor extends BooleanExpVisitor {

    public static boolean hasTableComputedOfParams(ExpressionNode node) throws SemanticException {
        // Only direct params are checked, and only by their own call name; a param that is not a
        // CallNode counts as false even if it contains such a call.
        return node.params().stream().anyMatch(o -> {
            if (o instanceof CallNode) {
                return isTableComputedExpression(((CallNode) o).name);
            }
            return false;
        });
    }

    public static boolean hasTableComputedOfParamsDeep(ExpressionNode node) {
        return node.params().stream().anyMatch(o -> {
            if (o instanceof CallNode) {
                // Reaches one level further. For F(G(TC())), the plain check sees only G and
                // answers false, while this one also checks G's params and finds TC. F(G(H(TC())))
                // is still not found.
                return isTableComputedExpression(((CallNode) o).name) || hasTableComputedOfParams((ExpressionNode) o);
            }
            return false;
        });
    }

    public static boolean isTableComputedExpression(String name) {
        return SqlFunction.TABLE_COMPUTED_FUNCTIONS.contains(name.toUpperCase());
    }

    @Override
    public Boolean visit(CallNode node) {
        if (isTableComputedExpression(node.name.toUpperCase())) {
            return true;
        }
        return super.visit(node);
    }
}
