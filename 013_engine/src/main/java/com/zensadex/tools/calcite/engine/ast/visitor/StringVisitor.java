/*
 * Turns an expression tree back into text, building each node's string from the strings of its
 * children. Literals print their stored value, with strings and dates in single quotes. Field,
 * hash and computed names are wrapped in the target database's quote character when a database is
 * given, and left bare otherwise. IF and CASE print with their keywords and a closing END, and
 * operators get single spaces around them. Grouping shows only where the tree holds a ParenNode,
 * because binary operators add no parentheses.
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
import com.zensadex.tools.calcite.engine.sql.translation.SupportDatabase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * 用于遍历AST字符串化
 */
public class StringVisitor extends ASTVisitor<String> {
    /**
     * Public and static, so one table serves every instance. MYSQL, IGNITE and HIVE map to a
     * backtick, and the other nine entries map to a double quote.
     */
    public static Map<SupportDatabase, String> quoteMap = new HashMap<>();

    static {
        quoteMap.put(SupportDatabase.MYSQL, "`");
        quoteMap.put(SupportDatabase.ORACLE, "\"");
        quoteMap.put(SupportDatabase.IGNITE, "`");
        quoteMap.put(SupportDatabase.MSSQL, "\"");
        quoteMap.put(SupportDatabase.POSTGRESQL, "\"");
        quoteMap.put(SupportDatabase.GREENPLUM, "\"");
        quoteMap.put(SupportDatabase.KYLIN, "\"");
        quoteMap.put(SupportDatabase.HIVE, "`");
        quoteMap.put(SupportDatabase.H2, "\"");
        quoteMap.put(SupportDatabase.EXASOL, "\"");
        quoteMap.put(SupportDatabase.KINGBASE8, "\"");
        quoteMap.put(SupportDatabase.DREMIO, "\"");
    }

    /**
     * Null when built with the no-arg constructor, which turns off quoting of names.
     */
    private SupportDatabase database;


    public static String toString(Node node, SupportDatabase database) {
        // Each call makes a new visitor, so no database setting carries over between calls.
        return new StringVisitor(database).visit(node);
    }

    public static String toString(Node node) {
        return new StringVisitor().visit(node);
    }

    public static String getQuote(SupportDatabase database) {
        // This returns an empty string for a database that is null or not in the table.
        String r = quoteMap.get(database);
        return r == null ? "" : r;
    }

    public StringVisitor(SupportDatabase database) {
        this.database = database;
    }

    public StringVisitor() {
    }

    @Override
    public String visit(DateLiteralNode node) {
        // The value is placed between single quotes exactly as stored, so abc prints as 'abc'.
        return "'" + node.value + "'";
    }

    @Override
    public String visit(StringLiteralNode node) {
        return "'" + node.value + "'";
    }

    @Override
    public String visit(NumberLiteralNode node) {
        // Numbers, nulls, booleans and identifiers print their stored text with no quotes.
        return node.value;
    }

    @Override
    public String visit(NullLiteralNode node) {
        return node.value;
    }

    @Override
    public String visit(BooleanLiteralNode node) {
        return node.value;
    }

    @Override
    public String visit(IdentifierLiteralNode node) throws SemanticException {
        return node.value;
    }

    @Override
    public String visit(FieldLiteralNode node) throws SemanticException {
        if (database == null) {
            return node.value;
        }
        // With MYSQL a field named amount prints as `amount`, and with ORACLE it prints as
        // "amount".
        return quoteMap.get(database) + node.value + quoteMap.get(database);
    }

    @Override
    public String visit(HashLiteralNode node) throws SemanticException {
        if (database == null) {
            return node.value;
        }
        return quoteMap.get(database) + node.value + quoteMap.get(database);
    }

    @Override
    public String visit(ComputedLiteralNode node) throws SemanticException {
        if (database == null) {
            return node.value;
        }
        return quoteMap.get(database) + node.value + quoteMap.get(database);
    }

    @Override
    public String visit(PreEvaluationLiteralNode node) throws SemanticException {
        // A folded value is printed raw, so an aggregation text kept by pre-evaluation goes back
        // unquoted.
        return node.value;
    }

    @Override
    public String visit(CallNode node) throws SemanticException {

        // Arguments are joined by a comma with no space. A call named SUM with a and b prints as
        // SUM(a,b), and one with no arguments prints as SUM().
        return node.name + "(" +
                node.params.stream().map(this::visit).collect(Collectors.joining(",")) + ")";
    }

    @Override
    public String visit(IfNode node) throws SemanticException {
        StringBuilder sb = new StringBuilder();
        // Example output: IF a > 1 THEN x ELSEIF a > 0 THEN y ELSE z END. The THEN keyword comes
        // from the ThenNode visit.
        sb.append("IF ")
                .append(visit(node.cond))
                .append(" ")
                .append(visit(node.then));
        // An absent or empty ELSEIF list adds nothing, not even a space.
        if (node.elseifList != null && !node.elseifList.isEmpty()) {
            sb.append(" ");
            sb.append(node.elseifList.stream().map(this::visit).collect(Collectors.joining(" ")));
        }
        if (node.elseNode != null) {
            sb.append(" ").append(visit(node.elseNode));
        }
        sb.append(" END");
        return sb.toString();
    }

    @Override
    public String visit(ElseIfNode node) {
        return "ELSEIF " + visit(node.cond) + " " + visit(node.then);
    }

    @Override
    public String visit(ElseNode node) throws SemanticException {
        return "ELSE " + visit(node.stat);
    }

    @Override
    public String visit(CaseNode node) throws SemanticException {
        StringBuilder sb = new StringBuilder();
        List<WhenNode> whenList = node.whenList;
        List<ThenNode> thenList = node.thenList;
        Node cond = node.cond;
        Node elseExpr = node.elseExpr;
        sb.append("CASE ");
        // A present cond gives the form CASE x WHEN ..., and without it the output starts CASE
        // WHEN ....
        if (cond != null) {
            sb.append(visit(cond));
            sb.append(" ");
        }
        if (whenList != null) {
            // WHEN and THEN entries are paired by index, so thenList needs at least as many
            // entries as whenList. A space goes between pairs but not after the last one, and ELSE
            // brings its own leading space.
            for (int i = 0; i < whenList.size(); i++) {
                Node when = whenList.get(i);
                Node then = thenList.get(i);
                sb.append(visit(when));
                sb.append(" ");
                sb.append(visit(then));
                if (i < whenList.size() - 1) {
                    sb.append(" ");
                }
            }
        }
        if (elseExpr != null) {
            sb.append(" ").append(visit(elseExpr));
        }
        sb.append(" END");
        return sb.toString();

    }

    @Override
    public String visit(WhenNode node) throws SemanticException {
        return "WHEN " + visit(node.stat);
    }

    @Override
    public String visit(ThenNode node) throws SemanticException {
        return "THEN " + visit(node.stat);
    }

    @Override
    public String visit(IdentifierStatementNode node) throws SemanticException {
        // Parts are joined by single spaces, and String.join over one string returns it unchanged.
        return String.join(" ", node.nodes.stream().map(this::visit).collect(Collectors.joining(" ")));
    }

    @Override
    public String visit(ExpressionNode node) throws SemanticException {
        return null;
    }

    @Override
    public String visit(OpNode node) throws SemanticException {
        return visit((BinaryOpNode) node);
    }

    @Override
    public String visit(CompositeNode node) throws SemanticException {
        return visit((BinaryOpNode) node);
    }

    @Override
    public String visit(AndNode node) throws SemanticException {
        return visit((BinaryOpNode) node);
    }

    @Override
    public String visit(OrNode node) throws SemanticException {
        return visit((BinaryOpNode) node);
    }

    @Override
    public String visit(NotNode node) throws SemanticException {
        return visit((UnaryPrefixNode) node);
    }

    @Override
    public String visit(ParenNode node) throws SemanticException {
        // Parentheses are added only here, so a tree for (a + b) * c keeps them only through its
        // ParenNode.
        return "(" + visit(node.node) + ")";
    }

    @Override
    public String visit(UnaryMinusNode node) throws SemanticException {
        // Unary minus prints with no space, as -x. Other prefix operators go through the
        // UnaryPrefixNode method, which puts a space after the operator.
        return "-" + visit(node.node);
    }

    @Override
    public String visit(BinaryOpNode node) throws SemanticException {
        // OpNode, CompositeNode, AndNode and OrNode all print here as left, operator and right,
        // each separated by one space, as in a + b.
        return visit(node.left) + " " + node.op + " " + visit(node.right);
    }

    @Override
    public String visit(UnaryPrefixNode node) throws SemanticException {
        return node.op + " " + visit(node.node);
    }


    public SupportDatabase getDatabase() {
        return database;
    }


}
