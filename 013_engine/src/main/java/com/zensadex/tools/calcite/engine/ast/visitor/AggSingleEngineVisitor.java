/*
 * Rewrites an expression so that it refers to one collected field. Every aggregation call is
 * replaced by a call with the same aggregation name whose only argument is a field literal named
 * by the info's alias. Any field literal is renamed to that alias, and any computed literal
 * becomes the info's node. Calls that are not aggregations go to NodeVisitor's handling.
 */
package com.zensadex.tools.calcite.engine.ast.visitor;

import com.zensadex.tools.calcite.engine.ast.node.Node;
import com.zensadex.tools.calcite.engine.ast.node.expression.CallNode;
import com.zensadex.tools.calcite.engine.ast.node.literal.ComputedLiteralNode;
import com.zensadex.tools.calcite.engine.ast.node.literal.FieldLiteralNode;
import com.zensadex.tools.calcite.engine.exception.SemanticException;
import com.zensadex.tools.calcite.engine.sql.fun.Aggregation;
import com.zensadex.tools.calcite.engine.sql.transformer.TransformerHelper;
import com.zensadex.tools.calcite.engine.sql.translation.FieldCollectInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class AggSingleEngineVisitor extends NodeVisitor {
  FieldCollectInfo info;

  public AggSingleEngineVisitor(FieldCollectInfo info) {
    this.info = info;
  }

  @Override
  public Node visit(CallNode node) throws SemanticException {
    // The aggregation check uses only the call's name. The call's arguments are never visited on
    // this path.
    if (IsAggregationExpVisitor.isAggregationExpression(node.name)) {
      // The original arguments are dropped. The new call gets exactly one param, the collected
      // field.
      List<Node> params = new ArrayList<>();
      String name = node.name;
      params.add(new FieldLiteralNode(null, info.getAs()));
      if (Objects.equals(name, Aggregation.COUNT.name())
          || Objects.equals(name, Aggregation.COUNTD.name())) {
        // counts over the collected field are combined by summing them
        name = Aggregation.SUM.name();
      }
      // For example, COUNTD over any argument with alias c becomes a SUM call over the field c,
      // while MAX over any argument becomes MAX over c.
      return TransformerHelper.callExpression(name, params);
    } else {
      return super.visit(node);
    }
  }

  @Override
  public Node visit(FieldLiteralNode node) throws SemanticException {
    // The original field name is ignored, so every field in the expression collapses onto the same
    // alias, with a null location.
    return new FieldLiteralNode(null, info.getAs());
  }

  @Override
  public Node visit(ComputedLiteralNode node) throws SemanticException {
    return info.getNode();
  }
}
