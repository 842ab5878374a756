/*
 * Turns a formula AST into a tree the target database can run, pulling out subtrees it cannot
 * express as named computed columns. start runs a fixed pipeline: IR conversion, optional
 * pre-evaluation, field-to-hash replacement, the database's transformers, and finally this
 * visitor. Each visit method either descends into children or replaces the whole subtree with a
 * ComputedLiteralNode named by createCalculationAsName, recording the subtree, that name and
 * fieldName in the shared collector. needPreEvaluation, fieldName, engine and field decide naming
 * and extraction, so they take effect only if set before start.
 */
package com.zensadex.tools.calcite.engine.sql.translation;

import com.zensadex.tools.calcite.engine.ast.ASTVisitor;
import com.zensadex.tools.calcite.engine.ast.node.ExpressionNode;
import com.zensadex.tools.calcite.engine.ast.node.LiteralNode;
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
import com.zensadex.tools.calcite.engine.ast.visitor.Field2HashVisitor;
import com.zensadex.tools.calcite.engine.ast.visitor.HasFCVisitor;
import com.zensadex.tools.calcite.engine.ast.visitor.HasFieldVisitor;
import com.zensadex.tools.calcite.engine.ast.visitor.PreEvaluationVisitor;
import com.zensadex.tools.calcite.engine.ast.visitor.ToIrASTVisitor;
import com.zensadex.tools.calcite.engine.ast.visitor.TransformVisitor;
import com.zensadex.tools.calcite.engine.exception.SemanticException;
import com.zensadex.tools.calcite.engine.models.ColField;
import com.zensadex.tools.calcite.engine.parser.CalculationType;
import com.zensadex.tools.calcite.engine.sql.SqlQueryContext;
import com.zensadex.tools.calcite.engine.sql.engine.AbstractSqlEngine;
import com.zensadex.tools.calcite.engine.sql.tool.CalculationHelper;
import com.zensadex.tools.calcite.engine.sql.transformer.TransformerFactory;
import lombok.Getter;
import lombok.Setter;

import java.util.stream.Collectors;

@Getter
@Setter
public class Translator extends ASTVisitor<Node> {

    /**
     * Receives one FieldCollectInfo per subtree replaced during translation; each constructor
     * creates a fresh one for the given database.
     */
    private FieldCollector collector;
    //当需要创建行计算运算时，创建行运算的字段
    private ColField field;
    /**
     * Result of start; stays null until start has run.
     */
    private Node ast;
    private Node originalAst;
    private SqlQueryContext sqlQueryContext;
    private CalculationType type;
    //是否需要先进行预计算翻译
    private boolean needPreEvaluation = true;
    //替换计算中当前的字段名称
    private String fieldName;
    // 原始ast的hash值
    private int hashCode;
    private SupportDatabase database;
    /**
     * When set and isDirect returns true, every generated name is the alias of field instead of a
     * hash-based name.
     */
    private AbstractSqlEngine engine;

    /**
     * Each constructor derives hashCode from the original tree's text and creates its own
     * collector; fields not passed in stay null, except needPreEvaluation, which stays true.
     */
    public Translator(Node originalAst, SupportDatabase database, SqlQueryContext sqlQueryContext) {
        this.originalAst = originalAst;
        this.hashCode = originalAst.toString().hashCode();
        this.collector = new FieldCollector(database);
        this.database = database;
        this.sqlQueryContext = sqlQueryContext;
    }

    public Translator(Node originalAst, SupportDatabase database, SqlQueryContext sqlQueryContext, CalculationType type) {
        this.originalAst = originalAst;
        this.hashCode = originalAst.toString().hashCode();
        this.collector = new FieldCollector(database);
        this.database = database;
        this.sqlQueryContext = sqlQueryContext;
        this.type = type;
    }

    public Translator(Node originalAst
            , SupportDatabase database
            , SqlQueryContext sqlQueryContext
            , String fieldName
            , CalculationType type) {
        this.originalAst = originalAst;
        this.hashCode = originalAst.toString().hashCode();
        this.collector = new FieldCollector(database);
        this.database = database;
        this.sqlQueryContext = sqlQueryContext;
        this.type = type;
        this.fieldName = fieldName;
    }

    public Translator(Node originalAst
            , SupportDatabase database
            , SqlQueryContext sqlQueryContext
            , String fieldName
            , CalculationType type
            , AbstractSqlEngine engine) {
        this.originalAst = originalAst;
        this.hashCode = originalAst.toString().hashCode();
        this.collector = new FieldCollector(database);
        this.database = database;
        this.sqlQueryContext = sqlQueryContext;
        this.type = type;
        this.fieldName = fieldName;
        this.engine = engine;
    }

    /**
     * 启动翻译过程
     */
    public void start() throws ClassNotFoundException {
        // 1 首先隐式转换成具有ir节点类型的ast
        Node irAst = new ToIrASTVisitor().visit(originalAst);
        // 2 可能预计算
        Node pAst = irAst;
        // Turning this off also changes visit(LiteralNode): with the flag false, literals are
        // extracted as computed columns instead of kept inline.
        if (this.needPreEvaluation) {
            // 2.1 识别出一些简单的节点，计算其中的字面量节点
            PreEvaluationVisitor preEvaluationVisitor = new PreEvaluationVisitor(irAst, database, sqlQueryContext);
            pAst = preEvaluationVisitor.visit(irAst);
        }
        // 3 翻译前将所有字段字面量替换成hash值
        Field2HashVisitor field2HashVisitor = new Field2HashVisitor(sqlQueryContext);
        pAst = field2HashVisitor.visit(pAst);
        // 4 按当前数据库的转换器转换ast
        Node tAst = new TransformVisitor(TransformerFactory.from(this.database)).visit(pAst);
        // 5 翻译成当前数据库的ast
        this.ast = visit(tAst);
    }

    @Override
    public Node visit(DateLiteralNode node)  {
        return visit((LiteralNode) node);
    }

    @Override
    public Node visit(StringLiteralNode node)  {
        return visit((LiteralNode) node);
    }

    @Override
    public Node visit(NumberLiteralNode node) {
        return visit((LiteralNode) node);
    }

    /**
     * With needPreEvaluation at its default of true, literals stay inline; only when it is false
     * does each literal become a collected computed column.
     */
    public Node visit(LiteralNode node)  {
        if (!this.isNeedPreEvaluation()) {
            String name = this.createCalculationAsName(node);
            FieldCollectInfo info = new FieldCollectInfo(node, name, this.fieldName);
            this.collector.add(info);
            return new ComputedLiteralNode(node.location(), name);
        }
        return node;
    }

    @Override
    public Node visit(NullLiteralNode node) {
        return visit((LiteralNode) node);
    }

    @Override
    public Node visit(BooleanLiteralNode node) {
        return visit((LiteralNode) node);
    }

    @Override
    public Node visit(IdentifierLiteralNode node) throws SemanticException {
        return visit((LiteralNode) node);
    }

    @Override
    public Node visit(FieldLiteralNode node) throws SemanticException {
        // Looks up the field's hash by name in the query context and collects the hash node, so
        // the computed column refers to the hash rather than the field name.
        HashLiteralNode hash = new HashLiteralNode(
                node.location(),
                this.sqlQueryContext.getHashByName(node.value));
        String name = this.createCalculationAsName(hash);
        FieldCollectInfo info = new FieldCollectInfo(hash, name, this.fieldName);
        this.collector.add(info);
        return new ComputedLiteralNode(hash.location(), name);
    }

    @Override
    public Node visit(HashLiteralNode node) throws SemanticException {
        // Hash nodes are extracted unconditionally, never left inline.
        String name = this.createCalculationAsName(node);
        FieldCollectInfo info = new FieldCollectInfo(node, name, this.fieldName);
        this.collector.add(info);
        return new ComputedLiteralNode(node.location(), name);
    }

    @Override
    public Node visit(ComputedLiteralNode node) throws SemanticException {
        // Already replaced subtrees pass through, so revisiting a rewritten parameter list leaves
        // them as they are.
        return node;
    }

    @Override
    public Node visit(PreEvaluationLiteralNode node) throws SemanticException {
        String name = this.createCalculationAsName(node);
        FieldCollectInfo info = new FieldCollectInfo(node, name, this.fieldName);
        this.collector.add(info);
        return new ComputedLiteralNode(node.location(), name);
    }

    @Override
    public Node visit(CallNode node) throws SemanticException {
        // Three cases: an unsupported function keeps its call but swaps direct field-literal
        // parameters for computed columns; a supported call for which hasFC is true stays and only
        // its parameters are visited; any other supported call is extracted whole.
        if (!CalculationHelper.isSupportFunction(node.name, this.database)) {
            // 将参数中直接出现的字段字面量替换成计算字段
            int index = 0;
            for (Node p : node.params) {
                if (!(p instanceof ExpressionNode) && HasFieldVisitor.isFieldLiteral(p)) {
                    // The name is derived from the whole call, not the parameter, so every
                    // parameter replaced in one call gets the same name.
                    String name = this.createCalculationAsName(node);
                    FieldCollectInfo info = new FieldCollectInfo(p, name, this.fieldName);
                    this.collector.add(info);
                    // Writes by position, so params must be a mutable list; index advances for
                    // every parameter, replaced or not.
                    node.params.set(index, new ComputedLiteralNode(p.location(), name));
                }
                index++;
            }

        } else if (HasFCVisitor.hasFC(node, this.database)) {
            // do nothing
        } else {
            String name = this.createCalculationAsName(node);
            FieldCollectInfo info = new FieldCollectInfo(node, name, this.fieldName);
            this.collector.add(info);
            return new ComputedLiteralNode(node.location(), name);
        }
        // Reached by the first two cases; parameters replaced above come back unchanged from
        // visit(ComputedLiteralNode).
        node.params = node
                .params
                .stream()
                .map(this::visit)
                .collect(Collectors.toList());
        return node;
    }

    @Override
    public Node visit(IfNode node) throws SemanticException {
        // If and ElseIf nodes, like plain ExpressionNodes, are returned as is, with no extraction
        // and no descent into their parts.
        return node;
    }

    @Override
    public Node visit(ElseIfNode node)  {
        return node;
    }

    @Override
    public Node visit(ElseNode node) throws SemanticException {
        node.stat = this.visit(node.stat);
        return node;
    }

    @Override
    public Node visit(CaseNode node) throws SemanticException {
        // The whole CASE is extracted when hasFC is false; otherwise each part is visited in
        // place.
        if (!HasFCVisitor.hasFC(node, this.database)) {
            String name = this.createCalculationAsName(node);
            FieldCollectInfo info = new FieldCollectInfo(node, name, this.fieldName);
            this.collector.add(info);
            return new ComputedLiteralNode(node.location(), name);
        }
        node.cond = this.visit(node.cond);
        // Then branches are visited before When branches; the casts hold because visit(ThenNode)
        // and visit(WhenNode) return the node they receive.
        node.thenList = node
                .thenList
                .stream()
                .map(this::visit)
                .map(o -> (ThenNode) o)
                .collect(Collectors.toList());
        node.whenList = node
                .whenList
                .stream()
                .map(this::visit)
                .map(o -> (WhenNode) o)
                .collect(Collectors.toList());
        // Else is optional, so a CASE without one skips this visit.
        if (node.elseExpr != null) node.elseExpr = (ElseNode) this.visit(node.elseExpr);
        return node;
    }

    @Override
    public Node visit(WhenNode node) throws SemanticException {
        node.stat = this.visit(node.stat);
        return node;
    }

    @Override
    public Node visit(ThenNode node) throws SemanticException {
        node.stat = this.visit(node.stat);
        return node;
    }

    @Override
    public Node visit(IdentifierStatementNode node) throws SemanticException {
        // Same rule as CASE: extracted whole when hasFC is false, otherwise each element is
        // visited in order.
        if (!HasFCVisitor.hasFC(node, this.database)) {
            String name = this.createCalculationAsName(node);
            FieldCollectInfo info = new FieldCollectInfo(node, name, this.fieldName);
            this.collector.add(info);
            return new ComputedLiteralNode(node.location(), name);
        }
        node.nodes = node
                .nodes
                .stream()
                .map(this::visit)
                .collect(Collectors.toList());
        return node;
    }

    @Override
    public Node visit(ExpressionNode node) throws SemanticException {
        return node;
    }

    @Override
    public Node visit(OpNode node) throws SemanticException {
        // OpNode, CompositeNode, AndNode and OrNode share the binary rule below; NotNode and
        // UnaryMinusNode share the unary prefix rule.
        return visit((BinaryOpNode) node);
    }

    @Override
    public Node visit(CompositeNode node) throws SemanticException {
        return visit((BinaryOpNode) node);
    }

    @Override
    public Node visit(AndNode node) throws SemanticException {
        return visit((BinaryOpNode) node);
    }

    @Override
    public Node visit(OrNode node) throws SemanticException {
        return visit((BinaryOpNode) node);
    }

    @Override
    public Node visit(NotNode node) throws SemanticException {
        return visit((UnaryPrefixNode) node);
    }

    @Override
    public Node visit(ParenNode node) throws SemanticException {
        // Parentheses are never extracted themselves; only their content is visited.
        node.node = this.visit(node.node);
        return node;
    }

    @Override
    public Node visit(UnaryMinusNode node) throws SemanticException {
        return visit((UnaryPrefixNode) node);
    }

    @Override
    public Node visit(BinaryOpNode node) throws SemanticException {
        // Extracted only when the subtree contains a field and hasFC is false; a field-free
        // expression such as 1 + 2 stays, and its operands are visited, where literal handling
        // depends on needPreEvaluation.
        if (HasFieldVisitor.existField(node) && !HasFCVisitor.hasFC(node, this.database)) {
            String name = this.createCalculationAsName(node);
            FieldCollectInfo info = new FieldCollectInfo(node, name, this.fieldName);
            this.collector.add(info);
            return new ComputedLiteralNode(node.location(), name);
        }
        // Left is visited before right, so entries reach the collector in left-to-right order.
        node.left = this.visit(node.left);
        node.right = this.visit(node.right);
        return node;
    }

    @Override
    public Node visit(UnaryPrefixNode node) throws SemanticException {
        // Same rule as the binary case, applied to the single operand.
        if (HasFieldVisitor.existField(node) && !HasFCVisitor.hasFC(node, this.database)) {
            String name = this.createCalculationAsName(node);
            FieldCollectInfo info = new FieldCollectInfo(node, name, this.fieldName);
            this.collector.add(info);
            return new ComputedLiteralNode(node.location(), name);
        }
        node.node = this.visit(node.node);
        return node;
    }

    public String createCalculationAsName(Node astNode) {
        // In direct mode field must already be set, and every extracted subtree receives that same
        // alias.
        if (this.engine != null && this.engine.isDirect()) {
            return this.field.getAlias();
        }
        // Example: a subtree whose toString hashes to -1234 is named calc_1234_ok; identical
        // subtrees get identical names.
        return "calc_" + Math.abs(astNode.toString().hashCode()) + "_ok";
    }
}
