/*
 * Converts the parse tree for one calculation statement into Node objects, with one visit method
 * per grammar alternative. Each method recurses into its children through visit and stamps the new
 * node with the location of the rule's first token. Literals are unwrapped along the way: the
 * first and last characters are stripped from dates, strings and fields, dates are re-formatted
 * through DateParser, and a unary minus on a number becomes a signed number literal. When a
 * SqlQueryContext is given, a field naming a calculated field is replaced by the parsed tree of
 * that field's own expression, which re-enters AntlrUtil.parse with the same context.
 */
package com.zensadex.tools.calcite.engine.sql.tool;

import com.zensadex.tools.calcite.engine.ast.Location;
import com.zensadex.tools.calcite.engine.ast.node.Node;
import com.zensadex.tools.calcite.engine.ast.node.expression.AndNode;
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
import com.zensadex.tools.calcite.engine.ast.node.literal.BooleanLiteralNode;
import com.zensadex.tools.calcite.engine.ast.node.literal.DateLiteralNode;
import com.zensadex.tools.calcite.engine.ast.node.literal.FieldLiteralNode;
import com.zensadex.tools.calcite.engine.ast.node.literal.HashLiteralNode;
import com.zensadex.tools.calcite.engine.ast.node.literal.IdentifierLiteralNode;
import com.zensadex.tools.calcite.engine.ast.node.literal.NullLiteralNode;
import com.zensadex.tools.calcite.engine.ast.node.literal.NumberLiteralNode;
import com.zensadex.tools.calcite.engine.ast.node.literal.StringLiteralNode;
import com.zensadex.tools.calcite.engine.ast.node.stmt.ElseIfNode;
import com.zensadex.tools.calcite.engine.ast.node.stmt.ElseNode;
import com.zensadex.tools.calcite.engine.ast.node.stmt.ThenNode;
import com.zensadex.tools.calcite.engine.ast.node.stmt.WhenNode;
import com.zensadex.tools.calcite.engine.exception.SemanticException;
import com.zensadex.tools.calcite.engine.parser.CalculationBaseVisitor;
import com.zensadex.tools.calcite.engine.parser.CalculationParser;
import com.zensadex.tools.calcite.engine.sql.SqlQueryContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.Token;

public class CST2AST extends CalculationBaseVisitor<Node> {
    /**
     * May be null, in which case visitFieldLiteralNode keeps every field as a plain
     * FieldLiteralNode. Nested parses of calculated fields receive this same context.
     */
    SqlQueryContext sqlQueryContext;

    public CST2AST(SqlQueryContext sqlQueryContext) {
        this.sqlQueryContext = sqlQueryContext;
    }

    /**
     * Every node built here is located at the first token of its rule, not at its operator.
     */
    public static Location location(Token token) {
        return new Location(token);
    }

    @Override
    public Node visitStatement(CalculationParser.StatementContext ctx) {
        return visit(ctx.stat());
    }

    @Override
    public Node visitAndExpr(CalculationParser.AndExprContext ctx) {
        // The left operand is visited before the right, so a SemanticException raised in the left
        // operand is the one reported.
        Node left = visit(ctx.left);
        Node right = visit(ctx.right);
        return new AndNode(
                location(ctx.start),
                left,
                right
        );
    }

    @Override
    public Node visitDateLiteralNode(CalculationParser.DateLiteralNodeContext ctx) {
        String value = ctx.getText();
        // Drops the first and last characters, the delimiters around the literal, leaving the bare
        // date text for DateParser.
        value = value.substring(1, value.length() - 1);
        Date date = DateParser.parse(value);
        // A null from DateParser means the text is not an accepted date or time. It is rejected
        // here, at parse time, with the literal's position.
        if (date == null) {
            throw new SemanticException(AntlrUtil.position(ctx.start), "语法错误", "日期或时间常量: ", value, " 不符合规范");
        }
        // The node stores the text form produced by DateParser.toStandardString rather than the
        // literal as written.
        return new DateLiteralNode(location(ctx.start), DateParser.toStandardString(date));
    }

    @Override
    public Node visitNumberLiteralNode(CalculationParser.NumberLiteralNodeContext ctx) {
        // The number is kept as its source text, with no numeric conversion at this stage.
        return new NumberLiteralNode(location(ctx.start), ctx.getText());
    }

    @Override
    public Node visitBooleanLiteralNode(CalculationParser.BooleanLiteralNodeContext ctx) {
        return new BooleanLiteralNode(location(ctx.start), ctx.getText());
    }

    @Override
    public Node visitCaseStatement(CalculationParser.CaseStatementContext ctx) {
        var cond = ctx.case_statement().cond;
        Node condNode = visit(cond);
        List<CalculationParser.When_statementContext> whenStatementContexts = ctx.case_statement().when_statement();
        // WHEN and THEN lists are collected separately, each in source order, so the i-th WhenNode
        // corresponds to the i-th ThenNode by index alone.
        List<WhenNode> whenNodeList = whenStatementContexts.stream()
                .map(this::visit)
                .map(o -> (WhenNode) o)
                .collect(Collectors.toList());
        List<CalculationParser.Then_statementContext> thenStatementContexts = ctx.case_statement().then_statement();
        List<ThenNode> thenNodeList = thenStatementContexts.stream()
                .map(this::visit)
                .map(o -> (ThenNode) o)
                .collect(Collectors.toList());

        ParserRuleContext elseStatement = ctx.case_statement().else_statement();
        ElseNode elseNode = (ElseNode) visit(elseStatement);

        return new CaseNode(location(ctx.start),
                condNode,
                whenNodeList,
                thenNodeList,
                elseNode);
    }

    @Override
    public Node visitCallStatement(CalculationParser.CallStatementContext ctx) {
        var nameContext = ctx.call_statement().identifier();
        // Arguments are visited left to right, so params keeps source order, and a call with no
        // arguments yields an empty list.
        List<Node> params = ctx.call_statement().stat()
                .stream()
                .map(this::visit)
                .collect(Collectors.toList());
        // Function names are upper-cased, so sum(x) and SUM(x) produce the same CallNode name.
        String name = nameContext.getText().toUpperCase();
        return new CallNode(location(ctx.start), name, params);

    }

    @Override
    public Node visitCompositeExpr(CalculationParser.CompositeExprContext ctx) {
        Node left = visit(ctx.left);
        Node right = visit(ctx.right);
        // The operator is kept as the token's text exactly as written.
        String op = ctx.op.getText();
        return new CompositeNode(location(ctx.start),
                left,
                op,
                right);
    }

    @Override
    public Node visitOpExpr(CalculationParser.OpExprContext ctx) {
        Node left = visit(ctx.left);
        Node right = visit(ctx.right);
        String op = ctx.op.getText();
        return new OpNode(location(ctx.start),
                left,
                op,
                right);
    }

    @Override
    public Node visitOrExpr(CalculationParser.OrExprContext ctx) {
        Node left = visit(ctx.left);
        Node right = visit(ctx.right);
        return new OrNode(location(ctx.start), left, right);
    }

    @Override
    public Node visitIfStatement(CalculationParser.IfStatementContext ctx) {
        Node cond = visit(ctx.if_statement().cond);
        ThenNode then = (ThenNode) visit(ctx.if_statement().then_statement());
        List<ElseIfNode> elseIfNodeList = ctx.if_statement().elseif_statement()
                .stream()
                .map(this::visit)
                .map(o -> (ElseIfNode) o)
                .collect(Collectors.toList());
        // The else branch is optional, so elseNode stays null when the source has none.
        ElseNode elseNode = null;
        if (ctx.if_statement().else_statement() != null) {
            elseNode = (ElseNode) visit(ctx.if_statement().else_statement());
        }

        //构建when 和 then 列表
        List<WhenNode> whenList = new ArrayList<>();
        List<ThenNode> thenList = new ArrayList<>();
        whenList.add(new WhenNode(cond.location(), cond));
        thenList.add(then);
        for (Node n : elseIfNodeList) {
            ElseIfNode elseIfNode = (ElseIfNode) n;
            whenList.add(new WhenNode(elseIfNode.cond.location(), elseIfNode.cond));
            thenList.add(new ThenNode(elseIfNode.then.location(), elseIfNode.then));
        }


        // The IfNode keeps the source shape: the first condition and its branch, the ELSEIF nodes
        // in source order, and a possibly null else.
        return new IfNode(location(ctx.start), cond, then, elseIfNodeList, elseNode);
    }

    @Override
    public Node visitIdentifierStatement(CalculationParser.IdentifierStatementContext ctx) {
        // Each part goes through visitIdentifier, so any part may come back as a HashLiteralNode.
        List<Node> nodes = ctx.identifier_statement().identifier()
                .stream()
                .map(this::visit)
                .collect(Collectors.toList());

        // Only a lone hash part is returned bare. A single ordinary identifier, and every
        // multi-part identifier even if it contains a hash, is wrapped in an
        // IdentifierStatementNode.
        if (nodes.size() == 1) {
            Node node = nodes.getFirst();
            if (node instanceof HashLiteralNode) {
                return node;
            }
        }

        return new IdentifierStatementNode(location(ctx.start), nodes);
    }

    @Override
    public Node visitFieldLiteralNode(CalculationParser.FieldLiteralNodeContext ctx) {
        String value = ctx.getText();
        // Strips the first and last characters, the field delimiters, so the lookup uses the bare
        // field name.
        value = value.substring(1, value.length() - 1);

        if (sqlQueryContext != null) {
            // A non-null result is the expression text of a calculated field with that name. It is
            // parsed with the same context, and its tree is returned in place of the field
            // reference.
            String operation = sqlQueryContext.getOperationWhereIsCalculationByName(value);
            if (operation != null) {
                try {
                    return AntlrUtil.parse(operation, sqlQueryContext);
                } catch (StackOverflowError e) {
                    throw new SemanticException(AntlrUtil.position(ctx.start), "语法错误", ",检测到循环引用，字段 ", value);
                } catch (IOException e) {
                    // After an IOException the stack trace is printed and control falls through to
                    // the plain FieldLiteralNode below.
                    e.printStackTrace();
                }
            }
        }

        // Reached when there is no context, when no calculated field has this name, or after an
        // IOException above.
        return new FieldLiteralNode(location(ctx.start), value);
    }

    @Override
    public Node visitNullLiteralNode(CalculationParser.NullLiteralNodeContext ctx) {
        return new NullLiteralNode(location(ctx.start));
    }

    @Override
    public Node visitNotExpr(CalculationParser.NotExprContext ctx) {
        return new NotNode(location(ctx.start), visit(ctx.stat()));
    }

    @Override
    public Node visitParenExpr(CalculationParser.ParenExprContext ctx) {
        return new ParenNode(location(ctx.start), visit(ctx.stat()));
    }

    @Override
    public Node visitUnaryMinusExpr(CalculationParser.UnaryMinusExprContext ctx) {
        UnaryMinusNode node = new UnaryMinusNode(location(ctx.start), visit(ctx.stat()));
        Node param = node.node;
        // A negated number literal is folded into a signed literal by toggling its leading minus:
        // literal 5 gives -5, and a literal already holding -5 gives 5. Any other operand keeps
        // the UnaryMinusNode.
        if (param instanceof NumberLiteralNode) {//将一元减法转化成负数
            String value = ((NumberLiteralNode) param).value;
            // The folded literal takes the location of the minus expression's first token, not
            // that of the digits.
            return new NumberLiteralNode(node.location(), value.startsWith("-") ? value.substring(1) : "-" + value);
        }

        return node;
    }

    @Override
    public Node visitStringLiteralNode(CalculationParser.StringLiteralNodeContext ctx) {
        String value = ctx.getText();
        // Only the surrounding quote characters are removed; anything inside, including escape
        // sequences, is kept as written.
        return new StringLiteralNode(location(ctx.start), value.substring(1, value.length() - 1));
    }

    @Override
    public Node visitIdentifier(CalculationParser.IdentifierContext ctx) {
        String text = ctx.getText();
        // Classification rests on length alone: any identifier of exactly 24 characters, whatever
        // those characters are, becomes a HashLiteralNode.
        if (text.length() == 24) {
            return new HashLiteralNode(location(ctx.start), text);
        }
        return new IdentifierLiteralNode(location(ctx.start), ctx.getText());
    }

    @Override
    public Node visitElseif_statement(CalculationParser.Elseif_statementContext ctx) {
        // The condition and its THEN branch become one ElseIfNode, which visitIfStatement later
        // reads back through cond and then.
        Node code = visit(ctx.cond);
        ThenNode then = (ThenNode) visit(ctx.then_statement());
        return new ElseIfNode(location(ctx.start), code, then);
    }


    @Override
    public Node visitElse_statement(CalculationParser.Else_statementContext ctx) {
        return new ElseNode(location(ctx.start), visit(ctx.stat()));
    }

    /**
     * visitCaseStatement, visitIfStatement and visitElseif_statement cast the results of these
     * methods to WhenNode, ThenNode and ElseNode, so each method must return exactly that type.
     */
    @Override
    public Node visitWhen_statement(CalculationParser.When_statementContext ctx) {
        return new WhenNode(location(ctx.start), visit(ctx.stat()));
    }

    @Override
    public Node visitThen_statement(CalculationParser.Then_statementContext ctx) {
        return new ThenNode(location(ctx.start), visit(ctx.stat()));
    }

}
