/*
 * Folds constant parts of an expression tree into literal nodes and swaps field references for
 * hash names. It walks the tree through NodeVisitor. At a CASE, call, binary or unary node that
 * passes its checks, it rewrites the subtree with JexlTransformerVisitor, prints it with
 * StringVisitor, runs the script through JEXLHelper and puts a literal built from the result in
 * place of the subtree. A subtree that fails its checks is descended into instead, so its parts
 * can still be folded one by one. Field names are resolved through the SqlQueryContext given at
 * construction.
 */
package com.zensadex.tools.calcite.engine.ast.visitor;

import com.zensadex.tools.calcite.engine.ast.node.Node;
import com.zensadex.tools.calcite.engine.ast.node.expression.BinaryOpNode;
import com.zensadex.tools.calcite.engine.ast.node.expression.CallNode;
import com.zensadex.tools.calcite.engine.ast.node.expression.CaseNode;
import com.zensadex.tools.calcite.engine.ast.node.expression.UnaryPrefixNode;
import com.zensadex.tools.calcite.engine.ast.node.literal.FieldLiteralNode;
import com.zensadex.tools.calcite.engine.ast.node.literal.HashLiteralNode;
import com.zensadex.tools.calcite.engine.ast.node.literal.PreEvaluationLiteralNode;
import com.zensadex.tools.calcite.engine.exception.SemanticException;
import com.zensadex.tools.calcite.engine.sql.SqlQueryContext;
import com.zensadex.tools.calcite.engine.sql.fun.ConvertUtils;
import com.zensadex.tools.calcite.engine.sql.tool.CalculationHelper;
import com.zensadex.tools.calcite.engine.sql.transformer.JEXLHelper;
import com.zensadex.tools.calcite.engine.sql.transformer.TransformerHelper;
import com.zensadex.tools.calcite.engine.sql.translation.FieldCollector;
import com.zensadex.tools.calcite.engine.sql.translation.SupportDatabase;

public class PreEvaluationVisitor extends NodeVisitor {
    private final FieldCollector collector;
    private final SqlQueryContext sqlQueryContext;
    private final int hashCode;
    private final SupportDatabase database;
    private final Node originalAst;

    public PreEvaluationVisitor(Node ast, SupportDatabase database, SqlQueryContext sqlQueryContext) {
        this.sqlQueryContext = sqlQueryContext;
        this.database = database;
        this.originalAst = ast;
        // The hash is taken once, here, from the unquoted text of the tree, so later in-place
        // rewrites of the same tree do not change it. originalAst holds that same reference.
        this.hashCode = StringVisitor.toString(originalAst).hashCode();
        this.collector = new FieldCollector(database);
    }

    @Override
    public Node visit(FieldLiteralNode node) throws SemanticException {
        // Each field reference becomes a HashLiteralNode holding the name the query context maps
        // it to. NodeVisitor's assignment puts that node where the field was.
        String hash = sqlQueryContext.getHashByName(node.value);
        return new HashLiteralNode(node.location(), hash);
    }

    @Override
    public Node visit(CaseNode node) throws SemanticException {
        // A CASE with no field anywhere inside is evaluated whole. Otherwise NodeVisitor visits
        // its parts, which may fold branch by branch.
        if (!HasFieldVisitor.existField(node)) {
            Node n = new JexlTransformerVisitor().visit(node);
            String script = StringVisitor.toString(n);
            Object o = JEXLHelper.execute(script);
            return getLiteralAfterJexlExecute(node, o);
        }
        return super.visit(node);
    }

    @Override
    public Node visit(BinaryOpNode node) throws SemanticException {
        if (IsAggregationExpVisitor.isSimpleAggregation(node)&& HasFieldVisitor.existField(node)) {
            Node n = new JexlTransformerVisitor().visit(node);
            String script = StringVisitor.toString(n);
            Object o = JEXLHelper.execute(script);

            // When the test passes, the whole subtree becomes one literal. Otherwise left and
            // right are visited separately through NodeVisitor.
            return getLiteralAfterJexlExecute(node, o);
        }
        return super.visit(node);
    }

    @Override
    public Node visit(UnaryPrefixNode node) throws SemanticException {
        // NOT and unary minus also reach this method, routed here by NodeVisitor. An operand with
        // no field is folded together with its operator.
        if (!HasFieldVisitor.existField(node)) {
            Node n = new JexlTransformerVisitor().visit(node);
            String script = StringVisitor.toString(n);
            Object o = JEXLHelper.execute(script);
            return getLiteralAfterJexlExecute(node, o);
        }
        return super.visit(node);
    }

    @Override
    public Node visit(CallNode node) throws SemanticException {
        // A call is folded only when it is not a simple aggregation, uses no field, has no FC for
        // this database and no table computed expression.
        if (!IsAggregationExpVisitor.isSimpleAggregation(node) && !HasFieldVisitor.existField(node) && !HasFCVisitor.hasFC(node, database) && !HasTableComputedExpVisitor.hasTableComputedExpression(node)) {
            String script = StringVisitor.toString(new JexlTransformerVisitor().visit(node));
            Object o = JEXLHelper.execute(script);
            return getLiteralAfterJexlExecute(node, o);
        }
        // When any check fails, only the parameters are visited, so a constant argument can still
        // fold on its own.
        return super.visit(node);
    }

    /**
     * Maps the JEXL result to a literal node. For example, an Integer 3 gives a number literal
     * "3", and a String abc gives a string literal that StringVisitor later prints as 'abc'.
     */
    private Node getLiteralAfterJexlExecute(Node node, Object o) {
        if (o instanceof Number) {
            return TransformerHelper.number(String.valueOf(o));
        } else if (o instanceof String) {
            //避免把聚合表达式的执行结果误认为字符串常量
            if (IsAggregationExpVisitor.isSimpleAggregation((String) o)) {
                // This node is built without a location, and StringVisitor prints its value raw,
                // so the aggregation text goes back into the output without quotes.
                return new PreEvaluationLiteralNode(null, o.toString());
            } else {
                return TransformerHelper.string(String.valueOf(o));
            }
        } else if (o instanceof Object[]) {
            // An array becomes an identifier holding the text from array2String, which prints
            // without quotes. Primitive int, float, double and boolean arrays pass through
            // ConvertUtils.toObject first, so the same array2String call serves them.
            return TransformerHelper.identifier(CalculationHelper.array2String((Object[]) o));
        } else if (o instanceof int[]) {
            return TransformerHelper.identifier(CalculationHelper.array2String(ConvertUtils.toObject((int[]) o)));
        } else if (o instanceof float[]) {
            return TransformerHelper.identifier(CalculationHelper.array2String(ConvertUtils.toObject((float[]) o)));
        } else if (o instanceof double[]) {
            return TransformerHelper.identifier(CalculationHelper.array2String(ConvertUtils.toObject((double[]) o)));
        } else if (o instanceof boolean[]) {
            return TransformerHelper.identifier(CalculationHelper.array2String(ConvertUtils.toObject((boolean[]) o)));
        }
        // Any other result falls back to String.valueOf and is printed raw. A Boolean true gives
        // true, and a null result gives the text null.
        return new PreEvaluationLiteralNode(null, String.valueOf(o));
    }

    public FieldCollector getCollector() {
        return collector;
    }

    public SqlQueryContext getSqlQueryContext() {
        return sqlQueryContext;
    }

    public int getHashCode() {
        return hashCode;
    }

    public SupportDatabase getDatabase() {
        return database;
    }

    public Node getOriginalAst() {
        return originalAst;
    }

}
