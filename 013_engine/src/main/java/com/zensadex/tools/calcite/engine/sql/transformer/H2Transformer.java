/*
 * Rewrites parsed function calls into node trees that spell H2 SQL. There is one public method per
 * source function name; each takes the CallNode and returns the node to emit in its place.
 * Table-calculation functions (INDEX, LOOKUP, RANK, RUNNING_*, WINDOW_*) become window expressions
 * built from TransformerHelper pieces, often raw text fragments such as "OVER" or "ORDER BY 1".
 * The overrides either rebuild the call, rename it in place, or return the incoming node
 * untouched. Many methods read arguments by position without checking the count, so a missing
 * argument surfaces as the list's own exception rather than as a message.
 */
package com.zensadex.tools.calcite.engine.sql.transformer;

import com.zensadex.tools.calcite.engine.ast.node.LiteralNode;
import com.zensadex.tools.calcite.engine.ast.node.Node;
import com.zensadex.tools.calcite.engine.ast.node.expression.CallNode;
import com.zensadex.tools.calcite.engine.ast.node.literal.IdentifierLiteralNode;
import com.zensadex.tools.calcite.engine.ast.node.literal.NumberLiteralNode;
import com.zensadex.tools.calcite.engine.ast.node.literal.StringLiteralNode;

public class H2Transformer extends AbstractTransformer {

    // tableau中的INDEX()窗口函数用ROW_NUMBER() OVER()来实现
    public Node INDEX(CallNode ast) {
        // The call's arguments are ignored. The result is ROW_NUMBER() followed by OVER and an
        // empty paren group, so the window has no partition and no ORDER BY.
        return TransformerHelper.identifierExpression(TransformerHelper.callExpression("ROW_NUMBER"), TransformerHelper.identifier("OVER"), TransformerHelper.parenExpression());
    }

    // 1 - ROW_NUMBER() OVER ()
    public Node FIRST(CallNode ast) {
        // Gives the row number's offset back from the start: the third row yields 1 - 3 = -2 and
        // the first row 0. The "1 - " text is carried as a number node in front of the
        // parenthesised ROW_NUMBER window.
        return TransformerHelper.identifierExpression(
                TransformerHelper.number("1 - "),
                TransformerHelper.parenExpression(
                        TransformerHelper.identifierExpression(TransformerHelper.callExpression("ROW_NUMBER"), TransformerHelper.identifier("OVER"), TransformerHelper.parenExpression())
                ));
    }

    // COUNT(COUNT(1)) OVER () - ROW_NUMBER() OVER ()
    public Node LAST(CallNode ast) {
        // The whole expression is parenthesised so the subtraction stays grouped when it is
        // embedded elsewhere. In a five-row result the second row yields 5 - 2 = 3 and the last
        // row 0.
        return TransformerHelper.parenExpression(TransformerHelper.identifierExpression(
                TransformerHelper.identifier("COUNT(COUNT(1)) OVER () -"),
                TransformerHelper.callExpression("ROW_NUMBER"), TransformerHelper.identifier("OVER"), TransformerHelper.parenExpression()
        ));
    }

    // LOOKUP(SUM(...), 正整数/负整数)
    // 正数用LEAD，负数用LAG，省略或非数字字面量时偏移量缺省为1
    public Node LOOKUP(CallNode ast) {
        // A null or empty argument list falls to the else branch and raises
        // IllegalArgumentException; only the first argument is mandatory.
        if (ast.params != null && !ast.params.isEmpty()) {
            Node operand = ast.params.get(0);
            Node numNode;
            NumberLiteralNode literalNode;
            try {
                // A missing second argument (IndexOutOfBoundsException) and one that is not a
                // NumberLiteralNode (ClassCastException, e.g. a column reference) both fall back
                // to an offset of 1.
                literalNode = (NumberLiteralNode) ast.params.get(1);
            } catch (IndexOutOfBoundsException | ClassCastException ignored) {
                literalNode = TransformerHelper.number("1");
            }
            int num;
            try {
                // A number literal that is not an integer, such as "1.5", or one beyond int range,
                // fails here and is reported as IllegalArgumentException.
                num = Integer.parseInt(literalNode.value);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("LOOKUP函数的第二个参数必须是数字: " + literalNode.value);
            }
            String offset;
            // The sign picks the direction and the magnitude becomes the offset: 2 gives LEAD(x,
            // 2), -3 gives LAG(x, 3), and 0 gives LEAD(x, 0), which reads the current row.
            if (num > 0) {
                offset = "LEAD";
                numNode = TransformerHelper.number(String.valueOf(num));
            } else if (num < 0) {
                offset = "LAG";
                numNode = TransformerHelper.number(String.valueOf(Math.abs(num)));
            } else {
                offset = "LEAD";
                numNode = TransformerHelper.number("0");
            }
            // The output reads, for example, LEAD(SUM(x), 2) OVER (ORDER BY 1).
            return TransformerHelper.identifierExpression(TransformerHelper.callExpression(offset, operand, numNode), TransformerHelper.identifier("OVER"), TransformerHelper.parenExpression(TransformerHelper.identifierExpression("ORDER BY 1")));
        } else {
            throw new IllegalArgumentException("LOOKUP函数至少需要一个参数");
        }
    }

    // RANK(SUM(1))
    // RANK(SUM(1), 'ASC')
    // RANK(SUM(1), 'DESC')
    // 最少1个参数，第2个参数可能的取值为asc或desc
    // SELECT RANK() OVER (ORDER BY SUM(1) ASC) FROM "SCHEMA"."employees" GROUP BY "SCHEMA"."employees"."last_name"
    public Node RANK(CallNode ast) {
        // The first argument is required; an empty list throws IndexOutOfBoundsException before
        // any output is built.
        Node operand = ast.params.get(0);
        // 第2个参数，用于指定asc/desc，省略后缺省为asc
        IdentifierLiteralNode identifier;
        try {
            // The second argument must be a string literal, and its text is emitted verbatim as
            // the sort direction, so 'DESC' gives ORDER BY operand DESC. Any other node type
            // raises ClassCastException, which is not caught.
            identifier = TransformerHelper.identifier(((StringLiteralNode) ast.params.get(1)).value);
        } catch (IndexOutOfBoundsException ignored) {
            identifier = TransformerHelper.identifier("ASC");
        }
        return TransformerHelper.identifierExpression(TransformerHelper.callExpression("RANK"), TransformerHelper.identifier("OVER"), TransformerHelper.parenExpression(TransformerHelper.identifierExpression("ORDER BY", operand, identifier)));
    }

    // RANK_PERCENTILE(SUM(1))
    // RANK_PERCENTILE(SUM(1), 'ASC')
    // RANK_PERCENTILE(SUM(1), 'DESC')
    // 最少1个参数，第2个参数可能的取值为asc或desc
    // SELECT PERCENT_RANK() OVER (ORDER BY SUM(1) DESC) FROM "SCHEMA"."employees" GROUP BY "SCHEMA"."employees"."last_name"
    // H2中用PERCENT_RANK(窗口函数)实现
    public Node RANK_PERCENTILE(CallNode ast) {
        Node operand = ast.params.get(0);
        // 第2个参数，用于指定asc/desc，省略后缺省为asc
        IdentifierLiteralNode identifier;
        try {
            identifier = TransformerHelper.identifier(((StringLiteralNode) ast.params.get(1)).value);
        } catch (IndexOutOfBoundsException ignored) {
            identifier = TransformerHelper.identifier("ASC");
        }
        // Same shape as RANK but with PERCENT_RANK, which yields (rank - 1) / (rows - 1): in five
        // rows the first-ranked row gets 0 and the last gets 1.
        return TransformerHelper.identifierExpression(TransformerHelper.callExpression("PERCENT_RANK"), TransformerHelper.identifier("OVER"), TransformerHelper.parenExpression(TransformerHelper.identifierExpression("ORDER BY", operand, identifier)));
    }

    // TOTAL(expr) ---> SUM(expr) OVER()
    public Node TOTAL(CallNode ast) {
        Node operand = ast.params.get(0);
        // OVER is built here as an argument-less call, rather than the OVER identifier plus empty
        // paren group used elsewhere. The window has no partition or order, so each row receives
        // the total over all rows.
        return TransformerHelper.identifierExpression(TransformerHelper.callExpression("SUM", operand), TransformerHelper.callExpression("OVER"));
    }

    // SIZE() 返回分区大小，COUNT(COUNT(1)) OVER ()，语法：SIZE()
    public Node SIZE(CallNode ast) {
        // The arguments are ignored, and the whole window expression is a single raw text
        // fragment.
        return TransformerHelper.identifierExpression("COUNT(COUNT(1)) OVER ()");
    }

    // RUNNING_SUM(SUM(1))
    // SELECT SUM(SUM(1)) OVER (ORDER BY 1 ROWS UNBOUNDED PRECEDING) FROM "SCHEMA"."employees"
    public Node RUNNING_SUM(CallNode ast) {
        // getFirst throws NoSuchElementException on an empty list, whereas the nearby get(0) calls
        // throw IndexOutOfBoundsException.
        Node operand = ast.params.getFirst();
        // The frame runs from the first row to the current one, so each row adds its value to all
        // earlier ones: values 3, 5, 2 give 3, 8, 10.
        return TransformerHelper.identifierExpression(TransformerHelper.callExpression("SUM", operand), TransformerHelper.identifier("OVER"), TransformerHelper.parenExpression(TransformerHelper.identifierExpression("ORDER BY 1 ROWS UNBOUNDED PRECEDING")));
    }

    public Node RUNNING_COUNT(CallNode ast) {
        Node operand = ast.params.get(0);
        // Unlike RUNNING_SUM, this window orders by the operand itself and has no explicit frame.
        // The default frame therefore applies, and rows with equal operand values share the same
        // running result.
        return TransformerHelper.identifierExpression(TransformerHelper.callExpression("COUNT", operand), TransformerHelper.identifier("OVER"), TransformerHelper.parenExpression(TransformerHelper.identifierExpression("ORDER BY", operand)));
    }

    public Node RUNNING_AVG(CallNode ast) {
        Node operand = ast.params.get(0);
        // With the operand as the sort key, values 2, 4, 4 yield averages 2, then 3.33 for both
        // 4s, because peers share a frame.
        return TransformerHelper.identifierExpression(TransformerHelper.callExpression("AVG", operand), TransformerHelper.identifier("OVER"), TransformerHelper.parenExpression(TransformerHelper.identifierExpression("ORDER BY", operand)));
    }

    public Node RUNNING_MAX(CallNode ast) {
        Node operand = ast.params.getFirst();
        // "ORDER BY" is a text node, while 1 and the frame clause are separate identifier nodes;
        // together they form the same frame as RUNNING_SUM. Values 3, 1, 4 give running maxima 3,
        // 3, 4.
        return TransformerHelper.identifierExpression(TransformerHelper.callExpression("MAX", operand), TransformerHelper.identifier("OVER"), TransformerHelper.parenExpression(TransformerHelper.identifierExpression("ORDER BY", TransformerHelper.identifier("1"), TransformerHelper.identifier("ROWS UNBOUNDED PRECEDING"))));
    }

    public Node RUNNING_MIN(CallNode ast) {
        Node operand = ast.params.getFirst();
        // Values 3, 1, 4 give running minima 3, 1, 1.
        return TransformerHelper.identifierExpression(TransformerHelper.callExpression("MIN", operand), TransformerHelper.identifier("OVER"), TransformerHelper.parenExpression(TransformerHelper.identifierExpression("ORDER BY", TransformerHelper.identifier("1"), TransformerHelper.identifier("ROWS UNBOUNDED PRECEDING"))));
    }

    public Node RUNNING_VAR_POP(CallNode ast) {
        Node operand = ast.params.get(0);
        // This method and the three below share RUNNING_COUNT's shape: the operand is both the
        // aggregated value and the sort key.
        return TransformerHelper.identifierExpression(TransformerHelper.callExpression("VAR_POP", operand), TransformerHelper.identifier("OVER"), TransformerHelper.parenExpression(TransformerHelper.identifierExpression("ORDER BY", operand)));
    }

    public Node RUNNING_VAR_SAMP(CallNode ast) {
        Node operand = ast.params.get(0);
        return TransformerHelper.identifierExpression(TransformerHelper.callExpression("VAR_SAMP", operand), TransformerHelper.identifier("OVER"), TransformerHelper.parenExpression(TransformerHelper.identifierExpression("ORDER BY", operand)));
    }

    public Node RUNNING_STDDEV_POP(CallNode ast) {
        Node operand = ast.params.get(0);
        return TransformerHelper.identifierExpression(TransformerHelper.callExpression("STDDEV_POP", operand), TransformerHelper.identifier("OVER"), TransformerHelper.parenExpression(TransformerHelper.identifierExpression("ORDER BY", operand)));
    }

    public Node RUNNING_STDDEV_SAMP(CallNode ast) {
        Node operand = ast.params.get(0);
        return TransformerHelper.identifierExpression(TransformerHelper.callExpression("STDDEV_SAMP", operand), TransformerHelper.identifier("OVER"), TransformerHelper.parenExpression(TransformerHelper.identifierExpression("ORDER BY", operand)));
    }

    // NTH_VALUE(SUM('1'), 1)
    // 第2个参数
    //  大于0从FIRST开始
    //  否则从LAST开始
    public Node NTH_VALUE(CallNode ast) {
        // A missing second argument defaults to 1. A second argument that is not a
        // NumberLiteralNode raises ClassCastException, because only IndexOutOfBoundsException is
        // caught.
        Node operand = ast.params.get(0);
        NumberLiteralNode numberNode;
        try {
            numberNode = (NumberLiteralNode) ast.params.get(1);
        } catch (IndexOutOfBoundsException ignored) {
            numberNode = TransformerHelper.number("1");
        }
        // parseInt is unguarded here, so a non-integer literal throws NumberFormatException
        // directly; LOOKUP instead wraps that error in IllegalArgumentException.
        int num = Integer.parseInt(numberNode.value);
        String firstOrLast;
        // A positive value counts from the first row, and zero or a negative value from the last,
        // with the sign dropped. For example, 2 gives NTH_VALUE(x, 2) FROM FIRST, -2 gives
        // NTH_VALUE(x, 2) FROM LAST, and 0 gives NTH_VALUE(x, 0) FROM LAST.
        if (num > 0) {
            firstOrLast = "FROM FIRST";
        } else {
            firstOrLast = "FROM LAST";
        }
        numberNode = TransformerHelper.number(String.valueOf(Math.abs(num)));
        return TransformerHelper.identifierExpression(TransformerHelper.callExpression("NTH_VALUE", operand, numberNode), TransformerHelper.identifier(firstOrLast), TransformerHelper.identifier("OVER"), TransformerHelper.parenExpression());
    }

    // WINDOW_SUM(expr, start, end)
    // SUM(expr) OVER (ORDER BY expr ROWS BETWEEN start PRECEDING AND end FOLLOWING)
    private Node _WINDOW(CallNode ast, String activeNode) {
        // All three arguments are required, and the second and third must be literal nodes;
        // otherwise get or the cast throws before anything is built.
        Node operand = ast.params.get(0);
        LiteralNode precedingNode = (LiteralNode) ast.params.get(1);
        LiteralNode followingNode = (LiteralNode) ast.params.get(2);
        // A leading minus on the start offset is dropped because PRECEDING already gives the
        // direction: -2 and 2 both become 2 PRECEDING. The end offset is emitted exactly as its
        // literal text.
        String precedingValue = precedingNode.value.startsWith("-") ? precedingNode.value.substring(1) : precedingNode.value;
        // Example: WINDOW_SUM(SUM(x), -2, 0) gives SUM(SUM(x)) OVER (ORDER BY SUM(x) ROWS BETWEEN
        // 2 PRECEDING AND 0 FOLLOWING), a three-row frame that ends at the current row.
        return TransformerHelper.identifierExpression(TransformerHelper.callExpression(activeNode, operand), TransformerHelper.identifier("OVER"), TransformerHelper.parenExpression(TransformerHelper.identifierExpression("ORDER BY", operand, TransformerHelper.identifier("ROWS BETWEEN"), TransformerHelper.identifier(precedingValue), TransformerHelper.identifier("PRECEDING AND"), TransformerHelper.identifier(followingNode.value), TransformerHelper.identifier("FOLLOWING"))));
    }

    /**
     * Each WINDOW_* method only chooses the aggregate name; _WINDOW builds the rest of the
     * expression.
     */
    public Node WINDOW_SUM(CallNode ast) {
        return _WINDOW(ast, "SUM");
    }

    public Node WINDOW_COUNT(CallNode ast) {
        return _WINDOW(ast, "COUNT");
    }

    public Node WINDOW_AVG(CallNode ast) {
        return _WINDOW(ast, "AVG");
    }

    public Node WINDOW_MAX(CallNode ast) {
        return _WINDOW(ast, "MAX");
    }

    public Node WINDOW_MIN(CallNode ast) {
        return _WINDOW(ast, "MIN");
    }

    public Node WINDOW_VAR_POP(CallNode ast) {
        return _WINDOW(ast, "VAR_POP");
    }

    public Node WINDOW_VAR_SAMP(CallNode ast) {
        return _WINDOW(ast, "VAR_SAMP");
    }

    public Node WINDOW_STDDEV_POP(CallNode ast) {
        return _WINDOW(ast, "STDDEV_POP");
    }

    public Node WINDOW_STDDEV_SAMP(CallNode ast) {
        return _WINDOW(ast, "STDDEV_SAMP");
    }

    /**
     * Overrides that return the incoming node keep the call's name and arguments exactly as
     * parsed, so no rewrite is applied to that function name here.
     */
    @Override
    public Node ROUND(CallNode ast) {
        return ast;
    }

    @Override
    public Node PI(CallNode ast) {
        return ast;
    }

    @Override
    public Node LOG(CallNode ast) {
        Node operand = ast.params.get(0);
        Node callNode;
        // In the source call the base comes second; here it is moved first, with 10 as the
        // default. LOG(100) becomes LOG(10, 100), and LOG(8, 2) becomes LOG(2, 8).
        callNode = ast.params.size() > 1 ? ast.params.get(1) : TransformerHelper.number("10");
        return TransformerHelper.callExpression("LOG", callNode, operand);
    }

    @Override
    public Node LEN(CallNode ast) {
        // The argument is replaced by an identifier built from its toString text, so CHAR_LENGTH
        // receives that text as one identifier node. The new call keeps the source location.
        return new CallNode(ast.location(), "CHAR_LENGTH", TransformerHelper.identifier(ast.params.getFirst().toString()));
    }

    @Override
    public Node CONCAT(CallNode ast) {
        int size = ast.params.size();
        // 超过两个参数时保持原样
        if (size > 2) {
            return ast;
        }
        Node parama1 = ast.params.get(0);
        Node parama2;
        // A single argument is paired with an empty string, so CONCAT(x) becomes CONCAT(x, '') and
        // the output always has two arguments.
        if (size == 1) {
            parama2 = TransformerHelper.string("");
        } else {
            parama2 = ast.params.get(1);
        }
        return TransformerHelper.callExpression("CONCAT", parama1, parama2);
    }

    @Override
    public Node LEFT(CallNode ast) {
        return ast;
    }

    @Override
    public Node RIGHT(CallNode ast) {
        return ast;
    }

    @Override
    public Node REPLACE(CallNode ast) {
        return ast;
    }

    @Override
    public Node CONTAINS(CallNode ast) {
        Node operand = ast.params.get(0);
        Node prefix = ast.params.get(1);
        // POSITION takes the search text first and returns 0 when that text is absent. So
        // CONTAINS('abc', 'b') becomes POSITION('b', 'abc') > 0, which evaluates as 2 > 0.
        Node params = TransformerHelper.callExpression("POSITION", prefix, operand);
        return TransformerHelper.opExpression(">", params, TransformerHelper.number("0"));
    }

    @Override
    public Node STARTSWITH(CallNode ast) {
        Node operand = ast.params.get(0);
        Node prefix = ast.params.get(1);
        // The operand is cut to the prefix's length and compared: STARTSWITH('hello', 'he') gives
        // LEFT('hello', 2) = 'he'. The parentheses keep the comparison as one operand inside AND
        // or OR.
        Node prefixLength = TransformerHelper.callExpression("LENGTH", prefix);
        Node params = TransformerHelper.callExpression("LEFT", operand, prefixLength);
        return TransformerHelper.parenExpression(TransformerHelper.opExpression("=", params, prefix));
    }

    @Override
    public Node ENDSWITH(CallNode ast) {
        // STARTSWITH(field, prefix) -> LEFT(field, LENGTH(prefix)) = prefix
        // ENDSWITH(field, prefix) -> RIGHT(field, LENGTH(prefix)) = prefix
        Node operand = ast.params.get(0);
        Node prefix = ast.params.get(1);
        Node prefixLength = TransformerHelper.callExpression("LENGTH", prefix);
        // ENDSWITH('hello', 'lo') gives RIGHT('hello', 2) = 'lo'.
        Node params = TransformerHelper.callExpression("RIGHT", operand, prefixLength);
        return TransformerHelper.parenExpression(TransformerHelper.opExpression("=", params, prefix));
    }

    @Override
    public Node SPACE(CallNode ast) {
        return ast;
    }

    @Override
    public Node SPLIT(CallNode ast) {
        return ast;
    }

    @Override
    public Node ASCII(CallNode ast) {
        return ast;
    }

    @Override
    public Node CHAR(CallNode ast) {
        return ast;
    }

    @Override
    public Node TODAY(CallNode ast) {
        // CURRENT_DATE is emitted as bare text, and any arguments are ignored.
        return TransformerHelper.identifierExpression("CURRENT_DATE");
    }

    @Override
    public Node NOW(CallNode ast) {
        // Arguments are ignored; CURRENT_TIMESTAMP is wrapped in a cast to TIMESTAMP.
        return TransformerHelper.castAs(TransformerHelper.identifierExpression("CURRENT_TIMESTAMP"), "TIMESTAMP");
    }

    @Override
    public Node DATEFORMAT(CallNode ast) {
        // The format string goes to FORMATDATETIME unchanged, unlike DATEPARSE, which runs its
        // pattern through formatRewrite first.
        return TransformerHelper.callExpression("FORMATDATETIME", ast.params.get(0), ast.params.get(1));
    }

    @Override
    public Node YEAR(CallNode ast) {
        return ast;
    }

    @Override
    public Node MONTH(CallNode ast) {
        return ast;
    }

    @Override
    public Node DAY(CallNode ast) {
        // The node is renamed in place and the same object is returned, so the caller's tree is
        // modified, not copied; WEEKDAY and DAYOFYEAR do the same.
        ast.name = "DAYOFMONTH";
        return ast;
    }

    // DATEADD('day', 1, '2025-05-20 00:00:00') = '2025-05-21 00:00:00'
    // DATEADD('day', 1, MAKETIMESTAMP(2011, 09, 11, 0, 0, 0)) = '2011-09-12 00:00:00'
    @Override
    public Node DATEADD(CallNode ast) {
        // A call with fewer than three arguments throws at get(2).
        Node params3 = ast.params().get(2);
        // 因为DATEADD第3个参数可能是动态的，此处无法准确处理
        if (!(params3 instanceof StringLiteralNode n)) {
            return ast;
        }
        String v = n.value;
        // The literal's time part picks the output format. '2025-05-20 00:00:00' gives
        // 'yyyy-MM-dd', while '2025-05-20 08:30:00' keeps 'yyyy-MM-dd HH:mm:ss'. A date-only
        // literal such as '2025-05-20' does not end in 00:00:00, so it also gets the full pattern.
        if (!v.endsWith("00:00:00")) {
            // The original DATEADD node is nested as the first argument, so it is wrapped rather
            // than rebuilt.
            return TransformerHelper.callExpression("FORMATDATETIME", ast, TransformerHelper.string("yyyy-MM-dd HH:mm:ss"));
        } else {
            return TransformerHelper.callExpression("FORMATDATETIME", ast, TransformerHelper.string("yyyy-MM-dd"));
        }
    }

    // DATEDIFF('day', MAKETIMESTAMP(2011, 09, 01, 0, 0, 0), MAKETIMESTAMP(2011, 10, 11, 0, 0, 0)) = 40
    // DATEDIFF('day', '2011-09-01', '2011-10-11') = 40
    @Override
    public Node DATEDIFF(CallNode ast) {
        return ast;
    }

    @Override
    public Node DATEPARSE(CallNode ast) {
        // The second argument must be a string literal, or the cast throws ClassCastException; a
        // call without it throws IndexOutOfBoundsException.
        StringLiteralNode format = (StringLiteralNode) ast.params.get(1);
        // formatRewrite changes this literal node in place, so the original call also holds the
        // rewritten pattern.
        format = formatRewrite(format);
        return TransformerHelper.callExpression("PARSEDATETIME", ast.params.get(0), format);
    }

    //In H2 WeekDay 1 is Monday, while in Tableau1 is Sunday
    @Override
    public Node WEEKDAY(CallNode ast) {
        ast.name = "ISO_DAY_OF_WEEK";
        return ast;
    }

    @Override
    public Node DAYOFYEAR(CallNode ast) {
        ast.name = "DAY_OF_YEAR";
        return ast;
    }

    // WEEKOFMONTH(MAKEDATE(2003,6,19))
    @Override
    public Node WEEKOFMONTH(CallNode ast) {
        return ast;
    }

    @Override
    public Node IFNULL(CallNode ast) {
        return ast;
    }

    @Override
    public Node ISDATE(CallNode ast) {
        return ast;
    }

    // ISNULL(field)
    @Override
    public Node ISNULL(CallNode ast) {
        // ISNULL(x) becomes (x IS NULL), parenthesised so it stays one operand inside a larger
        // condition.
        return TransformerHelper.parenExpression(TransformerHelper.identifierExpression(ast.params.get(0), TransformerHelper.identifier("IS NULL")));
    }

    // ZN(field)
    @Override
    public Node ZN(CallNode ast) {
        // The comma is passed as an identifier node between the field and 0, so the nodes together
        // spell COALESCE(field , 0), which turns NULL into 0.
        return TransformerHelper.callExpression("COALESCE", TransformerHelper.identifierExpression(ast.params.getFirst(), TransformerHelper.identifier(","), TransformerHelper.number("0")));
    }

    @Override
    public Node STR(CallNode ast) {
        // Concatenating with an empty string gives a character result: STR(12) becomes CONCAT(12,
        // '').
        return TransformerHelper.callExpression("CONCAT", ast.params.getFirst(), TransformerHelper.string(""));
    }

    // 文本转整数
    @Override
    public Node INT(CallNode ast) {
        Node field = ast.params.getFirst();
        // Only the first argument is used; any later arguments are dropped.
        return TransformerHelper.callExpression("VAINT", field);
    }

    // 文本转浮点数，非数字时为NULL
    @Override
    public Node FLOAT(CallNode ast) {
        // The pattern needs at least one digit after an optional decimal point. So '-1.5e3' and
        // '.5' are cast, while '1.', ' 1' and 'abc' give NULL.
        Node field = ast.params.getFirst();
        // The CASE is assembled from a call named "CASE WHEN" around REGEXP_LIKE plus raw text
        // pieces. The field appears twice, once tested and once cast, so non-matching text yields
        // NULL instead of a cast error.
        return TransformerHelper.identifierExpression(
                TransformerHelper.callExpression("CASE WHEN",
                        TransformerHelper.callExpression("REGEXP_LIKE",
                                field,
                                TransformerHelper.string("^[+-]?[0-9]*\\.?[0-9]+([eE][+-]?[0-9]+)?$"))),
                TransformerHelper.identifier("THEN CAST("),
                field,
                TransformerHelper.identifier("AS FLOAT) ELSE NULL END"));
    }

    // 文本转日期
    @Override
    public Node DATE(CallNode ast) {
        return ast;
    }

    // 文本转年月日时分秒
    @Override
    public Node DATETIME(CallNode ast) {
        Node field = ast.params.getFirst();
        // The cast to TIMESTAMP runs first, so text that cannot be read as a timestamp raises an
        // error instead of giving NULL. The result is text in 'yyyy-MM-dd HH:mm:ss' form.
        return TransformerHelper.callExpression("FORMATDATETIME",
                TransformerHelper.callExpression("CAST",
                        TransformerHelper.identifierExpression(field, TransformerHelper.identifier("AS TIMESTAMP"))),
                TransformerHelper.string("yyyy-MM-dd HH:mm:ss"));
    }

    public StringLiteralNode formatRewrite(StringLiteralNode format) {
        // 时间格式中，mm(月)转换成MM，mi(分钟)转化成mm
        String originalFormat = format.value;
        // Order matters here: mm is uppercased before mi becomes mm; in the reverse order, the
        // minutes just produced would also turn into MM. For example, 'yyyy-mm-dd hh:mi' becomes
        // 'yyyy-MM-dd hh:mm'.
        String rewrittenFormat = originalFormat.replace("mm", "MM").replace("mi", "mm");
        // The passed node is modified and returned, not copied, so every holder of it sees the new
        // pattern.
        format.value = rewrittenFormat;
        return format;
    }

    @Override
    public Node EXP(CallNode ast) {
        Node operand = ast.params.getFirst();
        // The cast fixes the result type as DOUBLE whatever the operand type is.
        return TransformerHelper.castAs(TransformerHelper.callExpression("EXP", operand), "DOUBLE");
    }

    @Override
    public Node SUM(CallNode ast) {
        Node operand = ast.params.getFirst();
        // Only plain SUM calls get this cast. RUNNING_SUM, TOTAL and WINDOW_SUM build SUM with
        // callExpression directly and are not cast.
        return TransformerHelper.castAs(TransformerHelper.callExpression("SUM", operand), "DOUBLE");
    }

    @Override
    public Node POWER(CallNode ast) {
        Node operand = ast.params.get(0);
        Node exponent = ast.params.get(1);
        // Both the base and the exponent are required; a missing one throws
        // IndexOutOfBoundsException.
        return TransformerHelper.castAs(TransformerHelper.callExpression("POWER", operand, exponent), "DOUBLE");
    }

}
