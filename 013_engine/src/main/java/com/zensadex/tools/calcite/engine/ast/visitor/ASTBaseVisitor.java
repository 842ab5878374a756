/*
 * Gives every node type a visit overload that defers to one generic traversal, so a subclass
 * overrides only the node types it cares about. The traversal starts from defaultResult and walks
 * an ExpressionNode's params in order. Each child is dispatched back into this same visitor
 * through accept, and its result is folded in by aggregateResult. Before each child,
 * shouldVisitNextChild can stop the walk early. These three hooks are the extension points:
 * subclasses change how results combine or when to stop without rewriting the walk.
 */
package com.zensadex.tools.calcite.engine.ast.visitor;

import com.zensadex.tools.calcite.engine.ast.ASTVisitor;
import com.zensadex.tools.calcite.engine.ast.node.ExpressionNode;
import com.zensadex.tools.calcite.engine.ast.node.Node;
import com.zensadex.tools.calcite.engine.ast.node.expression.AndNode;
import com.zensadex.tools.calcite.engine.ast.node.expression.BinaryOpNode;
import com.zensadex.tools.calcite.engine.ast.node.expression.CallNode;
import com.zensadex.tools.calcite.engine.ast.node.expression.CaseNode;
import com.zensadex.tools.calcite.engine.ast.node.expression.CompositeNode;
import com.zensadex.tools.calcite.engine.ast.node.expression.IdentifierStatementNode;
import com.zensadex.tools.calcite.engine.ast.node.expression.IfNode;
import com.zensadex.tools.calcite.engine.ast.node.expression.NotNode;
import com.zensadex.tools.calcite.engine.ast.node.expression.OpNode;
import com.zensadex.tools.calcite.engine.ast.node.expression.OrNode;
import com.zensadex.tools.calcite.engine.ast.node.expression.ParenNode;
import com.zensadex.tools.calcite.engine.ast.node.expression.UnaryMinusNode;
import com.zensadex.tools.calcite.engine.ast.node.expression.UnaryPrefixNode;
import com.zensadex.tools.calcite.engine.ast.node.literal.BooleanLiteralNode;
import com.zensadex.tools.calcite.engine.ast.node.literal.ComputedLiteralNode;
import com.zensadex.tools.calcite.engine.ast.node.literal.DateLiteralNode;
import com.zensadex.tools.calcite.engine.ast.node.literal.FieldLiteralNode;
import com.zensadex.tools.calcite.engine.ast.node.literal.HashLiteralNode;
import com.zensadex.tools.calcite.engine.ast.node.literal.IdentifierLiteralNode;
import com.zensadex.tools.calcite.engine.ast.node.literal.NullLiteralNode;
import com.zensadex.tools.calcite.engine.ast.node.literal.NumberLiteralNode;
import com.zensadex.tools.calcite.engine.ast.node.literal.PreEvaluationLiteralNode;
import com.zensadex.tools.calcite.engine.ast.node.literal.StringLiteralNode;
import com.zensadex.tools.calcite.engine.ast.node.stmt.ElseIfNode;
import com.zensadex.tools.calcite.engine.ast.node.stmt.ElseNode;
import com.zensadex.tools.calcite.engine.ast.node.stmt.ThenNode;
import com.zensadex.tools.calcite.engine.ast.node.stmt.WhenNode;
import com.zensadex.tools.calcite.engine.exception.SemanticException;

import java.util.List;

public class ASTBaseVisitor<T> extends ASTVisitor<T> {
  /**
   * Seed value for every traversal, and the result for nodes with no walkable children. Subclasses
   * that sum or collect should return an identity value here instead of null.
   */
  protected T defaultResult() {
    return null;
  }

  /**
   * Aggregates the results of visiting child nodes. This implementation just returns {@code
   * nextResult}
   */
  protected T aggregateResult(T aggregate, T nextResult) {
    // With this default, visiting children whose results are 1, 2 and 3 gives aggregate(null,1)=1,
    // then (1,2)=2, then (2,3)=3, so the node's result is 3. Overriding this as addition with
    // defaultResult 0 would give 6.
    return nextResult;
  }

  /**
   * Checked before every child with the result so far. Returning false stops the walk and returns
   * that partial result without visiting the remaining params.
   */
  protected boolean shouldVisitNextChild(Node node, T currentResult) {
    return true;
  }

  /**
   * Shared body of every visit overload here. Because each child's accept calls back into whatever
   * subclass is running, overrides apply at every depth of the tree.
   */
  public T visitChildren(Node node) {
    T result = defaultResult();
    // Only ExpressionNode exposes child nodes through params(). Every other node returns
    // defaultResult right away, without any children being visited.
    if (node instanceof ExpressionNode) {
      List<Node> params = ((ExpressionNode) node).params();
      // An empty params list skips the loop and yields defaultResult unchanged.
      for (Node e : params) {
        if (!shouldVisitNextChild(node, result)) {
          return result;
        }

        // Double dispatch: the child picks the visit overload for its own concrete type, which may
        // recurse into visitChildren again.
        T childResult = e.accept(this);
        result = aggregateResult(result, childResult);
      }
      return result;
    }
    return result;
  }

  /**
   * Each overload below only forwards to visitChildren. The overloads exist so subclasses can
   * override a single node type while every other type keeps the default walk.
   */
  @Override
  public T visit(DateLiteralNode node) {
    return visitChildren(node);
  }

  @Override
  public T visit(StringLiteralNode node) {
    return visitChildren(node);
  }

  @Override
  public T visit(NumberLiteralNode node) {
    return visitChildren(node);
  }

  @Override
  public T visit(NullLiteralNode node) {
    return visitChildren(node);
  }

  @Override
  public T visit(BooleanLiteralNode node) {
    return visitChildren(node);
  }

  @Override
  public T visit(IdentifierLiteralNode node)
      throws SemanticException {
    return visitChildren(node);
  }

  @Override
  public T visit(FieldLiteralNode node)
      throws SemanticException {
    return visitChildren(node);
  }

  @Override
  public T visit(HashLiteralNode node)
      throws SemanticException {
    return visitChildren(node);
  }

  @Override
  public T visit(ComputedLiteralNode node)
      throws SemanticException {
    return visitChildren(node);
  }

  @Override
  public T visit(PreEvaluationLiteralNode node)
      throws SemanticException {
    return visitChildren(node);
  }

  @Override
  public T visit(CallNode node)
      throws SemanticException {
    return visitChildren(node);
  }

  @Override
  public T visit(IfNode node)
      throws SemanticException {
    return visitChildren(node);
  }

  @Override
  public T visit(ElseIfNode node) {
    return visitChildren(node);
  }

  @Override
  public T visit(ElseNode node)
      throws SemanticException {
    return visitChildren(node);
  }

  @Override
  public T visit(CaseNode node)
      throws SemanticException {
    return visitChildren(node);
  }

  @Override
  public T visit(WhenNode node)
      throws SemanticException {
    return visitChildren(node);
  }

  @Override
  public T visit(ThenNode node)
      throws SemanticException {
    return visitChildren(node);
  }

  @Override
  public T visit(IdentifierStatementNode node) throws SemanticException {
    return visitChildren(node);
  }

  /**
   * Reached only when a node dispatches with the static type ExpressionNode. Subtypes such as
   * CallNode use their own overloads.
   */
  @Override
  public T visit(ExpressionNode node)
      throws SemanticException {
    return visitChildren(node);
  }

  @Override
  public T visit(OpNode node) throws SemanticException {
    return visitChildren(node);
  }

  @Override
  public T visit(CompositeNode node) throws SemanticException {
    return visitChildren(node);
  }

  @Override
  public T visit(AndNode node) throws SemanticException {
    return visitChildren(node);
  }

  @Override
  public T visit(OrNode node) throws SemanticException {
    return visitChildren(node);
  }

  @Override
  public T visit(NotNode node) throws SemanticException {
    return visitChildren(node);
  }

  @Override
  public T visit(ParenNode node)
      throws SemanticException {
    return visitChildren(node);
  }

  @Override
  public T visit(UnaryMinusNode node) throws SemanticException {
    return visitChildren(node);
  }

  @Override
  public T visit(BinaryOpNode node) throws SemanticException {
    return visitChildren(node);
  }

  @Override
  public T visit(UnaryPrefixNode node) throws SemanticException {
    return visitChildren(node);
  }
}
