/*
 * Answers yes/no questions about an expression tree by walking it. Every literal answers false.
 * Every compound node answers true when any child does, so a subclass only overrides the leaf or
 * call it looks for and inherits the walk. Binary nodes combine with a short-circuit ||. IF and
 * CASE nodes visit every branch before combining. A SemanticException inside a call's params is
 * printed and counted as false rather than passed on.
 */
package com.zensadex.tools.calcite.engine.ast.visitor;

import com.zensadex.tools.calcite.engine.ast.ASTVisitor;
import com.zensadex.tools.calcite.engine.ast.node.ExpressionNode;
import com.zensadex.tools.calcite.engine.ast.node.Node;
import com.zensadex.tools.calcite.engine.ast.node.expression.AndNode;
import com.zensadex.tools.calcite.engine.ast.node.expression.BinaryOpNode;
import com.zensadex.tools.calcite.engine.ast.node.expression.CallNode;
import com.zensadex.tools.calcite.engine.ast.node.expression.CaseNode;
import com.zensadex.tools.calcite.engine.ast.node.expression.CompositeNode;
import com.zensadex.tools.calcite.engine.ast.node.expression.IdentifierStatementNode;
import com.zensadex.tools.calcite.engine.ast.node.expression.IfNode;
import com.zensadex.tools.calcite.engine.ast.node.expression.NotNode;
import com.zensadex.tools.calcite.engine.ast.node.expression.OpNode;
import com.zensadex.tools.calcite.engine.ast.node.expression.OrNode;
import com.zensadex.tools.calcite.engine.ast.node.expression.ParenNode;
import com.zensadex.tools.calcite.engine.ast.node.expression.UnaryMinusNode;
import com.zensadex.tools.calcite.engine.ast.node.expression.UnaryPrefixNode;
import com.zensadex.tools.calcite.engine.ast.node.literal.BooleanLiteralNode;
import com.zensadex.tools.calcite.engine.ast.node.literal.ComputedLiteralNode;
import com.zensadex.tools.calcite.engine.ast.node.literal.DateLiteralNode;
import com.zensadex.tools.calcite.engine.ast.node.literal.FieldLiteralNode;
import com.zensadex.tools.calcite.engine.ast.node.literal.HashLiteralNode;
import com.zensadex.tools.calcite.engine.ast.node.literal.IdentifierLiteralNode;
import com.zensadex.tools.calcite.engine.ast.node.literal.NullLiteralNode;
import com.zensadex.tools.calcite.engine.ast.node.literal.NumberLiteralNode;
import com.zensadex.tools.calcite.engine.ast.node.literal.PreEvaluationLiteralNode;
import com.zensadex.tools.calcite.engine.ast.node.literal.StringLiteralNode;
import com.zensadex.tools.calcite.engine.ast.node.stmt.ElseIfNode;
import com.zensadex.tools.calcite.engine.ast.node.stmt.ElseNode;
import com.zensadex.tools.calcite.engine.ast.node.stmt.ThenNode;
import com.zensadex.tools.calcite.engine.ast.node.stmt.WhenNode;
import com.zensadex.tools.calcite.engine.exception.SemanticException;

import java.util.ArrayList;
import java.util.List;

public class BooleanExpVisitor extends ASTVisitor<Boolean> {

    /**
     * Each literal kind below answers false, so a subclass that searches for one leaf kind
     * overrides only that visit, and all other leaves stay neutral in the OR-combination done by
     * the compound nodes.
     */
    @Override
    public Boolean visit(DateLiteralNode node) {
        return false;
    }

    @Override
    public Boolean visit(StringLiteralNode node) {
        return false;
    }

    @Override
    public Boolean visit(NumberLiteralNode node) {
        return false;
    }

    @Override
    public Boolean visit(NullLiteralNode node) {
        return false;
    }

    @Override
    public Boolean visit(BooleanLiteralNode node) {
        return false;
    }

    @Override
    public Boolean visit(IdentifierLiteralNode node) {
        return false;
    }

    @Override
    public Boolean visit(FieldLiteralNode node) {
        return false;
    }

    @Override
    public Boolean visit(HashLiteralNode node) throws SemanticException {
        return false;
    }

    @Override
    public Boolean visit(ComputedLiteralNode node) throws SemanticException {
        return false;
    }

    @Override
    public Boolean visit(PreEvaluationLiteralNode node) throws SemanticException {
        return false;
    }

    @Override
    public Boolean visit(CallNode node) {
        // The call's own name is ignored here; only its params are searched. anyMatch stops at the
        // first param that answers true.
        List<Node> params = node.params;
        return params.stream().anyMatch(o -> {
            try {
                return visit(o);
            } catch (SemanticException e) {
                e.printStackTrace();
            }
            return false;
        });
    }

    @Override
    public Boolean visit(IfNode node) throws SemanticException {
        // Results are gathered into a list first and combined afterwards, so every condition and
        // branch is visited even after one has already answered true.
        List<Boolean> list = new ArrayList<>();
        list.add(visit(node.cond));
        list.add(visit(node.then));
        for (Node elseIfNode : node.elseifList) {
            // Else-if entries are unpacked here and their cond and then are visited directly, so
            // the ElseIfNode visit below is not reached this way. The cast requires every entry of
            // elseifList to be an ElseIfNode, or it throws ClassCastException.
            ElseIfNode e = (ElseIfNode) elseIfNode;
            list.add(visit(e.cond));
            list.add(visit(e.then));
        }
        // The else branch is optional; a null elseNode adds nothing, so an IF without ELSE is
        // judged on its conditions and then-branches only.
        if (node.elseNode != null) list.add(visit(node.elseNode));
        return list.stream().anyMatch(o -> o);
    }

    @Override
    public Boolean visit(ElseIfNode node) {
        return false;
    }

    @Override
    public Boolean visit(ElseNode node) throws SemanticException {
        return visit(node.stat);
    }

    @Override
    public Boolean visit(CaseNode node) throws SemanticException {
        List<Boolean> list = new ArrayList<>();
        // A searched CASE has no leading cond, so a null cond is skipped. All WHENs are added
        // before all THENs, but the list is only OR-combined, so that order does not change the
        // answer.
        if (node.cond != null) list.add(visit(node.cond));
        for (Node when : node.whenList) {
            list.add(visit(when));
        }
        for (Node then : node.thenList) {
            list.add(visit(then));
        }
        if (node.elseExpr != null) list.add(visit(node.elseExpr));
        return list.stream().anyMatch(o -> o);
    }

    @Override
    public Boolean visit(WhenNode node) throws SemanticException {
        return visit(node.stat);
    }

    @Override
    public Boolean visit(ThenNode node) throws SemanticException {
        return visit(node.stat);
    }

    @Override
    public Boolean visit(IdentifierStatementNode node) {
        return node.nodes.stream().anyMatch(this::visit);
    }

    @Override
    public Boolean visit(ExpressionNode node) throws SemanticException {
        return false;
    }

    @Override
    public Boolean visit(OpNode node) throws SemanticException {
        // Short-circuit: under HasFieldVisitor, an operation whose left side is a field answers
        // true from the left alone and the right side is never visited.
        return visit(node.left) || visit(node.right);
    }

    @Override
    public Boolean visit(CompositeNode node) throws SemanticException {
        return visit(node.left) || visit(node.right);
    }

    @Override
    public Boolean visit(AndNode node) throws SemanticException {
        return visit(node.left) || visit(node.right);
    }

    @Override
    public Boolean visit(OrNode node) throws SemanticException {
        return visit(node.left) || visit(node.right);
    }

    @Override
    public Boolean visit(NotNode node) throws SemanticException {
        // NOT does not invert the child's answer, because the answer is about what the subtree
        // contains, not its truth value.
        return visit(node.node);
    }

    @Override
    public Boolean visit(ParenNode node) throws SemanticException {
        return visit(node.node);
    }

    @Override
    public Boolean visit(UnaryMinusNode node) throws SemanticException {
        return visit(node.node);
    }

    @Override
    public Boolean visit(BinaryOpNode node) throws SemanticException {
        return visit(node.left) || visit(node.right);
    }

    @Override
    public Boolean visit(UnaryPrefixNode node) throws SemanticException {
        return visit(node.node);
    }
}
