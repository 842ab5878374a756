package com.zensadex.tools.calcite.engine.ast.node.literal;

import com.zensadex.tools.calcite.engine.ast.ASTVisitor;
import com.zensadex.tools.calcite.engine.ast.Location;
import com.zensadex.tools.calcite.engine.ast.node.LiteralNode;
import com.zensadex.tools.calcite.engine.exception.SemanticException;

/**
 * Placeholder left by Translator for a collected part of the expression; value is the alias the
 * part is selected as.
 */
public class ComputedLiteralNode extends LiteralNode {
  public ComputedLiteralNode(Location location, String body) {
    super(location, body);
  }

  @Override
  public <T> T accept(ASTVisitor<T> visitor) throws SemanticException {
    return visitor.visit(this);
  }
}
