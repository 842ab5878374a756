/*
 * A leaf AST node that stores the given body string through LiteralNode. It has no children, and
 * accept sends it to the visitor's IdentifierLiteralNode overload, where each visitor supplies its
 * own handling.
 */
package com.zensadex.tools.calcite.engine.ast.node.literal;

import com.zensadex.tools.calcite.engine.ast.ASTVisitor;
import com.zensadex.tools.calcite.engine.ast.Location;
import com.zensadex.tools.calcite.engine.ast.node.LiteralNode;
import com.zensadex.tools.calcite.engine.exception.SemanticException;

public class IdentifierLiteralNode extends LiteralNode {
  public IdentifierLiteralNode(Location location, String body) {
    super(location, body);
  }

  @Override
  public <T> T accept(ASTVisitor<T> visitor) throws SemanticException {
    return visitor.visit(this);
  }
}
