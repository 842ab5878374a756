/*
 * Answers whether an expression yields a boolean. Composite, AND, OR and NOT nodes answer true
 * outright, and so do calls to six named functions. Other compound nodes keep the base walk, so a
 * parenthesised comparison, or an IF or CASE with one in any branch, also answers true. Literals
 * answer false.
 */
package com.zensadex.tools.calcite.engine.ast.visitor;

import com.zensadex.tools.calcite.engine.ast.node.Node;
import com.zensadex.tools.calcite.engine.ast.node.expression.AndNode;
import com.zensadex.tools.calcite.engine.ast.node.expression.CallNode;
import com.zensadex.tools.calcite.engine.ast.node.expression.CompositeNode;
import com.zensadex.tools.calcite.engine.ast.node.expression.NotNode;
import com.zensadex.tools.calcite.engine.ast.node.expression.OrNode;
import com.zensadex.tools.calcite.engine.exception.SemanticException;

import java.util.Arrays;

public class IsBooleanExpressionVisitor extends BooleanExpVisitor {
    public static boolean isBooleanExpression(Node node) {
        return new IsBooleanExpressionVisitor().visit(node);
    }

    @Override
    public Boolean visit(CallNode node) {
        String[] functions = {"CONTAINS", "STARTSWITH", "ENDSWITH", "IFNULL", "ISDATE", "ISNULL"};
        // The name comparison ignores case, like the other visitors. The call's
        // parameters are not examined.
        return Arrays.stream(functions).anyMatch(o -> o.equalsIgnoreCase(node.name));
    }

    @Override
    public Boolean visit(CompositeNode node) throws SemanticException {
        // These four node kinds answer true without visiting their children.
        return true;
    }

    @Override
    public Boolean visit(AndNode node) throws SemanticException {
        return true;
    }

    @Override
    public Boolean visit(OrNode node) throws SemanticException {
        return true;
    }

    @Override
    public Boolean visit(NotNode node) throws SemanticException {
        return true;
    }
}
