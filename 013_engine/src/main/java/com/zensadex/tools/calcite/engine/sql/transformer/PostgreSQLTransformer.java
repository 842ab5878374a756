/*
 * Rewrites calls to the engine's functions into PostgreSQL expression trees. Each override reads
 * its arguments from callNode.params by position and returns a new node built through
 * TransformerHelper. Many methods cast arguments to TEXT, NUMERIC, INTEGER or TIMESTAMP so
 * PostgreSQL can pick an overload, and several build CASE expressions that return NULL or clamp a
 * position when input is out of range. PI, ASCII and ISDATE return the call node as is. The class
 * has no fields, so nothing carries over between calls. A call with fewer params than a method
 * reads throws from List.get or getFirst.
 */
package com.zensadex.tools.calcite.engine.sql.transformer;

import com.zensadex.tools.calcite.engine.ast.node.Node;
import com.zensadex.tools.calcite.engine.ast.node.expression.CallNode;
import com.zensadex.tools.calcite.engine.ast.node.expression.CaseNode;
import com.zensadex.tools.calcite.engine.ast.node.literal.NumberLiteralNode;
import com.zensadex.tools.calcite.engine.ast.node.literal.StringLiteralNode;
import com.zensadex.tools.calcite.engine.ast.node.stmt.ElseNode;
import com.zensadex.tools.calcite.engine.ast.node.stmt.ThenNode;
import com.zensadex.tools.calcite.engine.ast.node.stmt.WhenNode;

import java.util.ArrayList;
import java.util.List;

public class PostgreSQLTransformer extends AbstractTransformer {

    // numeric
    @Override
    public Node ROUND(CallNode callNode) {
        // PostgreSQL defines two-argument ROUND only for a NUMERIC value with an INTEGER scale, so
        // both arguments are cast and a double value cannot miss the overload. ROUND(2.345, 2)
        // renders as ROUND(CAST(2.345 AS NUMERIC), CAST(2 AS INTEGER)), which gives 2.35 as
        // NUMERIC.
        Node numberNode = callNode.params.get(0);
        Node scaleNode = callNode.params.get(1);

        return TransformerHelper.callExpression(
                "ROUND",
                TransformerHelper.castAs(numberNode, "NUMERIC"),
                TransformerHelper.castAs(scaleNode, "INTEGER")
        );
    }

    /**
     * PostgreSQL has a PI() function under the same name, so the call node is returned unchanged.
     */
    @Override
    public Node PI(CallNode callNode) {
        return callNode;
    }

    /**
     * The argument order is swapped: params[0] becomes the second argument and params[1] the
     * first, which PostgreSQL's two-argument LOG reads as the base. A call LOG(8, 2) renders as
     * LOG(2, 8), which is 3.
     */
    @Override
    public Node LOG(CallNode callNode) {
        Node numberNode = callNode.params.get(0);
        Node baseNode = callNode.params.get(1);

        return TransformerHelper.callExpression(
                "LOG",
                baseNode,
                numberNode
        );
    }

    // string
    @Override
    public Node LEN(CallNode callNode) {
        // CHAR_LENGTH counts characters rather than bytes, so 'héllo' gives 5 whatever the
        // database encoding.
        Node leftnode = callNode.params.getFirst();

        return TransformerHelper.callExpression("CHAR_LENGTH", leftnode);
    }

    /**
     * Joins the params with the || operator instead of calling a function, so a, b, c become a ||
     * b || c. A single param yields just that param, and an empty param list yields an empty
     * expression. With ||, the whole result is NULL when any operand is NULL.
     */
    @Override
    public Node CONCAT(CallNode callNode) {
        int paramsLength = callNode.params.size();
        List<Node> concatParams = new ArrayList<>();

        for(int i=0; i < paramsLength; i++){
            Node param = callNode.params.get(i);
            concatParams.add(param);
            // The separator follows every param but the last, so n params give n − 1 operators and
            // no trailing ||.
            if(i < paramsLength - 1){
                concatParams.add(TransformerHelper.identifier("||"));
            }
        }

        return TransformerHelper.identifierExpression(concatParams);
    }

    /**
     * PostgreSQL's SUBSTR treats start 0 as a position before the first character, so reading
     * length + 1 characters from 0 yields exactly the first length characters. LEFT('hello', 2)
     * becomes SUBSTR('hello', 0, 3), which returns 'he'. Without the + 1 the result would be one
     * character short.
     */
    @Override
    public Node LEFT(CallNode callNode) {
        Node stringNode = callNode.params.get(0);
        Node lengthNode = callNode.params.get(1);

        return TransformerHelper.callExpression(
                "SUBSTR",
                stringNode,
                TransformerHelper.number("0"),
                TransformerHelper.plusExpression(
                        lengthNode,
                        TransformerHelper.number("1")
                )
        );
    }

    /**
     * Builds the CASE shown in the block comment below. For a non-negative length it takes the
     * substring from LENGTH(text) − FLOOR(length) + 1 to the end, so RIGHT('hello', 2) starts at 5
     * − 2 + 1 = 4 and returns 'lo'. FLOOR makes a fractional length such as 2.9 count as 2.
     */
    @Override
    public Node RIGHT(CallNode callNode) {
        /*
        case
            when $2 >= 0
            then substr($1::text, length($1::text) - floor($2)::int + 1)
        else null end
         */

        Node stringNode = callNode.params.get(0);
        Node lengthNode = callNode.params.get(1);

        List<WhenNode> whenNodes = new ArrayList<>();
        List<ThenNode> thenNodes = new ArrayList<>();
        // ELSE NULL covers negative lengths, and also a NULL length, because NULL >= 0 is not
        // true.
        ElseNode elseNode = TransformerHelper.elseNode(TransformerHelper.nullLiteral());

        // The comparison reads the length node directly, without FLOOR, so a length such as -0.5
        // already fails the test and gives NULL.
        whenNodes.add(TransformerHelper.whenNode(
                TransformerHelper.compositeNode(
                        ">=",
                        lengthNode,
                        TransformerHelper.number("0")
                )
        ));
        CallNode floorNode = TransformerHelper.callExpression("FLOOR", lengthNode);
        // LENGTH on TEXT counts characters, so the start position lines up with SUBSTR, which also
        // counts characters.
        CallNode strUtf8LengthNode = TransformerHelper.callExpression("LENGTH", TransformerHelper.castAs(stringNode, "TEXT"));
        // FLOOR keeps its argument's numeric type, so the INTEGER cast makes the start offset an
        // integer before the subtraction.
        CallNode intNode = TransformerHelper.castAs(floorNode, "INTEGER");
        // When the length exceeds the string, the start becomes zero or negative, and two-argument
        // SUBSTR then returns the whole string. RIGHT('hi', 5) gives start 2 − 5 + 1 = −2 and
        // returns 'hi'.
        CallNode substrNode = TransformerHelper.callExpression(
                "SUBSTR",
                TransformerHelper.castAs(stringNode, "TEXT"),
                TransformerHelper.plusExpression(
                        TransformerHelper.subtractExpression(strUtf8LengthNode, intNode),
                        TransformerHelper.number("1")
                )
        );
        // Each list holds one entry, so the CASE has a single WHEN with its THEN.
        thenNodes.add(TransformerHelper.thenNode(substrNode));

        return TransformerHelper.caseWhenExpression(whenNodes, thenNodes, elseNode);
    }

    /**
     * Each argument is wrapped as CAST(... AS TEXT) so REPLACE resolves even for numeric or date
     * columns. REPLACE(123, 2, 9) renders with all three values cast to text and gives '193'. The
     * cast is built by hand from a CAST call around the node followed by the text AS TEXT.
     */
    @Override
    public Node REPLACE(CallNode callNode) {
        Node stringNode = callNode.params.get(0);
        Node fromStrNode = callNode.params.get(1);
        Node toStrNode = callNode.params.get(2);

        return TransformerHelper.callExpression(
                "REPLACE",
                TransformerHelper.callExpression(
                        "CAST",
                        TransformerHelper.identifierExpression(
                                stringNode,
                                TransformerHelper.identifier("AS TEXT")
                        )
                ),
                TransformerHelper.callExpression(
                        "CAST",
                        TransformerHelper.identifierExpression(
                                fromStrNode,
                                TransformerHelper.identifier("AS TEXT")
                        )
                ),
                TransformerHelper.callExpression(
                        "CAST",
                        TransformerHelper.identifierExpression(
                                toStrNode,
                                TransformerHelper.identifier("AS TEXT")
                        )
                )
        );
    }

    /**
     * STRPOS returns the 1-based position of the first match, or 0 when there is none, so the > 0
     * comparison turns it into a boolean. CONTAINS('abc', 'b') gives STRPOS 2 and true, while
     * CONTAINS('abc', 'x') gives 0 and false. An empty search string matches at position 1, so it
     * yields true for any non-NULL source; a NULL argument yields NULL.
     */
    @Override
    public Node CONTAINS(CallNode callNode) {
        Node fromStrNode = callNode.params.get(0);
        Node subStrNode = callNode.params.get(1);

        CallNode strposNode = TransformerHelper.callExpression(
                "STRPOS",
                TransformerHelper.castAs(fromStrNode, "TEXT"),
                TransformerHelper.castAs(subStrNode, "TEXT")
        );

        return TransformerHelper.compositeNode(
                ">",
                strposNode,
                TransformerHelper.number("0")
        );
    }

    /**
     * Takes as many leading characters of the source as the prefix has and compares them with the
     * prefix. STARTSWITH('hello', 'he') renders SUBSTR('hello', 1, 2) = 'he', which is true. A
     * prefix longer than the source gets back the whole shorter source and cannot match. An empty
     * prefix compares '' with '' and is true.
     */
    @Override
    public Node STARTSWITH(CallNode callNode) {
        Node fromStrNode = callNode.params.get(0);
        Node subStrNode = callNode.params.get(1);

        return TransformerHelper.compositeNode(
                "=",
                TransformerHelper.callExpression(
                        "SUBSTR",
                        TransformerHelper.castAs(fromStrNode, "TEXT"),
                        TransformerHelper.number("1"),
                        TransformerHelper.callExpression(
                                "CHAR_LENGTH",
                                TransformerHelper.castAs(subStrNode, "TEXT")
                        )
                ),
                TransformerHelper.castAs(subStrNode, "TEXT")
        );
    }

    /**
     * Trailing spaces of the source are removed with RTRIM before matching, but the suffix is not
     * trimmed. So ENDSWITH('hello  ', 'lo') is true, while ENDSWITH('hello', 'lo  ') reads
     * SUBSTR('hello', 2, 4) = 'ello' and is false. The tail is read from LENGTH(trimmed) −
     * LENGTH(suffix) + 1, taking LENGTH(suffix) characters.
     */
    @Override
    public Node ENDSWITH(CallNode callNode) {
        Node fromStrNode = callNode.params.get(0);
        Node subStrNode = callNode.params.get(1);

        /*
        (SUBSTR(
          rtrim($1::text, ' '),
          case
          when (length(rtrim($1::text, ' ')) - length($2::text)) < 0
          then 1
          else length(rtrim($1::text, ' ')) - length($2::text) + 1
          end,
          length($2::text)
        ) = $2::text)
         */
        List<WhenNode> whenNodes = new ArrayList<>();
        List<ThenNode> thenNodes = new ArrayList<>();

        // The WHEN checks whether the suffix is longer than the trimmed source. The parentheses
        // group the subtraction before the < comparison.
        whenNodes.add(TransformerHelper.whenNode(
                TransformerHelper.compositeNode(
                        "<",
                        TransformerHelper.parenExpression(
                                TransformerHelper.subtractExpression(
                                        TransformerHelper.callExpression("LENGTH", TransformerHelper.callExpression("RTRIM", TransformerHelper.castAs(fromStrNode, "TEXT"), TransformerHelper.string(" "))),
                                        TransformerHelper.callExpression("LENGTH", TransformerHelper.castAs(subStrNode, "TEXT"))
                                )
                        ),
                        TransformerHelper.number("0")
                )
        ));

        // A suffix longer than the source starts the read at 1, and SUBSTR then returns the whole
        // trimmed source, which cannot equal the longer suffix. ENDSWITH('lo', 'hello') reads
        // SUBSTR('lo', 1, 5) = 'lo' and gives false.
        thenNodes.add(TransformerHelper.thenNode(TransformerHelper.number("1")));

        // Otherwise the read starts where the suffix would begin. For 'hello  ' and 'lo', RTRIM
        // gives 'hello', 5 − 2 + 1 = 4, and SUBSTR('hello', 4, 2) is 'lo'.
        ElseNode elseNode = TransformerHelper.elseNode(
               TransformerHelper.plusExpression(
                       TransformerHelper.subtractExpression(
                               TransformerHelper.callExpression("LENGTH", TransformerHelper.callExpression("RTRIM", TransformerHelper.castAs(fromStrNode, "TEXT"), TransformerHelper.string(" "))),
                               TransformerHelper.callExpression("LENGTH", TransformerHelper.castAs(subStrNode, "TEXT"))
                       ),
                       TransformerHelper.number("1")
               )
        );

        CaseNode caseNode = TransformerHelper.caseWhenExpression(whenNodes, thenNodes, elseNode);

        CallNode substrNode = TransformerHelper.callExpression(
                "SUBSTR",
                TransformerHelper.callExpression("RTRIM",
                        TransformerHelper.castAs(fromStrNode, "TEXT"),
                        TransformerHelper.string(" ")
                ),
                caseNode,
                TransformerHelper.callExpression("LENGTH", TransformerHelper.castAs(subStrNode, "TEXT"))
        );

        // The equality is parenthesised so the boolean stays one unit when the result sits inside
        // a larger expression.
        return TransformerHelper.parenExpression(
                TransformerHelper.compositeNode(
                        "=",
                        substrNode,
                        TransformerHelper.castAs(subStrNode, "TEXT")
                )
        );
    }

    /**
     * The count is read during translation, so the argument must be a number literal; any other
     * node fails the cast with ClassCastException. A value Integer.parseInt rejects, such as 2.5,
     * throws NumberFormatException. The spaces are written straight into a quoted text literal, so
     * SPACE(3) renders '   '::text.
     */
    @Override
    public Node SPACE(CallNode callNode) {
        NumberLiteralNode baseNumberNode = (NumberLiteralNode) callNode.params.getFirst();

        StringBuilder tempString = new StringBuilder();
        // Math.max clamps a negative count to 0 because String.repeat throws
        // IllegalArgumentException on negatives, so SPACE(-4) gives ''::text.
        tempString.append(" ".repeat(Math.max(0, Integer.parseInt(baseNumberNode.value))));
        return TransformerHelper.identifierExpression(TransformerHelper.identifier("'" + tempString + "'::text"));
    }

    /**
     * Maps to SPLIT_PART with the arguments in the same order. The field number is 1-based, so
     * SPLIT('a,b,c', ',', 2) gives 'b', and a number past the last field gives an empty string.
     */
    @Override
    public Node SPLIT(CallNode callNode) {
        Node itemNode = callNode.params.get(0);
        Node splitterNode = callNode.params.get(1);
        Node countNode = callNode.params.get(2);

        return TransformerHelper.callExpression("SPLIT_PART", itemNode, splitterNode, countNode);
    }

    /**
     * PostgreSQL's ASCII has the same name and returns the code of the first character, so the
     * call node is returned unchanged.
     */
    @Override
    public Node ASCII(CallNode callNode) {
        return callNode;
    }

    /**
     * Returns CHR of the floored integer only for values 0 through 256 inclusive, and NULL
     * otherwise. CHAR(65.7) floors to 65 and gives 'A', while CHAR(300) or CHAR(-1) gives NULL.
     * FLOOR runs before the INTEGER cast because PostgreSQL's cast rounds, which would turn 65.7
     * into 66.
     */
    @Override
    public Node CHAR(CallNode callNode) {
        Node numericNode = callNode.params.getFirst();

        List<WhenNode> whenNodes = new ArrayList<>();
        List<ThenNode> thenNodes = new ArrayList<>();
        // Each bound sits in its own parentheses inside the AND, so both comparisons are grouped
        // before the conjunction.
        whenNodes.add(TransformerHelper.whenNode(
                TransformerHelper.andNode(
                        TransformerHelper.parenExpression(
                                TransformerHelper.compositeNode(
                                        ">=",
                                        numericNode,
                                        TransformerHelper.number("0")
                                )
                        ),
                        TransformerHelper.parenExpression(
                                TransformerHelper.compositeNode(
                                        "<=",
                                        numericNode,
                                        TransformerHelper.number("256")
                                )
                        )
                )
        ));

        thenNodes.add(TransformerHelper.thenNode(
                TransformerHelper.callExpression(
                        "CHR",
                        TransformerHelper.castAs(
                                TransformerHelper.callExpression("FLOOR", numericNode),
                                "INTEGER"
                        ))
        ));

        ElseNode elseNode = TransformerHelper.elseNode(TransformerHelper.nullLiteral());

        return TransformerHelper.caseWhenExpression(whenNodes, thenNodes, elseNode);
    }

    // date
    @Override
    public Node TODAY(CallNode callNode) {
        // CURRENT_DATE and CURRENT_TIMESTAMP are SQL keywords written without parentheses, so they
        // are built as bare identifiers rather than as calls.
        return TransformerHelper.identifierExpression(TransformerHelper.identifier("CURRENT_DATE"));
    }

    /**
     * CURRENT_TIMESTAMP is fixed at the start of the transaction, so every use within one
     * transaction sees the same value.
     */
    @Override
    public Node NOW(CallNode callNode) {
        return TransformerHelper.identifierExpression(TransformerHelper.identifier("CURRENT_TIMESTAMP"));
    }

    /**
     * The format is passed to TO_CHAR unchanged, so it must use PostgreSQL template patterns such
     * as 'YYYY-MM-DD'. The result is text.
     */
    @Override
    public Node DATEFORMAT(CallNode callNode) {
        Node dateNode = callNode.params.get(0);
        Node formatNode = callNode.params.get(1);
        return TransformerHelper.callExpression("TO_CHAR", dateNode, formatNode);
    }

    /**
     * EXTRACT does not return an integer type, so the INTEGER cast gives a whole-number result;
     * MONTH and DAY below do the same for 1–12 and 1–31.
     */
    @Override
    public Node YEAR(CallNode callNode) {
        Node baseNode = callNode.params.getFirst();

        return TransformerHelper.castAs(
                TransformerHelper.extract("YEAR", baseNode),
                "INTEGER"
        );
    }

    @Override
    public Node MONTH(CallNode callNode) {
        Node baseNode = callNode.params.getFirst();

        return TransformerHelper.castAs(
                TransformerHelper.extract("MONTH", baseNode),
                "INTEGER"
        );
    }

    @Override
    public Node DAY(CallNode callNode) {
        Node baseNode = callNode.params.getFirst();

        return TransformerHelper.castAs(
                TransformerHelper.extract("DAY", baseNode),
                "INTEGER"
        );
    }

    /**
     * The date part must be a string literal, read during translation; any other node fails the
     * cast with ClassCastException. Each branch renders (date + count * INTERVAL '1 UNIT'), and
     * the parentheses keep surrounding operators from splitting the addition. Matching is exact
     * and case-sensitive, so 'Year' or an unknown part reaches no case and the method returns
     * null.
     */
    @Override
    public Node DATEADD(CallNode callNode) {
        StringLiteralNode datePartStringNode = (StringLiteralNode) callNode.params.get(0);
        Node intervalNode = callNode.params.get(1);
        Node dateNode = callNode.params.get(2);

        Node resultNode = null;
        // Switching on a String throws NullPointerException when the literal's value is null.
        switch (datePartStringNode.value) {
            case "year":
                resultNode = TransformerHelper.parenExpression(
                        TransformerHelper.plusExpression(
                                dateNode,
                                TransformerHelper.opExpression(
                                        "*",
                                        intervalNode,
                                        TransformerHelper.identifierExpression("INTERVAL '1 YEAR'")
                                )
                        )
                );
                break;
            // A quarter is added as three months per unit. DATEADD('quarter', 2, d) renders (d + 2
            // * 3 * INTERVAL '1 MONTH'), six months later.
            case "quarter":
                resultNode = TransformerHelper.parenExpression(
                        TransformerHelper.plusExpression(
                                dateNode,
                                TransformerHelper.opExpression(
                                        "*",
                                        TransformerHelper.opExpression(
                                                "*",
                                                intervalNode,
                                                TransformerHelper.number("3")
                                        ),
                                        TransformerHelper.identifierExpression("INTERVAL '1 MONTH'")
                                )
                        )
                );
                break;
            // PostgreSQL clamps month addition to the end of the month, so 2024-01-31 plus one
            // month is 2024-02-29.
            case "month":
                resultNode = TransformerHelper.parenExpression(
                        TransformerHelper.plusExpression(
                                dateNode,
                                TransformerHelper.opExpression(
                                        "*",
                                        intervalNode,
                                        TransformerHelper.identifierExpression("INTERVAL '1 MONTH'")
                                )
                        )
                );
                break;
            // Adding an INTERVAL to a DATE gives a TIMESTAMP in PostgreSQL, so even whole-day
            // steps return a timestamp at midnight.
            case "day":
                resultNode = TransformerHelper.parenExpression(
                        TransformerHelper.plusExpression(
                                dateNode,
                                TransformerHelper.opExpression(
                                        "*",
                                        intervalNode,
                                        TransformerHelper.identifierExpression("INTERVAL '1 DAY'")
                                )
                        )
                );
                break;
            case "week":
                resultNode = TransformerHelper.parenExpression(
                        TransformerHelper.plusExpression(
                                dateNode,
                                TransformerHelper.opExpression(
                                        "*",
                                        intervalNode,
                                        TransformerHelper.identifierExpression("INTERVAL '1 WEEK'")
                                )
                        )
                );
                break;
            // Hour, minute and second steps keep the time of day of a timestamp input and start
            // from midnight for a DATE. DATEADD('hour', 5, DATE '2024-01-01') is 05:00 that day.
            case "hour":
                resultNode = TransformerHelper.parenExpression(
                        TransformerHelper.plusExpression(
                                dateNode,
                                TransformerHelper.opExpression(
                                        "*",
                                        intervalNode,
                                        TransformerHelper.identifierExpression("INTERVAL '1 HOUR'")
                                )
                        )
                );
                break;
            case "minute":
                resultNode = TransformerHelper.parenExpression(
                        TransformerHelper.plusExpression(
                                dateNode,
                                TransformerHelper.opExpression(
                                        "*",
                                        intervalNode,
                                        TransformerHelper.identifierExpression("INTERVAL '1 MINUTE'")
                                )
                        )
                );
                break;
            case "second":
                resultNode = TransformerHelper.parenExpression(
                        TransformerHelper.plusExpression(
                                dateNode,
                                TransformerHelper.opExpression(
                                        "*",
                                        intervalNode,
                                        TransformerHelper.identifierExpression("INTERVAL '1 SECOND'")
                                )
                        )
                );
                break;
        }

        return resultNode;
    }

    /**
     * Counts unit boundaries crossed between start and end, not full elapsed units. It subtracts
     * start from end, so an end before the start gives a negative count. Both inputs are cast to
     * TIMESTAMP first, and the result is cast to BIGINT. As in DATEADD, the part must be an exact
     * lowercase string literal. An unknown part leaves innerNode null, and that null is passed to
     * castAs.
     */
    @Override
    public Node DATEDIFF(CallNode callNode) {
        StringLiteralNode datePartStringNode = (StringLiteralNode) callNode.params.get(0);
        Node startNode = callNode.params.get(1);
        Node endNode = callNode.params.get(2);

        Node innerNode = null;
        switch (datePartStringNode.value) {
            // Only calendar years are compared, so 2023-12-31 to 2024-01-01 gives 2024 − 2023 = 1
            // although one day passed.
            case "year":
                innerNode = TransformerHelper.subtractExpression(
                        TransformerHelper.extract(
                                "YEAR",
                                TransformerHelper.castAs(endNode, "TIMESTAMP")
                        ),
                        TransformerHelper.extract(
                                "YEAR",
                                TransformerHelper.castAs(startNode, "TIMESTAMP")
                        )
                );

                break;
            // Each moment becomes a running quarter count, 4 × year + quarter, so the difference
            // spans year boundaries. 2023-11-15 is 4 × 2023 + 4 = 8096 and 2024-02-01 is 4 × 2024
            // + 1 = 8097, a difference of 1.
            case "quarter":
                innerNode = TransformerHelper.subtractExpression(
                        TransformerHelper.plusExpression(
                                TransformerHelper.opExpression(
                                        "*",
                                        TransformerHelper.number("4"),
                                        TransformerHelper.extract(
                                                "YEAR",
                                                TransformerHelper.castAs(endNode, "TIMESTAMP")
                                        )
                                ),
                                TransformerHelper.extract(
                                        "QUARTER",
                                        TransformerHelper.castAs(endNode, "TIMESTAMP")
                                )
                        ),

                        TransformerHelper.plusExpression(
                                TransformerHelper.opExpression(
                                        "*",
                                        TransformerHelper.number("4"),
                                        TransformerHelper.extract(
                                                "YEAR",
                                                TransformerHelper.castAs(startNode, "TIMESTAMP")
                                        )
                                ),
                                TransformerHelper.extract(
                                        "QUARTER",
                                        TransformerHelper.castAs(startNode, "TIMESTAMP")
                                )
                        )
                );
                break;
            // Uses the same running count with 12 × year + month. December 2023 is 24276 + 12 =
            // 24288 and January 2024 is 24288 + 1 = 24289, so the difference is 1, as it is from
            // January 31 to February 1.
            case "month":
                innerNode = TransformerHelper.subtractExpression(
                        TransformerHelper.plusExpression(
                                TransformerHelper.opExpression(
                                        "*",
                                        TransformerHelper.number("12"),
                                        TransformerHelper.extract(
                                                "YEAR",
                                                TransformerHelper.castAs(endNode, "TIMESTAMP")
                                        )
                                ),
                                TransformerHelper.extract(
                                        "MONTH",
                                        TransformerHelper.castAs(endNode, "TIMESTAMP")
                                )
                        ),

                        TransformerHelper.plusExpression(
                                TransformerHelper.opExpression(
                                        "*",
                                        TransformerHelper.number("12"),
                                        TransformerHelper.extract(
                                                "YEAR",
                                                TransformerHelper.castAs(startNode, "TIMESTAMP")
                                        )
                                ),
                                TransformerHelper.extract(
                                        "MONTH",
                                        TransformerHelper.castAs(startNode, "TIMESTAMP")
                                )
                        )
                );
                break;
            // EPOCH of a TIMESTAMP is seconds since 1970-01-01 00:00, and dividing by 86400 and
            // flooring yields a whole day number. The difference therefore counts midnights
            // crossed: 2024-01-01 23:00 to 2024-01-02 01:00 gives 1 though two hours passed. FLOOR
            // keeps days before 1970, whose epoch is negative, on the correct day number.
            case "day":
                /*
                SELECT
                        FLOOR(
                            (
                                EXTRACT(
                                    EPOCH
                                    FROM CAST($2 AS TIMESTAMP)
                                ) / 86400
                            )
                        ) - FLOOR(
                            (
                                EXTRACT(
                                    EPOCH
                                    FROM CAST($1 AS TIMESTAMP)
                                ) / 86400
                            )
                        )
                FROM (VALUES(0))t;
                 */
                innerNode = TransformerHelper.subtractExpression(
                        TransformerHelper.callExpression(
                                "FLOOR",
                                TransformerHelper.divExpression(
                                        TransformerHelper.callExpression(
                                                "EXTRACT",
                                                TransformerHelper.identifierExpression(
                                                        "EPOCH FROM",
                                                        TransformerHelper.castAs(endNode, "TIMESTAMP")
                                                )
                                        ),
                                        TransformerHelper.number("86400")
                                )
                        ),

                        TransformerHelper.callExpression(
                                "FLOOR",
                                TransformerHelper.divExpression(
                                        TransformerHelper.callExpression(
                                                "EXTRACT",
                                                TransformerHelper.identifierExpression(
                                                        "EPOCH FROM",
                                                        TransformerHelper.castAs(startNode, "TIMESTAMP")
                                                )
                                        ),
                                        TransformerHelper.number("86400")
                                )
                        )
                );
                break;
            // Each day number minus its DOW (0 for Sunday through 6 for Saturday) gives the day
            // number of the Sunday that opens its week. Two such Sundays differ by a multiple of
            // 7, so dividing by 7 counts Sunday-started weeks crossed. Saturday 2024-01-06 belongs
            // to the week starting Sunday 2023-12-31 and Sunday 2024-01-07 starts the next, so the
            // result is 7 / 7 = 1.
            case "week":
                /*
                SELECT
                    FLOOR(
                        (
                            (
                                FLOOR(
                                    EXTRACT(EPOCH FROM CAST($2 AS TIMESTAMP))
                                            / 86400
                                )
                                - EXTRACT(DOW FROM CAST($2 AS TIMESTAMP))
                            )
                            -
                            (
                                FLOOR(
                                    EXTRACT(EPOCH FROM CAST($1 AS TIMESTAMP))
                                            / 86400
                                )
                                - EXTRACT(DOW FROM CAST($1 AS TIMESTAMP))
                            )
                        )
                        / 7
                    )
                FROM (VALUES(0)) t;
                 */
                CallNode floorEpochNodeA = TransformerHelper.callExpression(
                        "FLOOR",
                        TransformerHelper.divExpression(
                                TransformerHelper.extract(
                                        "EPOCH",
                                        TransformerHelper.castAs(endNode, "TIMESTAMP")
                                ),
                                TransformerHelper.number("86400")
                        )
                );


                CallNode floorEpochNodeB = TransformerHelper.callExpression(
                        "FLOOR",
                        TransformerHelper.divExpression(
                                TransformerHelper.extract(
                                        "EPOCH",
                                        TransformerHelper.castAs(startNode, "TIMESTAMP")
                                ),
                                TransformerHelper.number("86400")
                        )
                );

                // Each inner difference is parenthesised so the minus between them applies to the
                // start's whole Sunday day number.
                innerNode = TransformerHelper.callExpression(
                        "FLOOR",
                        TransformerHelper.divExpression(
                                TransformerHelper.subtractExpression(
                                        TransformerHelper.parenExpression(
                                                TransformerHelper.subtractExpression(
                                                        floorEpochNodeA,
                                                        TransformerHelper.extract(
                                                                "DOW",
                                                                TransformerHelper.castAs(endNode, "TIMESTAMP")
                                                        )
                                                )
                                        ),
                                        TransformerHelper.parenExpression(
                                                TransformerHelper.subtractExpression(
                                                        floorEpochNodeB,
                                                        TransformerHelper.extract(
                                                                "DOW",
                                                                TransformerHelper.castAs(startNode, "TIMESTAMP")
                                                        )
                                                )
                                        )
                                ),
                                TransformerHelper.number("7")
                        )
                );
                break;
            // Uses the same floor-of-epoch scheme with 3600 seconds per hour, so 10:59 to 11:01
            // floors to hours 10 and 11 and counts as 1.
            case "hour":
                innerNode = TransformerHelper.subtractExpression(
                        TransformerHelper.callExpression(
                                "FLOOR",
                                TransformerHelper.divExpression(
                                        TransformerHelper.callExpression(
                                                "EXTRACT",
                                                TransformerHelper.identifierExpression(
                                                        "EPOCH FROM",
                                                        TransformerHelper.castAs(endNode, "TIMESTAMP")
                                                )
                                        ),
                                        TransformerHelper.number("3600")
                                )
                        ),

                        TransformerHelper.callExpression(
                                "FLOOR",
                                TransformerHelper.divExpression(
                                        TransformerHelper.callExpression(
                                                "EXTRACT",
                                                TransformerHelper.identifierExpression(
                                                        "EPOCH FROM",
                                                        TransformerHelper.castAs(startNode, "TIMESTAMP")
                                                )
                                        ),
                                        TransformerHelper.number("3600")
                                )
                        )
                );
                break;
            // Uses 60 seconds per minute, so 12:00:59 to 12:01:00 counts as 1 minute.
            case "minute":
                innerNode = TransformerHelper.subtractExpression(
                        TransformerHelper.callExpression(
                                "FLOOR",
                                TransformerHelper.divExpression(
                                        TransformerHelper.callExpression(
                                                "EXTRACT",
                                                TransformerHelper.identifierExpression(
                                                        "EPOCH FROM",
                                                        TransformerHelper.castAs(endNode, "TIMESTAMP")
                                                )
                                        ),
                                        TransformerHelper.number("60")
                                )
                        ),

                        TransformerHelper.callExpression(
                                "FLOOR",
                                TransformerHelper.divExpression(
                                        TransformerHelper.callExpression(
                                                "EXTRACT",
                                                TransformerHelper.identifierExpression(
                                                        "EPOCH FROM",
                                                        TransformerHelper.castAs(startNode, "TIMESTAMP")
                                                )
                                        ),
                                        TransformerHelper.number("60")
                                )
                        )
                );
                break;
            // Seconds need no divisor; flooring each epoch drops fractional seconds before
            // subtracting, so 12:00:00.9 to 12:00:01.1 counts as 1.
            case "second":
                innerNode = TransformerHelper.subtractExpression(
                        TransformerHelper.callExpression(
                                "FLOOR",
                                TransformerHelper.callExpression("EXTRACT",
                                        TransformerHelper.identifierExpression(
                                                "EPOCH FROM",
                                                TransformerHelper.castAs(endNode, "TIMESTAMP")
                                        )
                                )
                        ),
                        TransformerHelper.callExpression(
                                "FLOOR",
                                TransformerHelper.callExpression("EXTRACT",
                                        TransformerHelper.identifierExpression(
                                                "EPOCH FROM",
                                                TransformerHelper.castAs(startNode, "TIMESTAMP")
                                        )
                                )
                        )
                );
                break;
        }

        // The cast turns the fractional-typed result of FLOOR and EXTRACT into a whole BIGINT
        // count.
        return TransformerHelper.castAs(innerNode, "BIGINT");
    }

    /**
     * TO_TIMESTAMP takes the text first and a PostgreSQL format pattern second, and returns a
     * timestamp with time zone.
     */
    @Override
    public Node DATEPARSE(CallNode callNode) {
        return TransformerHelper.callExpression("TO_TIMESTAMP", callNode.params.get(0), callNode.params.get(1));
    }

    /**
     * The ID pattern gives the ISO weekday as text, 1 for Monday through 7 for Sunday, and the
     * cast turns it into a number, so a Sunday gives 7.
     */
    @Override
    public Node WEEKDAY(CallNode callNode) {
        return TransformerHelper.callExpression(
                "CAST",
                TransformerHelper.identifierExpression(
                        "",
                        TransformerHelper.callExpression(
                                "TO_CHAR",
                                callNode.params.getFirst(),
                                TransformerHelper.string("ID")
                        ),
                        TransformerHelper.identifier("AS DOUBLE PRECISION")
                )
        );
    }

    /**
     * DDD yields the day of the year as zero-padded text from 001 to 366, and the cast drops the
     * padding, so February 1 gives 32.
     */
    @Override
    public Node DAYOFYEAR(CallNode callNode) {
        return TransformerHelper.callExpression(
                "CAST",
                TransformerHelper.identifierExpression(
                        "",
                        TransformerHelper.callExpression(
                                "TO_CHAR",
                                callNode.params.getFirst(),
                                TransformerHelper.string("DDD")
                        ),
                        TransformerHelper.identifier("AS DOUBLE PRECISION")
                )
        );
    }

    /**
     * W counts 7-day blocks from the first of the month, whatever the weekday: days 1–7 give 1,
     * day 8 gives 2, and days 29–31 give 5.
     */
    @Override
    public Node WEEKOFMONTH(CallNode callNode) {
        return TransformerHelper.callExpression(
                "CAST",
                TransformerHelper.identifierExpression(
                        "",
                        TransformerHelper.callExpression(
                                "TO_CHAR",
                                callNode.params.getFirst(),
                                TransformerHelper.string("W")
                        ),
                        TransformerHelper.identifier("AS DOUBLE PRECISION")
                )
        );
    }

    // type conversion
    @Override
    public Node CONSTDATE(CallNode callNode) {
        // Renders the typed-literal form (DATE x), which PostgreSQL accepts only when x is a
        // quoted string constant such as '2024-03-01'.
        return TransformerHelper.parenExpression(
                TransformerHelper.identifierExpression("DATE", callNode.params.get(0))
        );
    }

    // logical
    @Override
    public Node IFNULL(CallNode callNode) {
        // COALESCE returns its first non-NULL argument, so the second value is used only when the
        // first is NULL.
        Node firstNode = callNode.params.get(0);
        Node secondNode = callNode.params.get(1);

        return TransformerHelper.callExpression("COALESCE", firstNode, secondNode);
    }

    /**
     * The call node is returned as is.
     */
    @Override
    public Node ISDATE(CallNode callNode) {
        return callNode;
    }

    /**
     * Appends IS NULL after the operand and parenthesises the test so a surrounding NOT or =
     * applies to all of it. The result is always true or false, never NULL.
     */
    @Override
    public Node ISNULL(CallNode callNode) {
        Node sourceNode = callNode.params.getFirst();

        return TransformerHelper.parenExpression(
                TransformerHelper.identifierExpression(sourceNode, TransformerHelper.identifier("IS NULL"))
        );
    }

    /**
     * Replaces NULL with 0, so ZN(NULL) is 0 and ZN(5) stays 5.
     */
    @Override
    public Node ZN(CallNode callNode) {
        Node expressionNode = callNode.params.getFirst();
        return TransformerHelper.callExpression("COALESCE", expressionNode, TransformerHelper.number("0"));
    }

    /**
     * A NUMERIC value keeps its scale when cast to TEXT, so 1.50 becomes '1.50'.
     */
    @Override
    public Node STR(CallNode callNode) {
        Node expressionNode = callNode.params.getFirst();
        return TransformerHelper.castAs(expressionNode, "TEXT");
    }

    /**
     * TRUNC cuts toward zero before the BIGINT cast, because PostgreSQL's cast to an integer
     * rounds. INT(-2.7) gives -2 and INT(2.7) gives 2, where a bare cast would give -3 and 3.
     */
    @Override
    public Node INT(CallNode callNode) {
        Node expressionNode = callNode.params.getFirst();
        return  TransformerHelper.castAs(
                TransformerHelper.callExpression("TRUNC", expressionNode),
                "BIGINT");
    }

    /**
     * DOUBLE PRECISION is an 8-byte binary float, so decimals such as 0.1 are held approximately.
     */
    @Override
    public Node FLOAT(CallNode callNode) {
        Node expressionNode = callNode.params.getFirst();
        return TransformerHelper.castAs(expressionNode, "DOUBLE PRECISION");
    }

    /**
     * Casting to DATE drops the time of day, so 2024-03-01 18:30 becomes 2024-03-01.
     */
    @Override
    public Node DATE(CallNode callNode) {
        return TransformerHelper.callExpression("CAST",
                TransformerHelper.identifierExpression("", callNode.params.getFirst(), TransformerHelper.identifier("AS DATE")));
    }

    /**
     * The cast is to TIMESTAMP without time zone, so a DATE input gains a midnight time.
     */
    @Override
    public Node DATETIME(CallNode callNode) {
        return TransformerHelper.callExpression("CAST",
                TransformerHelper.identifierExpression("", callNode.params.get(0), TransformerHelper.identifier("AS TIMESTAMP")));
    }
}
