/*
 * Rewrites field and computed literals using a list of collected field infos, taken in the order
 * the visitor meets the literals. One cursor is shared by both overloads and advances on each
 * successful lookup. A field literal becomes a new field literal named by the info's alias, and a
 * computed literal is replaced by the info's node. Once the list runs out, literals are returned
 * unchanged.
 */
package com.zensadex.tools.calcite.engine.ast.visitor;

import com.zensadex.tools.calcite.engine.ast.node.Node;
import com.zensadex.tools.calcite.engine.ast.node.literal.ComputedLiteralNode;
import com.zensadex.tools.calcite.engine.ast.node.literal.FieldLiteralNode;
import com.zensadex.tools.calcite.engine.exception.SemanticException;
import com.zensadex.tools.calcite.engine.sql.translation.FieldCollectInfo;

import java.util.List;

public class AggEngineVisitor extends NodeVisitor {
  List<FieldCollectInfo> infos;
  /**
   * Counts the infos used so far in the order of the walk. It is never reset, so reusing an
   * instance carries on from where the last walk stopped.
   */
  private int current = 0;

  public AggEngineVisitor(List<FieldCollectInfo> infos) {
    this.infos = infos;
  }

  @Override
  public Node visit(FieldLiteralNode node) throws SemanticException {
    try {
      // With two infos and three field literals, the first two are renamed and the third makes get
      // throw, so it comes back as is. The cursor only moves after a successful get.
      FieldCollectInfo info = infos.get(current);
      current++;
      // The replacement has a null location, so no source position is kept for it.
      return new FieldLiteralNode(null, info.getAs());
    } catch (IndexOutOfBoundsException e) {
      return node;
    }
  }

  @Override
  public Node visit(ComputedLiteralNode node) throws SemanticException {
    try {
      FieldCollectInfo info = infos.get(current);
      current++;
      // The stored node is returned itself, not a copy, so the same node object can end up in more
      // than one tree.
      return info.getNode();
    } catch (IndexOutOfBoundsException e) {
      return node;
    }
  }
}
