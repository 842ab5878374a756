/*
 * A statement node that pairs a condition node with a ThenNode branch, both held in public mutable
 * fields. accept dispatches to the visitor's ElseIfNode overload, and toString prints the keyword
 * followed by both parts.
 */
package com.zensadex.tools.calcite.engine.ast.node.stmt;

import com.zensadex.tools.calcite.engine.ast.ASTVisitor;
import com.zensadex.tools.calcite.engine.ast.Location;
import com.zensadex.tools.calcite.engine.ast.node.Node;
import com.zensadex.tools.calcite.engine.ast.node.StmtNode;
import com.zensadex.tools.calcite.engine.exception.SemanticException;

public class ElseIfNode extends StmtNode {
  public Node cond;
  public ThenNode then;

  public ElseIfNode(Location location, Node cond, ThenNode then) {
    super(location);
    this.cond = cond;
    this.then = then;
  }

  @Override
  public String toString() {
    // Relies on ThenNode's own toString, so a condition c with a branch holding s prints as ELSEIF
    // c THEN s.
    return "ELSEIF " + cond + " " + then;
  }

  @Override
  public <T> T accept(ASTVisitor<T> visitor) throws SemanticException {
    return visitor.visit(this);
  }
}
