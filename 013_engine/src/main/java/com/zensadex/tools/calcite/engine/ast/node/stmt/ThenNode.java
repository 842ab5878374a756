/*
 * A statement node holding a single branch node in a public mutable field. ElseIfNode uses it as
 * its branch. accept dispatches to the visitor's ThenNode overload.
 */
package com.zensadex.tools.calcite.engine.ast.node.stmt;

import com.zensadex.tools.calcite.engine.ast.ASTVisitor;
import com.zensadex.tools.calcite.engine.ast.Location;
import com.zensadex.tools.calcite.engine.ast.node.Node;
import com.zensadex.tools.calcite.engine.ast.node.StmtNode;
import com.zensadex.tools.calcite.engine.exception.SemanticException;

public class ThenNode extends StmtNode {
  public Node stat;

  public ThenNode(Location location, Node stat) {
    super(location);
    this.stat = stat;
  }

  @Override
  public String toString() {
    // The branch is appended through its own toString, so a branch that prints as x yields THEN x.
    return "THEN " + stat;
  }

  @Override
  public <T> T accept(ASTVisitor<T> visitor) throws SemanticException {
    return visitor.visit(this);
  }
}
