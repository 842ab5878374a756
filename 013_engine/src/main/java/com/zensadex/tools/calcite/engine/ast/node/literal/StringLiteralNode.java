package com.zensadex.tools.calcite.engine.ast.node.literal;

import com.zensadex.tools.calcite.engine.ast.ASTVisitor;
import com.zensadex.tools.calcite.engine.ast.Location;
import com.zensadex.tools.calcite.engine.ast.node.LiteralNode;
import com.zensadex.tools.calcite.engine.exception.SemanticException;

/**
 * Literal node for a string; value is the text between the delimiters as written.
 */
public class StringLiteralNode extends LiteralNode {
  public StringLiteralNode(Location location, String body) {
    super(location, body);
  }

  @Override
  public String toString() {
    // Prints the value in single quotes, so a value abc prints as 'abc'.
    return "'" + value + "'";
  }

  @Override
  public <T> T accept(ASTVisitor<T> visitor) throws SemanticException {
    return visitor.visit(this);
  }
}
