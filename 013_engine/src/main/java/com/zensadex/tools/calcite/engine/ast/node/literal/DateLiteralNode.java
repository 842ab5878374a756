/*
 * A leaf AST node whose body string is kept by LiteralNode. accept dispatches to the visitor's
 * DateLiteralNode overload, and toString wraps the value in the date delimiters.
 */
package com.zensadex.tools.calcite.engine.ast.node.literal;

import com.zensadex.tools.calcite.engine.ast.ASTVisitor;
import com.zensadex.tools.calcite.engine.ast.Location;
import com.zensadex.tools.calcite.engine.ast.node.LiteralNode;
import com.zensadex.tools.calcite.engine.exception.SemanticException;

public class DateLiteralNode extends LiteralNode {
  public DateLiteralNode(Location location, String body) {
    super(location, body);
  }

  @Override
  public String toString() {
    // Wraps the value inherited from LiteralNode in hash marks, so a value of x prints as #x#.
    return "#" + value + "#";
  }

  @Override
  public <T> T accept(ASTVisitor<T> visitor) throws SemanticException {
    return visitor.visit(this);
  }
}
