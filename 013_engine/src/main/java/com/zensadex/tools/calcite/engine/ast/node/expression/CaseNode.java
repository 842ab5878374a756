/*
 * Models a CASE expression: an optional subject (cond), WHEN and THEN branches held in two lists
 * and paired by index, and an optional ELSE. toString and params both walk the pairs in order,
 * putting each when just before its then. thenList must be at least as long as whenList; otherwise
 * get(i) throws IndexOutOfBoundsException.
 */
package com.zensadex.tools.calcite.engine.ast.node.expression;

import com.zensadex.tools.calcite.engine.ast.ASTVisitor;
import com.zensadex.tools.calcite.engine.ast.Location;
import com.zensadex.tools.calcite.engine.ast.node.ExpressionNode;
import com.zensadex.tools.calcite.engine.ast.node.Node;
import com.zensadex.tools.calcite.engine.ast.node.stmt.ElseNode;
import com.zensadex.tools.calcite.engine.ast.node.stmt.ThenNode;
import com.zensadex.tools.calcite.engine.ast.node.stmt.WhenNode;
import com.zensadex.tools.calcite.engine.exception.SemanticException;

import java.util.ArrayList;
import java.util.List;

public class CaseNode extends ExpressionNode {

    /**
     * May be null, in which case toString goes straight from "CASE " to the first when.
     */
    public Node cond;
    public List<WhenNode> whenList;
    public List<ThenNode> thenList;
    public ElseNode elseExpr;


    public CaseNode(Location location, Node cond, List<WhenNode> whenList, List<ThenNode> thenList, ElseNode elseExpr) {
        super(location);
        this.cond = cond;
        this.whenList = whenList;
        this.thenList = thenList;
        this.elseExpr = elseExpr;
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("CASE ");
        if (cond != null) {
            sb.append(cond);
            sb.append(" ");
        }

        // A null whenList skips every pair, leaving only the optional else part between CASE and
        // END.
        if (whenList != null) {
            for (int i = 0; i < whenList.size(); i++) {
                Node when = whenList.get(i);
                // Pairs are matched by position: the i-th when goes with the i-th then.
                Node then = thenList.get(i);
                sb.append(when);
                sb.append(" ");
                sb.append(then);
                // Spaces go only between pairs, so a subject c with two pairs prints as "CASE c w1
                // t1 w2 t2 END".
                if (i < whenList.size() - 1) {
                    sb.append(" ");
                }
            }
        }

        if (elseExpr != null) {
            sb.append(" ");
            sb.append(elseExpr);
        }
        sb.append(" END");
        return sb.toString();
    }

    @Override
    public List<Node> params() {
        List<Node> params = new ArrayList<>();

        // cond is added even when null, so params always starts with it and holds 1 + 2 × pairs +
        // 1 more if there is an else. Example: no subject, two pairs and an else give [null, w1,
        // t1, w2, t2, else], six entries.
        params.add(cond);
        if (whenList != null) {
            for (int i = 0; i < whenList.size(); i++) {
                Node when = whenList.get(i);
                Node then = thenList.get(i);
                params.add(when);
                params.add(then);
            }
        }

        if (elseExpr != null) {
            params.add(elseExpr);
        }
        return params;
    }

    @Override
    public <T> T accept(ASTVisitor<T> visitor) throws SemanticException {
        return visitor.visit(this);
    }
}
