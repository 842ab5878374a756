/*
 * A statement node holding a single branch node in a public mutable field. accept dispatches to
 * the visitor's ElseNode overload, and toString prefixes the branch with its keyword.
 */
package com.zensadex.tools.calcite.engine.ast.node.stmt;

import com.zensadex.tools.calcite.engine.ast.ASTVisitor;
import com.zensadex.tools.calcite.engine.ast.Location;
import com.zensadex.tools.calcite.engine.ast.node.Node;
import com.zensadex.tools.calcite.engine.ast.node.StmtNode;
import com.zensadex.tools.calcite.engine.exception.SemanticException;

public class ElseNode extends StmtNode {
  public Node stat;

  public ElseNode(Location location, Node stat) {
    super(location);
    this.stat = stat;
  }

  @Override
  public String toString() {
    // The branch is appended through its own toString, so a branch that prints as x yields ELSE x.
    return "ELSE " + stat;
  }

  @Override
  public <T> T accept(ASTVisitor<T> visitor) throws SemanticException {
    return visitor.visit(this);
  }
}
