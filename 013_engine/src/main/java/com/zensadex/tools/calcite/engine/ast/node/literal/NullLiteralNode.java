/*
 * A leaf AST node that takes only a location and always passes the fixed body "NULL" to
 * LiteralNode. accept then dispatches to the visitor's NullLiteralNode overload.
 */
package com.zensadex.tools.calcite.engine.ast.node.literal;

import com.zensadex.tools.calcite.engine.ast.ASTVisitor;
import com.zensadex.tools.calcite.engine.ast.Location;
import com.zensadex.tools.calcite.engine.ast.node.LiteralNode;
import com.zensadex.tools.calcite.engine.exception.SemanticException;

public class NullLiteralNode extends LiteralNode {
  public NullLiteralNode(Location location) {
    super(location, "NULL");
  }

  @Override
  public <T> T accept(ASTVisitor<T> visitor) throws SemanticException {
    return visitor.visit(this);
  }
}
