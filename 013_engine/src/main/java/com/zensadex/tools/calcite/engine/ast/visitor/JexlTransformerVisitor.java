/*
 * Rewrites a tree into JEXL form. A CASE becomes an if/else-if/else chain built from identifier
 * pieces, and AND, OR and NOT become &&, || and !. The comparison operators = and <> are mapped,
 * and boolean literals become lower case. Each visit returns a new node built from the visited
 * children.
 */
package com.zensadex.tools.calcite.engine.ast.visitor;

import com.zensadex.tools.calcite.engine.ast.node.Node;
import com.zensadex.tools.calcite.engine.ast.node.expression.AndNode;
import com.zensadex.tools.calcite.engine.ast.node.expression.CaseNode;
import com.zensadex.tools.calcite.engine.ast.node.expression.CompositeNode;
import com.zensadex.tools.calcite.engine.ast.node.expression.NotNode;
import com.zensadex.tools.calcite.engine.ast.node.expression.OrNode;
import com.zensadex.tools.calcite.engine.ast.node.literal.BooleanLiteralNode;
import com.zensadex.tools.calcite.engine.ast.node.stmt.ElseNode;
import com.zensadex.tools.calcite.engine.ast.node.stmt.ThenNode;
import com.zensadex.tools.calcite.engine.ast.node.stmt.WhenNode;
import com.zensadex.tools.calcite.engine.exception.SemanticException;
import com.zensadex.tools.calcite.engine.sql.transformer.TransformerHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class JexlTransformerVisitor extends NodeVisitor {

    @Override
    public Node visit(CaseNode node) throws SemanticException {
        List<Node> params = new ArrayList<>();
        List<WhenNode> whenNodes = node.whenList;
        List<ThenNode> thenNodes = node.thenList;
        Node cond = node.cond;
        ElseNode elseNode = node.elseExpr;
        // A simple CASE is turned into a searched one by rewriting each WHEN value v into cond ==
        // v, so the rest of the method handles a single form.
        if (cond != null) {
            whenNodes = whenNodes.stream().map(o -> {
                CompositeNode n = TransformerHelper.compositeNode("==", cond, o.stat);
                return TransformerHelper.whenNode(n);
            }).collect(Collectors.toList());
        }

        // Output pieces for CASE x WHEN 1 THEN 'a' WHEN 2 THEN 'b' ELSE 'c' END, in order: "if (",
        // x == 1, ")", "{", 'a', "}", then from _CASE "else if (", x == 2, ") {", 'b', "}", " else
        // {", 'c', "}".
        params.add(TransformerHelper.identifier("if ("));
        // getFirst throws NoSuchElementException on an empty list, so at least one WHEN and one
        // THEN are required. WHENs and THENs are paired by position.
        params.add(visit(whenNodes.getFirst().stat));
        params.add(TransformerHelper.identifier(")"));
        params.add(TransformerHelper.identifier("{"));
        params.add(visit(thenNodes.getFirst().stat));
        params.add(TransformerHelper.identifier("}"));
        // With a single WHEN the ELSE part is appended here; otherwise the remaining pairs go to
        // _CASE, which emits the else-if chain and puts the ELSE last.
        if (whenNodes.size() == 1) {
            if (elseNode !=  null) {
                params.add(TransformerHelper.identifierExpression(" else {", visit(elseNode.stat), TransformerHelper.identifier("}")));
            } else {
                // With no ELSE an empty identifier expression is still added, so the chain ends
                // with the same number of params.
                params.add(TransformerHelper.identifierExpression(""));
            }
        } else {
            params.add(_CASE(whenNodes.subList(1, whenNodes.size()), thenNodes.subList(1, thenNodes.size()), elseNode));
        }
        return TransformerHelper.identifierExpression(params);
    }

    /**
     * Recursive: each call emits one else-if for the first remaining pair and recurses on the
     * rest. The empty-list case ends the chain with the ELSE part or an empty expression.
     */
    private Node _CASE(List<WhenNode> whenNodes, List<ThenNode> thenNodes, ElseNode elseNode) {
        if (whenNodes.isEmpty()) {
            if (elseNode !=  null) {
                return TransformerHelper.identifierExpression(" else {", visit(elseNode.stat), TransformerHelper.identifier("}"));
            } else {
                return TransformerHelper.identifierExpression("");
            }
        }
        WhenNode when = whenNodes.getFirst();
        ThenNode then = thenNodes.getFirst();
        // subList(1, 1) is empty, so both branches reach the same empty-list call that appends the
        // ELSE part.
        if (whenNodes.size() == 1) {
            return TransformerHelper.identifierExpression(
                    "else if (",
                    visit(when.stat),
                    TransformerHelper.identifier(") {"),
                    visit(then.stat),
                    TransformerHelper.identifier("}"),
                    _CASE(new ArrayList<>(), new ArrayList<>(), elseNode)
            );
        } else {
            return TransformerHelper.identifierExpression(
                    "else if (",
                    visit(when.stat),
                    TransformerHelper.identifier(") {"),
                    visit(then.stat),
                    TransformerHelper.identifier("}"),
                    _CASE(
                            whenNodes.subList(1, whenNodes.size()),
                            thenNodes.subList(1, thenNodes.size()),
                            elseNode
                    )
            );
        }
    }

    @Override
    public Node visit(CompositeNode node) throws SemanticException {
        // JEXL compares with == and !=; a single = would be an assignment.
        String op = "=".equals(node.op) ? "==" : "<>".equals(node.op) ? "!=" : node.op;
        // Operators other than = and <>, including the == built for simple CASE WHENs, pass
        // through unchanged.
        return TransformerHelper.compositeNode(op, visit(node.left), visit(node.right));
    }

    @Override
    public Node visit(OrNode node) throws SemanticException {
        return TransformerHelper.identifierExpression(visit(node.left), TransformerHelper.identifier("||"), visit(node.right));
    }

    @Override
    public Node visit(AndNode node) throws SemanticException {
        return TransformerHelper.identifierExpression(visit(node.left), TransformerHelper.identifier("&&"), visit(node.right));
    }

    @Override
    public Node visit(NotNode node) throws SemanticException {
        return TransformerHelper.identifierExpression(TransformerHelper.identifier("!"), visit(node.node));
    }

    @Override
    public Node visit(BooleanLiteralNode node) {
        // Case is lowered before the value becomes an identifier, so TRUE is emitted as true.
        return TransformerHelper.identifier(node.value.toLowerCase());
    }
}
