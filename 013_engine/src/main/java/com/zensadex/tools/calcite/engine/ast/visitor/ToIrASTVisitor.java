/*
 * Rewrites IF expressions as CASE expressions, and leaves the rest of the walk to NodeVisitor.
 */
package com.zensadex.tools.calcite.engine.ast.visitor;

import com.zensadex.tools.calcite.engine.ast.node.Node;
import com.zensadex.tools.calcite.engine.ast.node.expression.CaseNode;
import com.zensadex.tools.calcite.engine.ast.node.expression.IfNode;
import com.zensadex.tools.calcite.engine.ast.node.stmt.ElseIfNode;
import com.zensadex.tools.calcite.engine.ast.node.stmt.ElseNode;
import com.zensadex.tools.calcite.engine.ast.node.stmt.ThenNode;
import com.zensadex.tools.calcite.engine.ast.node.stmt.WhenNode;
import com.zensadex.tools.calcite.engine.exception.SemanticException;

import java.util.ArrayList;
import java.util.List;

/**
 * 把IF表达式转换成CASE表达式
 */
public class ToIrASTVisitor extends NodeVisitor {

    @Override
    public Node visit(IfNode node) throws SemanticException {
        Node cond = node.cond;
        ThenNode then = node.then;
        ElseNode elseNode = node.elseNode;
        List<ElseIfNode> elseIfNodeList = node.elseifList;

        List<WhenNode> whenList = new ArrayList<>();
        List<ThenNode> thenList = new ArrayList<>();
        // The IF condition becomes the first WHEN, paired with the original THEN. These nodes are
        // passed over without being visited.
        whenList.add(new WhenNode(cond.location(), cond));
        thenList.add(then);
        //每个ELSEIF分支转成一对WHEN/THEN
        for (ElseIfNode n : elseIfNodeList) {
            whenList.add(new WhenNode(n.cond.location(), n.cond));
            thenList.add(n.then);
        }

        // The CASE has no operand, so IF a THEN x ELSEIF b THEN y ELSE z becomes CASE WHEN a THEN
        // x WHEN b THEN y ELSE z END. A missing ELSE stays null.
        return new CaseNode(node.location(), null, whenList, thenList, elseNode);
    }
}
