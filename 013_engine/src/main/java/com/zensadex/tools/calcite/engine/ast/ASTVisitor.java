/*
 * Defines a visitor over the expression tree that computes one value of type T per node. Each
 * node's accept passes itself to the overload that matches its own declared class. visit(Node)
 * makes the same choice at run time, through an instanceof chain, for callers that hold only a
 * Node. Most overloads may raise SemanticException, which passes out of accept and visit(Node)
 * unchanged. Adding a node kind needs three things: an abstract overload here, an accept override
 * in the node, and a branch in visit(Node) placed ahead of every superclass test.
 */
package com.zensadex.tools.calcite.engine.ast;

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

/**
 * The base class declares no fields, so any state a pass needs lives in its subclass.
 */
public abstract class ASTVisitor<T> {
    /**
     * The overloads for date, string, number, null and boolean literals declare no checked
     * exception, so implementations of these five cannot throw SemanticException.
     */
    public abstract T visit(DateLiteralNode dateLiteralNode);

    public abstract T visit(StringLiteralNode stringLiteralNode);

    public abstract T visit(NumberLiteralNode numberLiteralNode);

    public abstract T visit(NullLiteralNode nullLiteralNode);

    public abstract T visit(BooleanLiteralNode booleanLiteralNode);

    public abstract T visit(IdentifierLiteralNode identifierLiteralNode) throws SemanticException;

    public abstract T visit(FieldLiteralNode fieldLiteralNode) throws SemanticException;

    public abstract T visit(HashLiteralNode hashLiteralNode) throws SemanticException;

    public abstract T visit(ComputedLiteralNode computedLiteralNode) throws SemanticException;

    public abstract T visit(PreEvaluationLiteralNode preEvaluationLiteralNode) throws SemanticException;

    public abstract T visit(CallNode callNode) throws SemanticException;

    public abstract T visit(IfNode ifNode) throws SemanticException;

    /**
     * Unlike the other statement overloads, this one declares no SemanticException, so an
     * implementation must handle or wrap any checked failure itself.
     */
    public abstract T visit(ElseIfNode elseIfNode);

    public abstract T visit(ElseNode elseNode) throws SemanticException;

    public abstract T visit(CaseNode caseNode) throws SemanticException;

    public abstract T visit(WhenNode whenNode) throws SemanticException;

    public abstract T visit(ThenNode thenNode) throws SemanticException;

    public abstract T visit(IdentifierStatementNode identifierStatementNode) throws SemanticException;

    /**
     * ExpressionNode.accept reaches this overload for subclasses that do not override accept.
     * visit(Node) also falls back to it for any ExpressionNode that no earlier test matched.
     */
    public abstract T visit(ExpressionNode expressionNode) throws SemanticException;

    public abstract T visit(OpNode opNode) throws SemanticException;

    public abstract T visit(CompositeNode compositeNode) throws SemanticException;

    public abstract T visit(AndNode andNode) throws SemanticException;

    public abstract T visit(OrNode orNode) throws SemanticException;

    public abstract T visit(NotNode notNode) throws SemanticException;

    public abstract T visit(ParenNode parenNode) throws SemanticException;

    public abstract T visit(UnaryMinusNode unaryMinusNode) throws SemanticException;

    /**
     * AndNode, OrNode, OpNode and CompositeNode do not arrive here. Each overrides accept with its
     * own type and is tested before BinaryOpNode in visit(Node).
     */
    public abstract T visit(BinaryOpNode binaryOpNode) throws SemanticException;

    /**
     * NotNode and UnaryMinusNode also bypass this overload, through their own accept and their
     * earlier branches in visit(Node).
     */
    public abstract T visit(UnaryPrefixNode unaryPrefixNode) throws SemanticException;

    /**
     * Dispatch for callers holding a plain Node: the first instanceof test that matches decides
     * the overload, so the order of the tests is part of the behaviour. No cast can fail, because
     * each one follows its own instanceof check.
     */
    public T visit(Node node) throws SemanticException {
        if (node instanceof DateLiteralNode) {
            return visit((DateLiteralNode) node);
        }
        if (node instanceof BooleanLiteralNode) {
            return visit((BooleanLiteralNode) node);
        }
        if (node instanceof NullLiteralNode) {
            return visit((NullLiteralNode) node);
        }
        if (node instanceof NumberLiteralNode) {
            return visit((NumberLiteralNode) node);
        }
        if (node instanceof IdentifierLiteralNode) {
            return visit((IdentifierLiteralNode) node);
        }
        if (node instanceof FieldLiteralNode) {
            return visit((FieldLiteralNode) node);
        }
        if (node instanceof HashLiteralNode) {
            return visit((HashLiteralNode) node);
        }
        if (node instanceof ComputedLiteralNode) {
            return visit((ComputedLiteralNode) node);
        }
        if (node instanceof StringLiteralNode) {
            return visit((StringLiteralNode) node);
        }
        if (node instanceof PreEvaluationLiteralNode) {
            return visit((PreEvaluationLiteralNode) node);
        }
        if (node instanceof IfNode) {
            return visit((IfNode) node);
        }
        if (node instanceof CallNode) {
            return visit((CallNode) node);
        }
        if (node instanceof CaseNode) {
            return visit((CaseNode) node);
        }
        if (node instanceof ElseIfNode) {
            return visit((ElseIfNode) node);
        }
        if (node instanceof ElseNode) {
            return visit((ElseNode) node);
        }
        if (node instanceof WhenNode) {
            return visit((WhenNode) node);
        }
        if (node instanceof ThenNode) {
            return visit((ThenNode) node);
        }
        if (node instanceof IdentifierStatementNode) {
            return visit((IdentifierStatementNode) node);
        }
        // OpNode, CompositeNode, AndNode and OrNode all extend BinaryOpNode, so their tests must
        // stay above the BinaryOpNode test. Moved below it, an AndNode would be sent to
        // visit(BinaryOpNode).
        if (node instanceof OpNode) {
            return visit((OpNode) node);
        }
        if (node instanceof CompositeNode) {
            return visit((CompositeNode) node);
        }
        if (node instanceof AndNode) {
            return visit((AndNode) node);
        }
        if (node instanceof OrNode) {
            return visit((OrNode) node);
        }
        // NotNode and UnaryMinusNode extend UnaryPrefixNode, so for the same reason their tests
        // must come before the UnaryPrefixNode branch.
        if (node instanceof NotNode) {
            return visit((NotNode) node);
        }
        if (node instanceof ParenNode) {
            return visit((ParenNode) node);
        }
        if (node instanceof UnaryMinusNode) {
            return visit((UnaryMinusNode) node);
        }
        if (node instanceof BinaryOpNode) {
            return visit((BinaryOpNode) node);
        }
        if (node instanceof UnaryPrefixNode) {
            return visit((UnaryPrefixNode) node);
        }
        // Each expression class shown here extends ExpressionNode, so this catch-all has to stay
        // last among the expression tests. Placed earlier, it would capture CallNode, IfNode,
        // CaseNode and every operator node.
        if (node instanceof ExpressionNode) {
            return visit((ExpressionNode) node);
        }
        // A Node of none of the listed kinds yields null rather than an exception. So does a null
        // argument, because instanceof is false for null. Callers must expect a null result.
        return null;
    }
}
