/*
 * Walks an expression tree and rewrites it in place. Each method visits a node's children, stores
 * whatever node each child visit returns back into the parent's field or list, and returns the
 * node itself. Leaf literals come back unchanged, so a walk with this class alone leaves the tree
 * as it was. A subclass overrides single methods to return a different node, and the parent's
 * assignment splices that node into the tree. The binary operator types share the BinaryOpNode
 * method, and NOT and unary minus share the UnaryPrefixNode method, so one override there covers
 * each group.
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

import java.util.stream.Collectors;

/**
 * 用于遍历并原地转换AST的NodeVisitor
 */
public class NodeVisitor extends ASTVisitor<Node> {

    @Override
    public Node visit(DateLiteralNode node) {
        // Literals have no children, so returning the same instance leaves the parent's field as
        // it was.
        return node;
    }

    @Override
    public Node visit(StringLiteralNode node) {
        return node;
    }

    @Override
    public Node visit(NumberLiteralNode node) {
        return node;
    }

    @Override
    public Node visit(NullLiteralNode node) {
        return node;
    }

    @Override
    public Node visit(BooleanLiteralNode node) {
        return node;
    }

    @Override
    public Node visit(IdentifierLiteralNode node) throws SemanticException {
        return node;
    }

    @Override
    public Node visit(FieldLiteralNode node) throws SemanticException {
        return node;
    }

    @Override
    public Node visit(HashLiteralNode node) throws SemanticException {
        return node;
    }

    @Override
    public Node visit(ComputedLiteralNode node) throws SemanticException {
        return node;
    }

    @Override
    public Node visit(PreEvaluationLiteralNode node) throws SemanticException {
        return node;
    }

    @Override
    public Node visit(CallNode node) throws SemanticException {
        // The parameter list is rebuilt from the visit results, in the same order, so a subclass
        // may swap any argument. The old list is replaced by a new one, not edited.
        node.params = node.params.stream().map(this::visit).collect(Collectors.toList());
        return node;
    }

    @Override
    public Node visit(IfNode node) throws SemanticException {
        // The IF node is returned as it is, and its condition and branches are not visited here.
        // ToIrASTVisitor overrides this to turn it into a CASE.
        return node;
    }

    @Override
    public Node visit(ElseIfNode node) {
        node.cond = visit(node.cond);
        // The result is cast back to ThenNode, so visiting a ThenNode must return a ThenNode or
        // this throws ClassCastException.
        node.then = (ThenNode) visit(node.then);
        return node;
    }

    @Override
    public Node visit(ElseNode node) throws SemanticException {
        node.stat = visit(node.stat);
        return node;
    }

    @Override
    public Node visit(CaseNode node) throws SemanticException {
        node.cond = visit(node.cond);
        // THEN branches are visited before WHEN branches. Each result is cast back, so overrides
        // must keep returning ThenNode and WhenNode for them.
        node.thenList = node.thenList.stream().map(this::visit).map(o -> (ThenNode) o).collect(Collectors.toList());
        node.whenList = node.whenList.stream().map(this::visit).map(o -> (WhenNode) o).collect(Collectors.toList());
        // An absent ELSE stays null, and only an existing one is visited.
        if (node.elseExpr != null) node.elseExpr = (ElseNode) visit(node.elseExpr);
        return node;
    }

    @Override
    public Node visit(WhenNode node) throws SemanticException {
        node.stat = visit(node.stat);
        return node;
    }

    @Override
    public Node visit(ThenNode node) throws SemanticException {
        node.stat = visit(node.stat);
        return node;
    }

    @Override
    public Node visit(IdentifierStatementNode node) throws SemanticException {
        // Each part is visited and the list is replaced by the results, in the same order.
        node.nodes = node.nodes.stream().map(this::visit).collect(Collectors.toList());
        return node;
    }

    @Override
    public Node visit(ExpressionNode node) throws SemanticException {
        // The generic expression node is returned as it is, with nothing under it visited.
        return node;
    }

    @Override
    public Node visit(OpNode node) throws SemanticException {
        // The cast picks the BinaryOpNode overload at compile time. An override of
        // visit(BinaryOpNode) therefore also handles OpNode, CompositeNode, AndNode and OrNode.
        return visit((BinaryOpNode) node);
    }

    @Override
    public Node visit(CompositeNode node) throws SemanticException {
        return visit((BinaryOpNode) node);
    }

    @Override
    public Node visit(AndNode node) throws SemanticException {
        return visit((BinaryOpNode) node);
    }

    @Override
    public Node visit(OrNode node) throws SemanticException {
        return visit((BinaryOpNode) node);
    }

    @Override
    public Node visit(NotNode node) throws SemanticException {
        // NOT goes to the UnaryPrefixNode method in the same way, shared with unary minus.
        return visit((UnaryPrefixNode) node);
    }

    @Override
    public Node visit(ParenNode node) throws SemanticException {
        // The parenthesis node stays in the tree, and only its inner expression is visited and
        // replaced.
        node.node = visit(node.node);
        return node;
    }

    @Override
    public Node visit(UnaryMinusNode node) throws SemanticException {
        return visit((UnaryPrefixNode) node);
    }

    @Override
    public Node visit(BinaryOpNode node) throws SemanticException {
        // Left is visited before right, and both results are written back into this node.
        node.left = visit(node.left);
        node.right = visit(node.right);
        return node;
    }

    @Override
    public Node visit(UnaryPrefixNode node) throws SemanticException {
        node.node = visit(node.node);
        return node;
    }
}
