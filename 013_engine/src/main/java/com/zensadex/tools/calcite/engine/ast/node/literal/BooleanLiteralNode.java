/*
 * A leaf AST node that stores the given body string through LiteralNode. It has no children, and
 * accept sends it to the visitor's BooleanLiteralNode overload, so each visitor decides how
 * booleans are handled.
 */
package com.zensadex.tools.calcite.engine.ast.node.literal;

import com.zensadex.tools.calcite.engine.ast.ASTVisitor;
import com.zensadex.tools.calcite.engine.ast.Location;
import com.zensadex.tools.calcite.engine.ast.node.LiteralNode;
import com.zensadex.tools.calcite.engine.exception.SemanticException;

public class BooleanLiteralNode extends LiteralNode {
  public BooleanLiteralNode(Location location, String body) {
    super(location, body);
  }

  @Override
  public <T> T accept(ASTVisitor<T> visitor) throws SemanticException {
    return visitor.visit(this);
  }
}
