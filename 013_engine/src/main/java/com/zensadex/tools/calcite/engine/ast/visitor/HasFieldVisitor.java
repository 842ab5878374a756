/*
 * Answers whether a field, hash or computed literal occurs anywhere in a tree. Those three leaves
 * answer true, every other leaf answers false, and compound nodes pass the search down.
 */
package com.zensadex.tools.calcite.engine.ast.visitor;

import com.zensadex.tools.calcite.engine.ast.node.Node;
import com.zensadex.tools.calcite.engine.ast.node.literal.ComputedLiteralNode;
import com.zensadex.tools.calcite.engine.ast.node.literal.FieldLiteralNode;
import com.zensadex.tools.calcite.engine.ast.node.literal.HashLiteralNode;
import com.zensadex.tools.calcite.engine.exception.SemanticException;

public class HasFieldVisitor extends BooleanExpVisitor {

    public static boolean existField(Node node) {
        return node.accept(new HasFieldVisitor());
    }

    public static boolean isFieldLiteral(Node node) {
        // Checks only the node itself, with no traversal, and counts neither hash nor computed
        // literals.
        return node instanceof FieldLiteralNode;
    }

    @Override
    public Boolean visit(FieldLiteralNode node) {
        return true;
    }

    @Override
    public Boolean visit(HashLiteralNode node) throws SemanticException {
        return true;

    }

    @Override
    public Boolean visit(ComputedLiteralNode node) throws SemanticException {
        return true;
    }

}
