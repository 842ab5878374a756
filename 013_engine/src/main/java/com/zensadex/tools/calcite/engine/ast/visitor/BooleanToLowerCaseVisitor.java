/*
 * Rewrites boolean literal text to lower case in place; for example, TRUE becomes true.
 * booleanLiteral2LowerCase runs it from a given node and returns that visit's result.
 */
package com.zensadex.tools.calcite.engine.ast.visitor;

import com.zensadex.tools.calcite.engine.ast.node.Node;
import com.zensadex.tools.calcite.engine.ast.node.literal.BooleanLiteralNode;

public class BooleanToLowerCaseVisitor extends ASTBaseVisitor<Node> {

    public static Node booleanLiteral2LowerCase(Node node) {
        return new BooleanToLowerCaseVisitor().visit(node);
    }

    @Override
    public Node visit(BooleanLiteralNode node) {
        node.value = node.value.toLowerCase();
        return node;
    }
}
