/*
 * Rewrites function-call nodes of an expression tree into SQL-shaped nodes. Each method reads the
 * call's parameters by position and assembles new nodes through the TransformerHelper builders.
 * Some calls become infix predicates (IN, LIKE, BETWEEN, IS NOT NULL), some become CASE
 * expressions (division, IIF), and some become EXTRACT or COUNT(DISTINCT …). Methods declared
 * abstract must be supplied by a subclass, and a few calls are returned untouched. The methods
 * keep no shared state, so they can be called in any order.
 */
package com.zensadex.tools.calcite.engine.sql.transformer;

import com.zensadex.tools.calcite.engine.ast.node.LiteralNode;
import com.zensadex.tools.calcite.engine.ast.node.Node;
import com.zensadex.tools.calcite.engine.ast.node.expression.CallNode;
import com.zensadex.tools.calcite.engine.ast.node.expression.CaseNode;
import com.zensadex.tools.calcite.engine.ast.node.expression.CompositeNode;
import com.zensadex.tools.calcite.engine.ast.node.expression.IdentifierStatementNode;
import com.zensadex.tools.calcite.engine.ast.node.expression.NotNode;
import com.zensadex.tools.calcite.engine.ast.node.expression.OpNode;
import com.zensadex.tools.calcite.engine.ast.node.literal.IdentifierLiteralNode;
import com.zensadex.tools.calcite.engine.ast.node.literal.NullLiteralNode;
import com.zensadex.tools.calcite.engine.ast.node.literal.NumberLiteralNode;
import com.zensadex.tools.calcite.engine.ast.node.literal.StringLiteralNode;
import com.zensadex.tools.calcite.engine.ast.node.stmt.ElseNode;
import com.zensadex.tools.calcite.engine.ast.node.stmt.ThenNode;
import com.zensadex.tools.calcite.engine.ast.node.stmt.WhenNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import static com.zensadex.tools.calcite.engine.sql.transformer.TransformerHelper.callExpression;
import static com.zensadex.tools.calcite.engine.sql.transformer.TransformerHelper.identifier;
import static com.zensadex.tools.calcite.engine.sql.transformer.TransformerHelper.identifierExpression;
import static com.zensadex.tools.calcite.engine.sql.transformer.TransformerHelper.opExpression;
import static com.zensadex.tools.calcite.engine.sql.transformer.TransformerHelper.parenExpression;
import static com.zensadex.tools.calcite.engine.sql.transformer.TransformerHelper.string;

/**
 * Declares no fields, so every concrete method here builds its result only from the call node it
 * is given.
 */
public abstract class AbstractTransformer implements ITransformer {
    @Override
    public Node IN(CallNode node) {
        // The first parameter is the tested field and the rest are the list items; getFirst throws
        // NoSuchElementException when the call has no parameters. The field is wrapped in
        // parentheses so a compound expression is grouped before IN applies, e.g. IN(a+b, 'x', 2)
        // yields (a+b) IN ( 'x' , 2 ).
        var field = node.params.getFirst();
        var args = node.params.stream().skip(1).toList();
        var params = new ArrayList<Node>();
        params.add(parenExpression(field));
        params.add(identifier("IN"));
        params.add(identifier("("));
        for (int i = 0; i < args.size(); i++) {
            var arg = args.get(i);
            // Only literals other than numbers whose whole text looks like a date or time are
            // wrapped in PARSEDATETIME, with the pattern that matched. A four-digit text gets
            // pattern "yyyy".
            if (arg instanceof LiteralNode && !(arg instanceof NumberLiteralNode) && isDateTimeFormat(((LiteralNode) arg).value)) {
                var dateValue = ((LiteralNode) arg).value;
                // The pattern is found again from the same text, e.g. a
                // four-digit-dash-two-dash-two value gets "yyyy-MM-dd"; the value and the pattern
                // are both emitted as string literals.
                var parsedDate = callExpression("PARSEDATETIME", string(dateValue),  string(getDateFormatPattern(dateValue)));
                params.add(parsedDate);
            } else {
                params.add(arg);
            }
            // A comma goes only between items, so three items give two commas and a single item
            // gives none.
            if (i < args.size() - 1) {
                params.add(identifier(","));
            }
        }
        params.add(identifier(")"));
        return identifierExpression(params);
    }

    /**
     * String.matches needs the whole text to match, so extra characters fail. Only the digit
     * counts are checked, not whether month or day values are in range. A null value throws
     * NullPointerException.
     */
    private boolean isDateTimeFormat(String value) {
        return value.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}") ||
               value.matches("\\d{4}") ||
               value.matches("\\d{4}-\\d{2}-\\d{2}");
    }

    /**
     * Tests the shapes again and returns the matching pattern, throwing IllegalArgumentException
     * when none fits. The callers here check isDateTimeFormat first, so they never reach the
     * throw.
     */
    private String getDateFormatPattern(String value) {
        if (value.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}")) {
            return "yyyy-MM-dd HH:mm:ss";
        } else if (value.matches("\\d{4}")) {
            return "yyyy";
        } else if (value.matches("\\d{4}-\\d{2}-\\d{2}")) {
            return "yyyy-MM-dd";
        }
        throw new IllegalArgumentException("Unsupported");
    }


    @Override
    public Node NOTIN(CallNode node) {
        // Builds the same layout as IN with NOT IN as the keyword, but every item is copied as it
        // is, with no date wrapping.
        var field = node.params.getFirst();
        var args = node.params.stream().skip(1).toList();
        var params = new ArrayList<Node>();
        params.add(parenExpression(field));
        params.add(identifier("NOT IN"));
        params.add(identifier("("));
        for (int i = 0; i < args.size(); i++) {
            var arg = args.get(i);
            params.add(arg);
            if (i < args.size() - 1) {
                params.add(identifier(","));
            }
        }
        params.add(identifier(")"));
        return identifierExpression(params);
    }

    @Override
    public Node LIKE(CallNode node) {
        // Reads exactly two parameters and ignores any others; unlike IN and BETWEEN, the field is
        // not put in parentheses.
        var field = node.params.get(0);
        var value = node.params.get(1);
        return identifierExpression(field, identifier("LIKE"), value);
    }

    @Override
    public Node NOTLIKE(CallNode node) {
        var field = node.params.get(0);
        var value = node.params.get(1);
        return identifierExpression(field, identifier("NOT LIKE"), value);
    }

    @Override
    public Node BETWEEN(CallNode node) {
        // Each bound is checked on its own, so one bound may become TIMESTAMP 'text' while the
        // other stays as given. The prefix form TIMESTAMP is used here instead of the
        // PARSEDATETIME call used by IN.
        var field = node.params.get(0);
        var first = node.params.get(1);
        var second = node.params.get(2);

        Node processedFirst = first;
        Node processedSecond = second;

        if (first instanceof LiteralNode && !(first instanceof NumberLiteralNode) && isDateTimeFormat(((LiteralNode) first).value)) {
            var dateValue = ((LiteralNode) first).value;
            processedFirst = identifierExpression(identifier("TIMESTAMP"), string(dateValue));
        }

        if (second instanceof LiteralNode && !(second instanceof NumberLiteralNode) && isDateTimeFormat(((LiteralNode) second).value)) {
            var dateValue = ((LiteralNode) second).value;
            processedSecond = identifierExpression(identifier("TIMESTAMP"), string(dateValue));
        }

        return identifierExpression(
            parenExpression(field),
            identifier("BETWEEN"),
            processedFirst,
            identifier("AND"),
            processedSecond
        );
    }

    @Override
    public Node NOTBETWEEN(CallNode node) {
        // Both bounds are passed through unchanged, so date-shaped texts are not converted as they
        // are in BETWEEN.
        var field = node.params.get(0);
        var first = node.params.get(1);
        var second = node.params.get(2);
        return identifierExpression(parenExpression(field), identifier("NOT BETWEEN"), first, identifier("AND"), second);
    }

    @Override
    public Node NOTNULL(CallNode node) {
        // Only the first parameter is used, and IS NOT NULL follows it as a postfix.
        var field = node.params.getFirst();
        return identifierExpression(field, identifier("IS NOT NULL"));
    }

    /**
     * Abstract members like this one have no shared SQL form here; each concrete subclass must
     * supply its own rewrite.
     */
    @Override
    public abstract Node ROUND(CallNode node);

    @Override
    public abstract Node PI(CallNode node);

    @Override
    public abstract Node LOG(CallNode node);

    @Override
    public Node DIV(CallNode node) {
        // The divisor node is used twice, once in the zero test and once in the quotient.
        var left = node.params.get(0);
        var right = node.params.get(1);

        // The quotient node is placed in the ELSE branch.
        OpNode expression = opExpression("/", left, right);
        List<WhenNode> whenList = new ArrayList<>();
        List<ThenNode> thenList = new ArrayList<>();

        // The CASE returns NULL when the divisor equals 0 and the quotient itself otherwise.
        whenList.add(new WhenNode(node.location(),
            new CompositeNode(node.location(),parenExpression(right) , "=", new NumberLiteralNode(node.location(), "0"))));
        thenList.add(new ThenNode(node.location(), new NullLiteralNode(node.location())));

        return new CaseNode(node.location(), null, whenList, thenList, new ElseNode(node.location(), parenExpression(expression)));
    }

    @Override
    public Node COUNTD(CallNode node) {
        // Only the first parameter is read, giving COUNT(DISTINCT field).
        var field = node.params.getFirst();
        return callExpression("COUNT", identifierExpression(identifier("DISTINCT"), field));
    }

    @Override
    public abstract Node LEN(CallNode node);

    @Override
    public abstract Node CONCAT(CallNode node);

    @Override
    public abstract Node LEFT(CallNode node);

    @Override
    public abstract Node RIGHT(CallNode node);

    @Override
    public Node SUBSTR(CallNode node) {
        // Returned as given, so the call keeps its own name and arguments in the output.
        return node;
    }

    @Override
    public abstract Node REPLACE(CallNode node);

    @Override
    public abstract Node CONTAINS(CallNode node);

    @Override
    public abstract Node STARTSWITH(CallNode node);

    @Override
    public abstract Node ENDSWITH(CallNode node);

    @Override
    public abstract Node SPACE(CallNode node);

    @Override
    public abstract Node SPLIT(CallNode node);

    @Override
    public abstract Node ASCII(CallNode node);

    @Override
    public abstract Node CHAR(CallNode node);

    @Override
    public abstract Node TODAY(CallNode node);

    @Override
    public abstract Node NOW(CallNode node);

    @Override
    public abstract Node DATEFORMAT(CallNode node);

    @Override
    public Node DATEPART(CallNode node) {
        // The first parameter must be a StringLiteralNode, or the cast throws ClassCastException.
        // Its text becomes a bare identifier, so a part text of year with expression d yields
        // EXTRACT(year FROM d).
        var datePart = (StringLiteralNode) node.params.get(0);
        var dateExpression = node.params.get(1);

        return new CallNode(node.location(), "EXTRACT", new IdentifierStatementNode(node.location(),
            new IdentifierLiteralNode(node.location(), datePart.value),
            new IdentifierLiteralNode(node.location(), "FROM"),
            dateExpression
        ));
    }

    @Override
    public abstract Node YEAR(CallNode node);

    @Override
    public abstract Node MONTH(CallNode node);

    @Override
    public abstract Node DAY(CallNode node);


    @Override
    public abstract Node DATEADD(CallNode node);

    @Override
    public abstract Node DATEDIFF(CallNode node);

    @Override
    public abstract Node DATEPARSE(CallNode node);

    @Override
    public abstract Node WEEKDAY(CallNode node);

    @Override
    public abstract Node DAYOFYEAR(CallNode node);

    @Override
    public abstract Node WEEKOFMONTH(CallNode node);

    @Override
    public Node CONSTDATE(CallNode node) {
        // The first parameter is cast to LiteralNode and its text is emitted again as a string
        // literal. A number literal is therefore turned into a string node as well.
        var dateString = (LiteralNode) node.params.getFirst();
        return string(dateString.value);
    }

    @Override
    public abstract Node IFNULL(CallNode node);

    @Override
    public Node IIF(CallNode node) {
        // The parameters are the condition, the value when it holds, the value when it does not,
        // and an optional fourth value. Fewer than three parameters throw
        // IndexOutOfBoundsException here.
        var left = node.params.get(0);
        var right = node.params.get(1);
        var defaultValue = node.params.get(2);
        Node last;
        // A missing fourth parameter is caught and recorded as null, so the ELSE later falls back
        // to a NULL literal.
        try {
            last = node.params.get(3);
        } catch (IndexOutOfBoundsException e) {
            last = null;
        }

        List<WhenNode> whenList = new ArrayList<>();
        List<ThenNode> thenList = new ArrayList<>();
        // The same condition node is placed both here and under NotNode. With SQL three-valued
        // logic, a NULL condition satisfies neither WHEN, so the ELSE value is what applies then.
        whenList.add(new WhenNode(left.location(), left));
        thenList.add(new ThenNode(right.location(), right));
        whenList.add(new WhenNode(left.location(), new NotNode(left.location(), left)));
        thenList.add(new ThenNode(defaultValue.location(), defaultValue));

        var elseNode = new ElseNode(node.location(), Objects.requireNonNullElseGet(last, () -> new NullLiteralNode(node.location())));
        // create case node
        return new CaseNode(node.location(), null,
                whenList, thenList, elseNode);

    }

    @Override
    public abstract Node ISDATE(CallNode node);

    @Override
    public abstract Node ISNULL(CallNode node);

    @Override
    public abstract Node ZN(CallNode node);

    @Override
    public abstract Node STR(CallNode node);

    @Override
    public abstract Node INT(CallNode node);

    @Override
    public abstract Node FLOAT(CallNode node);

    @Override
    public abstract Node DATE(CallNode node);

    @Override
    public abstract Node DATETIME(CallNode node);

    @Override
    public Node EXP(CallNode node) {
        // Returned unchanged, as are SUM and POWER below, so these calls reach the output in their
        // original form.
        return node;
    }

    @Override
    public Node SUM(CallNode node) {
        return node;
    }

    @Override
    public Node POWER(CallNode node) {
        return node;
    }
}
