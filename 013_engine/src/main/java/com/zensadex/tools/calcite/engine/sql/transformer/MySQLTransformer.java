/*
 * Rewrites function calls from a generic expression language into MySQL expression trees, one
 * overriding method per source function. Each method reads its arguments by position from the
 * call's params, so a call with too few arguments fails with an index exception, and any other
 * argument shape is left to the caller. Methods either return the call unchanged, when it is
 * emitted with its original name and arguments, or build a new tree with TransformerHelper or the
 * node constructors, often reusing the same argument node more than once. DATEFORMAT and DATEPARSE
 * share formatRewrite to turn pattern letters into MySQL format specifiers, and DATEADD passes its
 * unit text through intervalUnit before emitting it as a bare keyword.
 */
package com.zensadex.tools.calcite.engine.sql.transformer;

import com.zensadex.tools.calcite.engine.ast.node.Node;
import com.zensadex.tools.calcite.engine.ast.node.expression.CallNode;
import com.zensadex.tools.calcite.engine.ast.node.expression.CompositeNode;
import com.zensadex.tools.calcite.engine.ast.node.expression.IdentifierStatementNode;
import com.zensadex.tools.calcite.engine.ast.node.expression.NotNode;
import com.zensadex.tools.calcite.engine.ast.node.expression.OpNode;
import com.zensadex.tools.calcite.engine.ast.node.literal.NumberLiteralNode;
import com.zensadex.tools.calcite.engine.ast.node.literal.StringLiteralNode;

/**
 * MySql 函数转换器
 */
public class MySQLTransformer extends AbstractTransformer {

    /*┳━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━┓*/
    /*┃                                                       ┃*/
    /*┃     Function Implement                                ┃*/
    /*┃                                                       ┃*/
    /*┻━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━┛*/
    /*      数值函数                                           */

    @Override
    public Node ROUND(CallNode node) {
        // ROUND    ->  ROUND
        Node value = node.params.get(0);
        Node digits = node.params.get(1);
        // 2.567 with 1 digit gives 2.6. A call with only one argument throws on get(1), and
        // TransformVisitor then keeps it as it is, which MySQL rounds to an integer.
        return new CallNode(node.location(), "ROUND", value, digits);
    }

    @Override
    public Node PI(CallNode node) {
        // PI       ->  PI
        return node;
    }

    /**
     * MySQL's two-argument LOG takes the base first, so the operands are swapped; with only one
     * argument the base defaults to 10, so LOG(100) becomes LOG(10, 100), which is 2.
     */
    @Override
    public Node LOG(CallNode node) {
        // LOG(value, base)  ->  LOG(base, value)
        Node value = node.params.get(0);
        Node base = node.params.size() > 1 ? node.params.get(1) : TransformerHelper.number("10");
        return new CallNode(node.location(), "LOG", base, value);
    }

    /*      字符函数                                           */

    @Override
    public Node LEN(CallNode node) {
        //  LEN -> CHAR_LENGTH
        Node value = node.params.getFirst();
        return new CallNode(node.location(), "CHAR_LENGTH", value);
    }

    @Override
    public Node CONCAT(CallNode node) {
        //  CONCAT      ->  CONCAT
        //  完全体
        return node;
    }

    @Override
    public Node LEFT(CallNode node) {
        // LEFT     ->  LEFT
        // 完全体
        return node;
    }

    /**
     * RIGHT, like the other pass-through methods here, returns the very same node, so the call is
     * emitted with its original name and argument order.
     */
    @Override
    public Node RIGHT(CallNode node) {
        return node;
    }

    @Override
    public Node REPLACE(CallNode node) {
        //  REPLACE ->  REPLACE
        // 完全体
        return node;
    }

    /**
     * LOCATE takes the needle first and returns a 1-based position, or 0 when absent;
     * CONTAINS('hello', 'll') becomes LOCATE('ll', 'hello') > 0, that is 3 > 0, which is true.
     */
    @Override
    public Node CONTAINS(CallNode node) {
        // CONTAINS(str1, str2) -> LOCATE(str2, str1) > 0
        Node text = node.params.get(0);
        Node search = node.params.get(1);

        CallNode locate = new CallNode(node.location(), "LOCATE", search, text);
        return new CompositeNode(node.location(), locate, ">", new NumberLiteralNode(node.location(), "0"));
    }

    /**
     * The prefix node is placed twice in the result, once inside CHAR_LENGTH and once on the right
     * of the comparison; STARTSWITH('hello', 'he') becomes LEFT('hello', 2) = 'he', which is true.
     */
    @Override
    public Node STARTSWITH(CallNode node) {
        // STARTSWITH(str1, str2) -> LEFT(str1,CHAR_LENGTH(str2)) = str2
        Node text = node.params.get(0);
        Node prefix = node.params.get(1);

        CallNode charLength = new CallNode(node.location(), "CHAR_LENGTH", prefix);
        CallNode left = new CallNode(node.location(), "LEFT", text, charLength);

        return new CompositeNode(node.location(), left, "=", prefix);
    }

    @Override
    public Node ENDSWITH(CallNode node) {
        // ENDSWITH(str1, str2) -> RIGHT(RTRIM(str1),CHAR_LENGTH(str2)) = str2
        Node text = node.params.get(0);
        Node suffix = node.params.get(1);

        // RTRIM strips trailing spaces from the text before its tail is cut, so 'abc  ' still ends
        // with 'bc'; the suffix itself is not trimmed.
        CallNode rtrim = new CallNode(node.location(), "RTRIM", text);
        CallNode charLength = new CallNode(node.location(), "CHAR_LENGTH", suffix);
        CallNode right = new CallNode(node.location(), "RIGHT", rtrim, charLength);

        return new CompositeNode(node.location(), right, "=", suffix);
    }

    @Override
    public Node SPACE(CallNode node) {
        return node;
    }

    /**
     * Extracts the index-th field of a separated string; SPLIT('a,b,c', ',', 2) takes
     * SUBSTRING_INDEX to 2 fields, 'a,b', strips the leading 1-field prefix 'a' to leave ',b',
     * then strips the leading ',' to give 'b'.
     */
    @Override
    public Node SPLIT(CallNode node) {
        // SPLIT
        // TRIM(LEADING separator FROM TRIM(LEADING SUBSTRING_INDEX(expression, separator, index - 1) FROM
        // SUBSTRING_INDEX(expression, separator, index)))
        Node text = node.params.get(0);
        Node separator = node.params.get(1);
        // The index node is used twice, the second time as index - 1; for index 1 that count is 0,
        // SUBSTRING_INDEX returns an empty string, nothing is stripped in the inner TRIM, and
        // SPLIT('a,b,c', ',', 1) gives 'a'.
        Node index = node.params.get(2);
        /*SUBSTRING_INDEX(expression, separator, index)*/
        CallNode substringIndex = new CallNode(node.location(), "SUBSTRING_INDEX", text, separator, index);
        /*SUBSTRING_INDEX(expression, separator, index - 1)*/
        CallNode substringIndex2 = new CallNode(node.location(), "SUBSTRING_INDEX", text, separator,
                TransformerHelper.subtractExpression(index, TransformerHelper.number("1")));
        /*TRIM(LEADING SUBSTRING_INDEX(expression, separator, index - 1) FROM SUBSTRING_INDEX(expression,
         * separator, index))*/
        CallNode trimInner = TransformerHelper.callExpression("TRIM", TransformerHelper.identifierExpression(TransformerHelper.identifier("LEADING"),
                substringIndex2,
                TransformerHelper.identifier("FROM"),
                substringIndex));
        /*TRIM(LEADING separator FROM TRIM(LEADING SUBSTRING_INDEX(expression, separator, index - 1)
         FROM SUBSTRING_INDEX(expression, separator, index)))*/
        return TransformerHelper.callExpression("TRIM", TransformerHelper.identifierExpression(TransformerHelper.identifier("LEADING"),
                separator,
                TransformerHelper.identifier("FROM"),
                trimInner));
    }

    @Override
    public Node ASCII(CallNode node) {
        return node;
    }

    @Override
    public Node CHAR(CallNode node) {
        return node;
    }

    /*      日期和时间函数                                           */

    @Override
    public Node TODAY(CallNode node) {
        // Any arguments on the source call are dropped; only a bare CURRENT_DATE call is built,
        // and NOW below does the same with CURRENT_TIMESTAMP.
        return TransformerHelper.callExpression("CURRENT_DATE");
    }

    @Override
    public Node NOW(CallNode node) {
        return TransformerHelper.callExpression("CURRENT_TIMESTAMP");
    }

    @Override
    public Node DATEFORMAT(CallNode node) {
        Node date = node.params.get(0);
        // The cast means a format that is not a string literal throws ClassCastException;
        // formatRewrite also changes the literal node in place rather than copying it.
        StringLiteralNode format = formatRewrite((StringLiteralNode) node.params.get(1));
        return TransformerHelper.callExpression("DATE_FORMAT", date, format);
    }

    @Override
    public Node YEAR(CallNode node) {
        return node;
    }

    @Override
    public Node MONTH(CallNode node) {
        return node;
    }

    @Override
    public Node DAY(CallNode node) {
        // Only the first argument is kept, wrapped in DAYOFMONTH, which gives the day number 1 to
        // 31 within the month.
        Node date = node.params.getFirst();
        return TransformerHelper.callExpression("DAYOFMONTH", date);
    }

    @Override
    public Node DATEADD(CallNode node) {
        // The unit must be a string literal; DATEADD('month', 2, d) becomes DATE_ADD(d, INTERVAL 2
        // month), with the unit text emitted as a raw identifier once intervalUnit has accepted
        // it.
        StringLiteralNode literal = (StringLiteralNode) node.params.get(0);
        Node number = node.params.get(1);
        Node date = node.params.get(2);
        return TransformerHelper.callExpression("DATE_ADD", date, TransformerHelper.identifierExpression(TransformerHelper.identifier("INTERVAL"), number, TransformerHelper.identifier(intervalUnit(literal.value))));
    }

    @Override
    public Node DATEDIFF(CallNode node) {
        // The first parameter names the unit and the result is the third argument minus the
        // second, so a later date3 gives a positive count; units are matched exactly as lowercase
        // strings.
        StringLiteralNode literal = (StringLiteralNode) node.params.get(0);
        Node date2 = node.params.get(1);
        Node date3 = node.params.get(2);

        // These locals are declared once and reassigned per case; the month case reuses quarter3
        // and quarter2 to hold MONTH calls.
        CallNode
                /*YEAR*/
                year3, year2,
                /*QUARTER / MONTH*/
                quarter3, quarter2,
                /*DAYOFWEEK*/
                dayOfWeekP2, dayOfWeekP3,
                /*TO_DAYS*/
                toDaysP2, toDaysP3;

        switch (literal.value) {
            case "year":
                // datediff('year',#2022-01-03#,#2022-01-03#) ->
                //          Year(`date3`) - Year(`date2`)
                year3 = TransformerHelper.callExpression("YEAR", date3);
                year2 = TransformerHelper.callExpression("YEAR", date2);
                // Only the year numbers are compared, so 2021-12-31 to 2022-01-01 counts as 1 year
                // although a single day has passed.
                return TransformerHelper.subtractExpression(year3, year2);
            case "quarter":
                // datediff('quarter',#2022-01-04#,#2022-01-04#) ->
                //          (Year(`date3`) - Year(`date2`)) * 4 + (Quarter(`date3`) - Quarter(`date2`))
                year3 = TransformerHelper.callExpression("YEAR", date3);
                year2 = TransformerHelper.callExpression("YEAR", date2);
                quarter3 = TransformerHelper.callExpression("QUARTER", date3);
                quarter2 = TransformerHelper.callExpression("QUARTER", date2);

                // Quarters are counted by calendar boundary: from 2021-11-15 (Q4) to 2022-02-01
                // (Q1) gives (2022 - 2021) * 4 + (1 - 4) = 1.
                OpNode yearPart = TransformerHelper.opExpression("*",
                        TransformerHelper.opExpression("-", year3, year2),
                        TransformerHelper.number("4"));
                OpNode quarterPart = TransformerHelper.opExpression("-", quarter3, quarter2);
                return TransformerHelper.plusExpression(yearPart, quarterPart);
            case "month":
                //  datediff('month',#2022-01-02#,#2022-01-02#) ->
                //          (Year(`date3`) - Year(`date2`)) * 12 + (Month(`date3`) - Month(`date2`))
                year3 = TransformerHelper.callExpression("YEAR", date3);
                year2 = TransformerHelper.callExpression("YEAR", date2);
                quarter3 = TransformerHelper.callExpression("MONTH", date3);
                quarter2 = TransformerHelper.callExpression("MONTH", date2);
                // Same shape as the quarter case with 12 months per year: 2021-12-20 to 2022-01-05
                // gives 1 * 12 + (1 - 12) = 1.
                yearPart = TransformerHelper.opExpression("*",
                        TransformerHelper.opExpression("-", year3, year2),
                        TransformerHelper.number("12"));
                quarterPart = TransformerHelper.opExpression("-", quarter3, quarter2);
                return TransformerHelper.plusExpression(yearPart, quarterPart);
            // TO_DAYS maps a date to a day number, so the difference counts whole calendar days
            // and any time of day is ignored.
            case "day":
                // datediff('day',#1014-03-04#, #2022-03-04#) ->
                //          TO_DAYS(`date3`) - TO_DAYS(`date2`)
                return TransformerHelper.subtractExpression(TransformerHelper.callExpression("TO_DAYS", date3), TransformerHelper.callExpression("TO_DAYS", date2));
            case "week":
                // datediff('week',#2022-01-05#,#2022-01-05#) ->
                //          FLOOR(((TO_DAYS(`date3`) - (DAYOFWEEK(`date3`) - 1)) - (TO_DAYS(`date2`) - (DAYOFWEEK(`date2`) - 1))) / 7)
                toDaysP3 = TransformerHelper.callExpression("TO_DAYS", date3);
                toDaysP2 = TransformerHelper.callExpression("TO_DAYS", date2);
                dayOfWeekP2 = TransformerHelper.callExpression("DAYOFWEEK", date2);
                dayOfWeekP3 = TransformerHelper.callExpression("DAYOFWEEK", date3);
                // DAYOFWEEK runs 1 for Sunday to 7 for Saturday, so TO_DAYS minus (DAYOFWEEK - 1)
                // is the day number of the preceding Sunday; the difference of the two Sundays
                // over 7, floored, counts Sunday boundaries crossed, so a Saturday to the
                // following Sunday gives 1.
                OpNode opP3 = TransformerHelper.subtractExpression(toDaysP3, TransformerHelper.parenExpression(TransformerHelper.subtractExpression(dayOfWeekP3, TransformerHelper.number("1"))));
                OpNode opP2 = TransformerHelper.subtractExpression(toDaysP2, TransformerHelper.parenExpression(TransformerHelper.subtractExpression(dayOfWeekP2, TransformerHelper.number("1"))));
                return TransformerHelper.callExpression("FLOOR", TransformerHelper.divExpression(TransformerHelper.subtractExpression(opP3, opP2), TransformerHelper.number("7")));
            case "hour":
                // datediff('hour',#2022-01-06 01:00:00#,#2022-01-06 01:00:00#) ->
                //          (TO_DAYS(`date3`) - TO_DAYS(`date2`)) *24 + FLOOR(TIME_TO_SEC(ADDDATE(`date3`,INTERVAL 0 SECOND)) / 3600) - FLOOR(TIME_TO_SEC(ADDDATE(`date2`,INTERVAL 0 SECOND)) / 3600)
                toDaysP3 = TransformerHelper.callExpression("TO_DAYS", date3);
                toDaysP2 = TransformerHelper.callExpression("TO_DAYS", date2);
                OpNode part1 = TransformerHelper.opExpression("*",
                        TransformerHelper.parenExpression(TransformerHelper.subtractExpression(toDaysP3, toDaysP2)),
                        TransformerHelper.number("24"));

                // Adding a zero-second interval gives TIME_TO_SEC a datetime value, so a plain
                // date is read with a midnight time part.
                IdentifierStatementNode interval = TransformerHelper.identifierExpression(TransformerHelper.identifier("INTERVAL 0 SECOND"));
                CallNode floorPartP3 = TransformerHelper.callExpression("FLOOR",
                        TransformerHelper.divExpression(TransformerHelper.callExpression("TIME_TO_SEC", TransformerHelper.callExpression("ADDDATE", date3, interval)),
                                TransformerHelper.number("3600")));
                CallNode floorPartP2 = TransformerHelper.callExpression("FLOOR",
                        TransformerHelper.divExpression(TransformerHelper.callExpression("TIME_TO_SEC", TransformerHelper.callExpression("ADDDATE", date2, interval)),
                                TransformerHelper.number("3600")));
                // Whole days are worth 24 hours, then the floored hour of each time of day is
                // added and subtracted: 2022-01-06 23:30 to 2022-01-07 00:10 gives 1 * 24 + 0 - 23
                // = 1.
                return TransformerHelper.subtractExpression(TransformerHelper.plusExpression(part1, floorPartP3), floorPartP2);
            case "minute":
                // datediff('minute',#2022-01-06#,#2022-02-01#) ->
                //          (TO_DAYS(`date3`) - TO_DAYS(`date2`)) * 1440 + FLOOR(TIME_TO_SEC(ADDDATE(`date3`,INTERVAL 0 SECOND)) / 60) -  FLOOR(TIME_TO_SEC(ADDDATE(`date2`,INTERVAL 0 SECOND)) / 60)
                toDaysP3 = TransformerHelper.callExpression("TO_DAYS", date3);
                toDaysP2 = TransformerHelper.callExpression("TO_DAYS", date2);
                // Uses 1440 minutes per day and floors seconds by 60, so 10:00:59 to 10:01:00 on
                // the same day counts as 1 minute.
                part1 = TransformerHelper.opExpression("*",
                        TransformerHelper.parenExpression(TransformerHelper.subtractExpression(toDaysP3, toDaysP2)),
                        TransformerHelper.number("1440"));
                interval = TransformerHelper.identifierExpression(TransformerHelper.identifier("INTERVAL 0 SECOND"));
                floorPartP3 = TransformerHelper.callExpression("FLOOR",
                        TransformerHelper.divExpression(TransformerHelper.callExpression("TIME_TO_SEC", TransformerHelper.callExpression("ADDDATE", date3, interval)),
                                TransformerHelper.number("60")));
                floorPartP2 = TransformerHelper.callExpression("FLOOR",
                        TransformerHelper.divExpression(TransformerHelper.callExpression("TIME_TO_SEC", TransformerHelper.callExpression("ADDDATE", date2, interval)),
                                TransformerHelper.number("60")));
                return TransformerHelper.subtractExpression(TransformerHelper.plusExpression(part1, floorPartP3), floorPartP2);
            case "second":
                // datediff('second',#2022-01-06 06:40:11#,#2022-01-07 06:40:11#) ->
                //          (TO_DAYS(`date3`) - TO_DAYS(`date2`)) * 86400 + (TIME_TO_SEC(ADDDATE(`date3`,INTERVAL 0 SECOND)) - TIME_TO_SEC(ADDDATE(`date2`,INTERVAL 0 SECOND)))
                toDaysP3 = TransformerHelper.callExpression("TO_DAYS", date3);
                toDaysP2 = TransformerHelper.callExpression("TO_DAYS", date2);
                part1 = TransformerHelper.opExpression("*",
                        TransformerHelper.parenExpression(TransformerHelper.subtractExpression(toDaysP3, toDaysP2)),
                        TransformerHelper.number("86400"));
                interval = TransformerHelper.identifierExpression(TransformerHelper.identifier("INTERVAL 0 SECOND"));
                // No FLOOR is needed for seconds since TIME_TO_SEC already yields whole seconds;
                // one day apart at the same time gives 86400 + 0.
                floorPartP3 = TransformerHelper.callExpression("TIME_TO_SEC", TransformerHelper.callExpression("ADDDATE", date3, interval));
                floorPartP2 = TransformerHelper.callExpression("TIME_TO_SEC", TransformerHelper.callExpression("ADDDATE", date2, interval));
                return TransformerHelper.plusExpression(part1, TransformerHelper.subtractExpression(floorPartP3, floorPartP2));
            // An unit matching none of the cases leaves the DATEDIFF call unchanged.
            default:
                return node;
        }
    }

    @Override
    public Node DATEPARSE(CallNode node) {
        // The format literal is rewritten by formatRewrite, so a pattern of 'yyyy-mm-dd' reaches
        // STR_TO_DATE as '%Y-%m-%d'.
        return TransformerHelper.callExpression("STR_TO_DATE", node.params.get(0), formatRewrite((StringLiteralNode) node.params.get(1)));
    }

    @Override
    public Node WEEKDAY(CallNode node) {
        // MySQL WEEKDAY runs 0 for Monday to 6 for Sunday; adding 1 gives 1 to 7 with Monday as 1,
        // and the parentheses keep the sum grouped wherever it is embedded.
        return TransformerHelper.parenExpression(TransformerHelper.plusExpression(TransformerHelper.callExpression("WEEKDAY", node.params.get(0)), TransformerHelper.number("1")));
    }

    @Override
    public Node DAYOFYEAR(CallNode node) {
        return node;
    }

    @Override
    public Node WEEKOFMONTH(CallNode node) {
        // WEEKOFMONTH
        // ( WEEK(date,5) -WEEK(DATE_SUB(date, INTERVAL DAYOFMONTH(date) - 1 DAY),5) ) + 1
        Node date = node.params.getFirst();
        // WEEK mode 5 counts Monday-started weeks; the date's week minus the week of the first of
        // its month, plus 1, gives the week of the month, starting at 1 for that first week.
        CallNode start = TransformerHelper.callExpression("WEEK", date, TransformerHelper.number("5"));
        // The trailing '- 1 DAY' identifier text makes the interval amount DAYOFMONTH(date) - 1,
        // which steps the date back to the first of its month.
        CallNode dateSub = TransformerHelper.callExpression(
                "DATE_SUB",
                date,
                TransformerHelper.identifierExpression("INTERVAL", TransformerHelper.callExpression("DAYOFMONTH", date), TransformerHelper.identifier("- 1 DAY"))
        );
        CallNode end = TransformerHelper.callExpression("WEEK", dateSub, TransformerHelper.number("5"));
        OpNode expression = TransformerHelper.subtractExpression(start, end);
        return TransformerHelper.plusExpression(expression, TransformerHelper.number("1"));
    }

    @Override
    public Node IFNULL(CallNode node) {
        return node;
    }

    /**
     * DATE_FORMAT yields NULL when MySQL cannot read the value as a date, so the NotNode around
     * ISNULL is true only for readable dates; the NotNode is built without a location.
     */
    @Override
    public Node ISDATE(CallNode node) {
        // Convert 'ISDATE' to 'NOT(ISNULL(DATE_FORMAT(date, '%Y')))'
        Node date = node.params.getFirst();
        IdentifierStatementNode not = TransformerHelper.identifierExpression("NOT");
        CallNode dateFormatCall = TransformerHelper.callExpression("DATE_FORMAT", date, TransformerHelper.string("%Y"));
        CallNode isNullCall = TransformerHelper.callExpression("ISNULL", dateFormatCall);
        return new NotNode(null, isNullCall);
    }

    @Override
    public Node ISNULL(CallNode node) {
        return node;
    }

    @Override
    public Node ZN(CallNode node) {
        // Convert 'ZN' to 'IFNULL(a, 0)'
        Node expr = node.params.getFirst();
        // IFNULL returns the second argument when the first is NULL, so a NULL value becomes 0 and
        // any other value, including 0, passes through.
        return TransformerHelper.callExpression("IFNULL", expr, TransformerHelper.number("0"));
    }

    @Override
    public Node STR(CallNode node) {
        // Convert 'STR(x)' to 'CONCAT(x)'
        Node value = node.params.getFirst();
        // A one-argument CONCAT returns its argument as a string, standing in for a cast to text.
        return TransformerHelper.callExpression("CONCAT", value);
    }

    @Override
    public Node INT(CallNode node) {
        // Convert 'INT(s)' to 'TRUNCATE(s, 0)'
        Node value = node.params.getFirst();
        // TRUNCATE to 0 decimals cuts toward zero rather than flooring, so 2.7 gives 2 and -2.7
        // gives -2.
        return TransformerHelper.callExpression("TRUNCATE", value, TransformerHelper.number("0"));
    }

    /**
     * Adding 0.0 forces a numeric, decimal-capable result; the parentheses keep the sum grouped
     * when nested in a larger expression.
     */
    @Override
    public Node FLOAT(CallNode node) {
        // Convert 'FLOAT(value)' to '(value + 0.0)'
        return TransformerHelper.parenExpression(TransformerHelper.plusExpression(node.params.getFirst(), TransformerHelper.number("0.0")));
    }

    @Override
    public Node DATE(CallNode node) {
        return node;
    }

    /**
     * Only the first argument is passed to TIMESTAMP, which yields a datetime value from a date or
     * datetime expression.
     */
    @Override
    public Node DATETIME(CallNode node) {
        // Convert 'DATETIME' to 'TIMESTAMP'
        return TransformerHelper.callExpression("TIMESTAMP", node.params.getFirst());
    }

    /*      Tool Implement                                      */

    private static String intervalUnit(String unit) {
        // The unit is emitted as a bare keyword in DATE_ADD, so only one or more letters or
        // underscores are accepted; null, empty text or anything else throws
        // IllegalArgumentException.
        if (unit == null || !unit.matches("[A-Za-z_]+")) {
            throw new IllegalArgumentException("Invalid interval unit: " + unit);
        }
        return unit;
    }

    /**
     * Replacements run in order, longer tokens before their prefixes ('yyyy' before 'yy', 'hh24'
     * before 'hh', 'ww' before 'w'), so 'yyyy-mm-dd hh24:mi:ss' becomes '%Y-%m-%d %H:%i:%s'; the
     * literal passed in is modified.
     */
    public StringLiteralNode formatRewrite(StringLiteralNode literal) {
        /* yyyy -> %Y, yy -> %y */
        literal.value = literal.value.replace("yyyy", "%Y").replace("yy", "%y");
        /* mm -> %m, mon -> %M */
        literal.value = literal.value.replace("mm", "%m").replace("mon", "%M");
        /* hh24 -> %H, mi -> %i */
        literal.value = literal.value.replace("hh24", "%H").replace("mi", "%i");
        /* dd -> %d, hh -> %h */
        literal.value = literal.value.replace("dd", "%d").replace("hh", "%h");
        /* ss -> %s, mon -> %M */
        literal.value = literal.value.replace("ss", "%s").replace("mon", "%M");
        /* ww -> %v, w -> %w */
        literal.value = literal.value.replace("ww", "%v").replace("w", "%w");

        // The same node instance is returned, now holding the rewritten pattern.
        return literal;
    }
}
