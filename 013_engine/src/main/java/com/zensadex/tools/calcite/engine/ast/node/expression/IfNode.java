/*
 * Models an IF expression with a condition, a THEN branch, an optional ELSEIF list and an optional
 * ELSE, all held in public fields. toString writes these parts in that order between IF and END.
 * params lists them in the same order: cond and then always, elseifList and elseNode only when
 * non-null.
 */
package com.zensadex.tools.calcite.engine.ast.node.expression;

import com.zensadex.tools.calcite.engine.ast.ASTVisitor;
import com.zensadex.tools.calcite.engine.ast.Location;
import com.zensadex.tools.calcite.engine.ast.node.ExpressionNode;
import com.zensadex.tools.calcite.engine.ast.node.Node;
import com.zensadex.tools.calcite.engine.ast.node.stmt.ElseIfNode;
import com.zensadex.tools.calcite.engine.ast.node.stmt.ElseNode;
import com.zensadex.tools.calcite.engine.ast.node.stmt.ThenNode;
import com.zensadex.tools.calcite.engine.exception.SemanticException;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class IfNode extends ExpressionNode {
    public Node cond;
    public ThenNode then;
    public List<ElseIfNode> elseifList;
    public ElseNode elseNode;

    public IfNode(Location location, Node cond, ThenNode then, List<ElseIfNode> elseifList, ElseNode elseNode) {
        super(location);
        this.cond = cond;
        this.then = then;
        this.elseifList = elseifList;
        this.elseNode = elseNode;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("IF ");
        // cond and then are appended even when null, which prints the word null.
        sb.append(cond);
        sb.append(" ");
        sb.append(then);
        // An empty elseifList still adds a space, so the text can contain two adjacent spaces
        // before the else part or END.
        if (elseifList != null) {
            sb.append(" ");
            sb.append(elseifList.stream().map(Node::toString).collect(Collectors.joining(" ")));
        }
        if (elseNode != null) {
            sb.append(" ");
            sb.append(elseNode);
        }
        sb.append(" END");
        return sb.toString();
    }

    @Override
    public List<Node> params() {
        List<Node> params = new ArrayList<>();
        // Example: two ELSEIFs and an ELSE give [cond, then, elseif1, elseif2, else], five
        // entries, in a new list on each call.
        params.add(cond);
        params.add(then);
        if (elseifList != null) {
            params.addAll(elseifList);
        }
        if(elseNode != null){
            params.add(elseNode);
        }
        return params;
    }

    @Override
    public <T> T accept(ASTVisitor<T> visitor) throws SemanticException {
        return visitor.visit(this);
    }
}
