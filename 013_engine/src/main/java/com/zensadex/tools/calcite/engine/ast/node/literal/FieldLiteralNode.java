/*
 * A leaf AST node for a field reference, whose body string is kept by LiteralNode. accept
 * dispatches to the FieldLiteralNode overload, and toString adds the bracket delimiters back.
 */
package com.zensadex.tools.calcite.engine.ast.node.literal;

import com.zensadex.tools.calcite.engine.ast.ASTVisitor;
import com.zensadex.tools.calcite.engine.ast.Location;
import com.zensadex.tools.calcite.engine.ast.node.LiteralNode;
import com.zensadex.tools.calcite.engine.exception.SemanticException;

public class FieldLiteralNode extends LiteralNode {
  public FieldLiteralNode(Location location, String body) {
    super(location, body);
  }

  @Override
  public String toString() {
    // Wraps the inherited value in square brackets, so a value of amount prints as [amount].
    return "[" + value + "]";
  }

  @Override
  public <T> T accept(ASTVisitor<T> visitor) throws SemanticException {
    return visitor.visit(this);
  }
}
