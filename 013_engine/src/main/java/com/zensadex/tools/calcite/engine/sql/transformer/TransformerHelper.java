/*
 * Static factories that build AST nodes for transformers, each with a null location except the
 * callExpression overload that takes one. Compound SQL forms are built from simpler ones: CAST and
 * EXTRACT become a call whose only argument is an identifier statement holding keyword identifiers
 * and operands, and CASE wraps When, Then and Else nodes.
 */
package com.zensadex.tools.calcite.engine.sql.transformer;

import com.zensadex.tools.calcite.engine.ast.Location;
import com.zensadex.tools.calcite.engine.ast.node.Node;
import com.zensadex.tools.calcite.engine.ast.node.expression.AndNode;
import com.zensadex.tools.calcite.engine.ast.node.expression.CallNode;
import com.zensadex.tools.calcite.engine.ast.node.expression.CaseNode;
import com.zensadex.tools.calcite.engine.ast.node.expression.CompositeNode;
import com.zensadex.tools.calcite.engine.ast.node.expression.IdentifierStatementNode;
import com.zensadex.tools.calcite.engine.ast.node.expression.NotNode;
import com.zensadex.tools.calcite.engine.ast.node.expression.OpNode;
import com.zensadex.tools.calcite.engine.ast.node.expression.ParenNode;
import com.zensadex.tools.calcite.engine.ast.node.literal.IdentifierLiteralNode;
import com.zensadex.tools.calcite.engine.ast.node.literal.NullLiteralNode;
import com.zensadex.tools.calcite.engine.ast.node.literal.NumberLiteralNode;
import com.zensadex.tools.calcite.engine.ast.node.literal.StringLiteralNode;
import com.zensadex.tools.calcite.engine.ast.node.stmt.ElseNode;
import com.zensadex.tools.calcite.engine.ast.node.stmt.ThenNode;
import com.zensadex.tools.calcite.engine.ast.node.stmt.WhenNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TransformerHelper {

    public static CaseNode caseWhenExpression(List<WhenNode> when, List<ThenNode> then, ElseNode elseExpr) {
        return new CaseNode(null, null, when, then, elseExpr);
    }

    /**
     * Wraps the single branch in new one-element ArrayLists, so the result has the same shape as
     * the list overload with one WHEN and one THEN.
     */
    public static CaseNode caseWhenExpression(WhenNode when, ThenNode then, ElseNode elseExpr) {
        List<WhenNode> whenList = new ArrayList<>();
        List<ThenNode> thenList = new ArrayList<>();
        whenList.add(when);
        thenList.add(then);
        return new CaseNode(null, null, whenList, thenList, elseExpr);
    }

    /**
     * Picked for a call with no arguments, because Java prefers the fixed-arity overload over the
     * varargs one.
     */
    public static CallNode callExpression(String name) {
        return new CallNode(null, name);
    }

    public static CallNode callExpression(String name, Node... values) {
        return new CallNode(null, name, values);
    }

    public static CallNode callExpression(Location location, String name, Node... values) {
        return new CallNode(location, name, values);
    }

    public static CallNode callExpression(String name, List<Node> values) {
        return new CallNode(null, name, values);
    }

    /**
     * Example: castAs(x, "INTEGER") gives a CAST call whose single argument is the identifier
     * statement [x, AS, INTEGER], mirroring CAST(x AS INTEGER).
     */
    public static CallNode castAs(Node op, String type) {
        return callExpression("CAST", identifierExpression(op, identifier("AS"), identifier(type)));
    }

    /**
     * Example: extract("YEAR", d) gives an EXTRACT call with the single argument [YEAR, FROM, d];
     * op becomes an identifier, not a string literal.
     */
    public static CallNode extract(String op, Node as) {
        return callExpression("EXTRACT", identifierExpression(identifier(op), identifier("FROM"), as));
    }

    public static IdentifierStatementNode identifierExpression(String type) {
        return new IdentifierStatementNode(null, identifier(type));
    }

    /**
     * Puts the identifier for name first, then the nodes in the given order; e.g.
     * identifierExpression("INTERVAL", n) yields [INTERVAL, n].
     */
    public static IdentifierStatementNode identifierExpression(String name,Node... nodes){
        List<Node> list = new ArrayList<>();
        list.add(identifier(name));
        list.addAll(Arrays.stream(nodes).toList());
        return new IdentifierStatementNode(null, list);
    }

    public static IdentifierStatementNode identifierExpression(Node... nodes) {
        return new IdentifierStatementNode(null, nodes);
    }

    public static IdentifierStatementNode identifierExpression(List<Node> nodes) {
        return new IdentifierStatementNode(null, nodes);
    }

    public static AndNode andNode(Node left, Node right) {
        return new AndNode(null, left, right);
    }

    public static NotNode notNode(Node right) {
        return new NotNode(null, right);
    }

    public static OpNode plusExpression(Node left, Node right) {
        return new OpNode(null, left, "+", right);
    }

    public static OpNode divExpression(Node left, Node right) {
        return new OpNode(null, left, "/", right);
    }

    public static OpNode subtractExpression(Node left, Node right) {
        return new OpNode(null, left, "-", right);
    }

    /**
     * General form of the three operator helpers above; op is stored exactly as given.
     */
    public static OpNode opExpression(String op, Node left, Node right) {
        return new OpNode(null, left, op, right);
    }

    /**
     * The argument order differs from the node: op comes first here but sits between left and
     * right in CompositeNode.
     */
    public static CompositeNode compositeNode(String op, Node left, Node right) {
        return new CompositeNode(null, left, op, right);
    }

    /**
     * A call with exactly one Node resolves to the single-node overload below, so this form serves
     * zero or several nodes, wrapped as one identifier statement.
     */
    public static ParenNode parenExpression(Node... params) {
        return new ParenNode(identifierExpression(params));
    }

    public static ParenNode parenExpression(Node node) {
        return new ParenNode(null, node);
    }

    public static WhenNode whenNode(Node node) {
        return new WhenNode(null, node);
    }

    public static ThenNode thenNode(Node node) {
        return new ThenNode(null, node);
    }

    public static NullLiteralNode nullLiteral() {
        return new NullLiteralNode(null);
    }

    public static ElseNode elseNode(Node node) {
        return new ElseNode(null, node);
    }

    public static IdentifierLiteralNode identifier(String id) {
        return new IdentifierLiteralNode(null, id);
    }

    public static StringLiteralNode string(String id) {
        return new StringLiteralNode(null, id);
    }

    /**
     * Keeps the number as text, so its digits pass through without parsing.
     */
    public static NumberLiteralNode number(String id) {
        return new NumberLiteralNode(null, id);
    }
}
