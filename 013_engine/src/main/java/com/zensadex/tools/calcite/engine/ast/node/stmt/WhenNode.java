/*
 * A statement node holding a single node in a public mutable field. accept dispatches to the
 * visitor's WhenNode overload, and toString prints the keyword before that node.
 */
package com.zensadex.tools.calcite.engine.ast.node.stmt;

import com.zensadex.tools.calcite.engine.ast.ASTVisitor;
import com.zensadex.tools.calcite.engine.ast.Location;
import com.zensadex.tools.calcite.engine.ast.node.Node;
import com.zensadex.tools.calcite.engine.ast.node.StmtNode;
import com.zensadex.tools.calcite.engine.exception.SemanticException;

public class WhenNode extends StmtNode {
  public Node stat;

  public WhenNode(Location location, Node stat) {
    super(location);
    this.stat = stat;
  }

  @Override
  public String toString() {
    // The held node is appended through its own toString, so a node that prints as x yields WHEN
    // x.
    return "WHEN " + stat;
  }

  @Override
  public <T> T accept(ASTVisitor<T> visitor) throws SemanticException {
    return visitor.visit(this);
  }
}
