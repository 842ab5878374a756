/*
 * Checks the arguments of calls to built-in formula functions and yields the result type of each
 * call. Every public method takes three things: the argument types already worked out, the
 * argument nodes in the same order, and the call node. It tests the argument count and each
 * argument's CalculationType, and on the first mismatch throws a SemanticException whose position
 * comes from the call node's token. Many methods pass the whole check to a sibling with the same
 * rules, such as AVG for one numeric argument or WINDOW_SUM for framed window calls, and some then
 * return their own type in place of the sibling's result. Table and window calls also inspect the
 * argument nodes themselves, using HasFieldVisitor and IsAggregationExpVisitor. The class holds
 * only string constants, so calls share no state and may come in any order.
 */
package com.zensadex.tools.calcite.engine.sql.tool;

import com.zensadex.tools.calcite.engine.ast.node.LiteralNode;
import com.zensadex.tools.calcite.engine.ast.node.Node;
import com.zensadex.tools.calcite.engine.ast.node.expression.CallNode;
import com.zensadex.tools.calcite.engine.ast.node.literal.NumberLiteralNode;
import com.zensadex.tools.calcite.engine.ast.node.literal.StringLiteralNode;
import com.zensadex.tools.calcite.engine.ast.visitor.HasFieldVisitor;
import com.zensadex.tools.calcite.engine.ast.visitor.IsAggregationExpVisitor;
import com.zensadex.tools.calcite.engine.exception.SemanticException;
import com.zensadex.tools.calcite.engine.parser.CalculationType;
import com.zensadex.tools.calcite.engine.sql.fun.DatePart;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class FunctionChecker {
    /**
     * Message prefix for a count error, used when the number of arguments is outside what a
     * function allows. The exceptions pass it first, followed by FUNCTION_TIP and the function
     * name.
     */
    public static final String PARAM_ERR_TIP = "参数不正确，";
    /**
     * Label placed before element.name in most messages, so the reader can see which call failed.
     */
    public static final String FUNCTION_TIP = "函数：";
    /**
     * Prefix for errors about an argument's type or literal value rather than about how many
     * arguments there are.
     */
    public static final String PARAM_TYPE_ERR_TIP = "参数类型不正确，";

    // AVG(Number)
    public CalculationType AVG(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException {
        // Shared rule for one numeric argument: exactly one argument whose type is Number or Any,
        // with a Number result. SUM, the statistical aggregates, the trigonometric and rounding
        // helpers, SQRT, LN, EXP and SPACE all rely on it.
        int length = paramCalcTypes.size();

        // The count is tested before getFirst, so a call with no arguments gets the count message
        // and never reaches an empty-list read.
        if (length != 1) {
            throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_ERR_TIP, FUNCTION_TIP, element.name, " 需要 1 个参数，检测到 ", length + " 个参数");
        }

        CalculationType p1 = paramCalcTypes.getFirst();
        // Any is accepted next to Number, so an argument whose type could not be narrowed still
        // passes. For example, AVG over a String column fails with the type message, while AVG
        // over an Any expression returns Number.
        CalculationType[] supportType = new CalculationType[]{CalculationType.Number, CalculationType.Any};
        if (!Arrays.asList(supportType).contains(p1)) {
            throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_TYPE_ERR_TIP, FUNCTION_TIP, element.name, " 需要数字，检测到 ", p1);
        }

        return CalculationType.Number;
    }

    // SUM(number)
    public CalculationType SUM(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException {
        // Same rule as AVG: one Number or Any argument and a Number result. SUM over a String
        // argument is rejected inside AVG.
        return AVG(paramCalcTypes, params, element);
    }

    // MAX(any)
    public CalculationType MAX(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException {
        // Only the count is checked. Any argument type passes and the result is that same type, so
        // MAX of a Date gives Date and MAX of Any gives Any.
        int length = paramCalcTypes.size();

        if (length != 1) {
            throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_ERR_TIP, FUNCTION_TIP, element.name, " 需要 1 个参数，检测到 ", length + " 个参数");
        }

        return paramCalcTypes.getFirst();
    }

    // MIN(any)
    public CalculationType MIN(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException {
        // MIN follows MAX exactly, so its result type is its argument's type.
        return MAX(paramCalcTypes, params, element);
    }

    // COUNT(any)
    public CalculationType COUNT(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException {
        // MAX is called only for its count check and its result is dropped, because a count is a
        // Number whatever it counts. For example, COUNT over a String argument returns Number.
        MAX(paramCalcTypes, params, element);
        return CalculationType.Number;
    }

    // COUNTD(any)
    public CalculationType COUNTD(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException {
        // Distinct counting follows COUNT: one argument of any type, with a Number result.
        return COUNT(paramCalcTypes, params, element);
    }

    // STDDEV_POP(number)
    public CalculationType STDDEV_POP(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException {
        // Population standard deviation takes the AVG rule: one Number or Any argument.
        return AVG(paramCalcTypes, params, element);
    }


    // STDDEV_SAMP(number)
    public CalculationType STDDEV_SAMP(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException {
        // The sample variant uses the same single numeric rule as the population one.
        return AVG(paramCalcTypes, params, element);
    }

    // VAR_POP(number)
    public CalculationType VAR_POP(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException {
        return AVG(paramCalcTypes, params, element);
    }

    // VAR_SAMP(number)
    public CalculationType VAR_SAMP(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException {
        return AVG(paramCalcTypes, params, element);
    }

    // ABS(number)
    public CalculationType ABS(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException {
        // ABS and the trigonometric methods below accept one Number or Any argument through AVG
        // and return Number.
        return AVG(paramCalcTypes, params, element);
    }

    // ACOS(number)
    public CalculationType ACOS(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException {
        return AVG(paramCalcTypes, params, element);
    }

    // ASIN(number)
    public CalculationType ASIN(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException {
        return AVG(paramCalcTypes, params, element);
    }

    // ATAN(number)
    public CalculationType ATAN(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException {
        return AVG(paramCalcTypes, params, element);
    }

    // ATAN2(number, number)
    public CalculationType ATAN2(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException {
        // Two arguments, both Number or Any, checked by POWER. ATAN2 with a single argument fails
        // POWER's count test.
        return this.POWER(paramCalcTypes, params, element);
    }

    // COS(number)
    public CalculationType COS(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException {
        return AVG(paramCalcTypes, params, element);
    }

    // COT(number)
    public CalculationType COT(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException {
        return AVG(paramCalcTypes, params, element);
    }

    // SIN(number)
    public CalculationType SIN(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException {
        return AVG(paramCalcTypes, params, element);
    }

    // TAN(number)
    public CalculationType TAN(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException {
        return AVG(paramCalcTypes, params, element);
    }

    // CEIL(number)
    public CalculationType CEIL(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException {
        // CEIL and FLOOR keep the single numeric rule, so a String argument is rejected before any
        // rounding is typed.
        return AVG(paramCalcTypes, params, element);
    }

    // FLOOR(number)
    public CalculationType FLOOR(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException {
        return AVG(paramCalcTypes, params, element);
    }

    // SQRT(number)
    public CalculationType SQRT(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException {
        return AVG(paramCalcTypes, params, element);
    }

    // PI()
    public CalculationType PI(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException {
        // Only a call with no arguments passes. For example, PI(1) has a size of 1 and is reported
        // as one argument where zero are needed.
        int length = paramCalcTypes.size();

        if (length != 0) {
            throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_ERR_TIP, FUNCTION_TIP, element.name, " 需要 0 个参数，检测到 ", length + " 个参数");
        }

        return CalculationType.Number;
    }


    // DEGREES(number)
    public CalculationType DEGREES(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException {
        return AVG(paramCalcTypes, params, element);
    }

    // RADIANS(number)
    public CalculationType RADIANS(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException {
        return AVG(paramCalcTypes, params, element);
    }

    // POWER(number, number)
    public CalculationType POWER(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException {
        // Exactly two arguments, each Number or Any. They are checked left to right, so when both
        // are wrong the first one is reported. MOD and ATAN2 reuse this check.
        int length = paramCalcTypes.size();

        if (length != 2) {
            throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_ERR_TIP, FUNCTION_TIP, element.name, " 需要 2 个参数，检测到 ", length + " 个参数");
        }

        CalculationType[] supportType = new CalculationType[]{CalculationType.Number, CalculationType.Any};
        // The loop stops at the first failure; POWER(String, Number) reports the String at
        // position 0.
        for (int i = 0; i < length; i++) {
            CalculationType pn = paramCalcTypes.get(i);

            if (!Arrays.asList(supportType).contains(pn)) {
                throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_TYPE_ERR_TIP, FUNCTION_TIP, element.name, " 需要数字，检测到 ", pn);
            }
        }

        return CalculationType.Number;
    }

    // MOD(number, number)
    public CalculationType MOD(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException {
        // MOD shares POWER's rule of two numeric arguments and a Number result.
        return this.POWER(paramCalcTypes, params, element);
    }

    // LN(number)
    public CalculationType LN(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException {
        return AVG(paramCalcTypes, params, element);
    }


    // LOG(digit, [base: digit])
    public CalculationType LOG(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException {
        // LOG shares ROUND's rule of one or two numeric arguments, so LOG(x) and LOG(x, base) both
        // pass and return Number.
        return this.ROUND(paramCalcTypes, params, element);
    }


    // EXP(digit)
    public CalculationType EXP(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException {
        return AVG(paramCalcTypes, params, element);
    }

    // ROUND(digit, [num: digit])
    public CalculationType ROUND(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException {
        // One or two arguments are accepted. ROUND(x) has size 1 and ROUND(x, 2) has size 2, so
        // both pass the range test, while ROUND() with 0 and ROUND(x, 2, 3) with 3 fail it.
        int length = paramCalcTypes.size();

        if (length < 1 || length > 2) {
            throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_ERR_TIP, FUNCTION_TIP, element.name, " 需要 1 个或 2 个参数，检测到 ", length + " 个参数");
        }

        CalculationType[] supportType = new CalculationType[]{CalculationType.Number, CalculationType.Any};
        // Every argument present, including the optional second one, must be Number or Any.
        for (int i = 0; i < length; i++) {
            CalculationType pn = paramCalcTypes.get(i);

            if (!Arrays.asList(supportType).contains(pn)) {
                throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_TYPE_ERR_TIP, FUNCTION_TIP, element.name, " 需要数字，检测到 ", pn);
            }
        }

        return CalculationType.Number;
    }

    // LEN(string)
    public CalculationType LEN(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException {
        // One argument of String or Any, with a Number result. TRIM and the methods built on it,
        // as well as ASCII, use this as their validation.
        int length = paramCalcTypes.size();

        if (length != 1) {
            throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_ERR_TIP, FUNCTION_TIP, element.name, " 需要 1 个参数，检测到 ", length + " 个参数");
        }

        CalculationType p1 = paramCalcTypes.getFirst();

        CalculationType[] supportType = new CalculationType[]{CalculationType.String, CalculationType.Any};
        if (!Arrays.asList(supportType).contains(p1)) {
            throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_TYPE_ERR_TIP, FUNCTION_TIP, element.name, " 需要字符串，检测到 ", p1);
        }

        return CalculationType.Number;
    }

    // TRIM(string)
    public CalculationType TRIM(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException {
        // LEN does the count and type check. Its Number result is discarded and String is
        // returned, because the trimmed value stays text.
        LEN(paramCalcTypes, params, element);
        return CalculationType.String;
    }

    // LTRIM(string)
    public CalculationType LTRIM(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException {
        // LTRIM, RTRIM, UPPER and LOWER all go through TRIM, so each takes one String or Any
        // argument and returns String.
        return TRIM(paramCalcTypes, params, element);
    }

    // RTRIM(string)
    public CalculationType RTRIM(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException {
        return TRIM(paramCalcTypes, params, element);
    }

    // UPPER(string)
    public CalculationType UPPER(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException {
        return TRIM(paramCalcTypes, params, element);
    }

    // LOWER(string)
    public CalculationType LOWER(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException {
        return TRIM(paramCalcTypes, params, element);
    }

    // SUBSTR(string, start: number, [length: number])
    public CalculationType SUBSTR(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException {
        // Two or three arguments: the text, a start position and an optional length.
        int length = paramCalcTypes.size();

        if (length < 2 || length > 3) {
            throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_ERR_TIP, FUNCTION_TIP, element.name, " 需要 2 个或 3 个参数，检测到 ", length + " 个参数");
        }

        for (int i = 0; i < length; i++) {
            CalculationType pn = paramCalcTypes.get(i);

            // Position 0 is the text and accepts String or Any. The continue skips the numeric
            // test meant for the later positions.
            if (i == 0) {
                CalculationType[] supportType = new CalculationType[]{CalculationType.String, CalculationType.Any};

                if (!Arrays.asList(supportType).contains(pn)) {
                    throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_TYPE_ERR_TIP, FUNCTION_TIP, element.name, " 第一个参数需要字符串，检测到 ", pn);
                }

                continue;
            }

            // The start and length must be exactly Number, because Any is not in this list. For
            // example, argument types (String, Number, Number) pass and return String, while a
            // start of type Any fails.
            CalculationType[] supportType = new CalculationType[]{CalculationType.Number};

            if (!Arrays.asList(supportType).contains(pn)) {
                // The message reports a 1-based position; a bad length at i = 2 is reported as
                // argument 3.
                throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_TYPE_ERR_TIP, FUNCTION_TIP, element.name, " 第", i + 1, "个参数需要数字，检测到 ", pn);
            }
        }

        return CalculationType.String;
    }

    // LPAD(string, length: number, padding: string)
    public CalculationType LPAD(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException {
        // Exactly three arguments: the text, a target length and padding text. RPAD reuses this
        // check.
        int length = paramCalcTypes.size();

        if (length != 3) {
            throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_ERR_TIP, FUNCTION_TIP, element.name, " 需要 3 个参数，检测到 ", length + " 个参数");
        }

        for (int i = 0; i < length; i++) {
            CalculationType pn = paramCalcTypes.get(i);

            // Position 1 is the target length and accepts Number or Any. Positions 0 and 2 are
            // texts and accept String or Any.
            if (i == 1) {
                CalculationType[] supportType = new CalculationType[]{CalculationType.Number, CalculationType.Any};

                if (!Arrays.asList(supportType).contains(pn)) {
                    throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_TYPE_ERR_TIP, FUNCTION_TIP, element.name, " 第 " + (i + 1) + "个参数需要数字，检测到 ", pn);
                }
            } else {

                CalculationType[] supportType = new CalculationType[]{CalculationType.String, CalculationType.Any};

                if (!Arrays.asList(supportType).contains(pn)) {
                    throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_TYPE_ERR_TIP, FUNCTION_TIP, element.name, " 第 " + (i + 1) + "个参数需要字符串，检测到 ", pn);
                }
            }

        }

        return CalculationType.String;
    }

    // RPAD(string, length: number, padding: string)
    public CalculationType RPAD(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException {
        // Right padding has the same argument shape as LPAD and also returns String.
        return this.LPAD(paramCalcTypes, params, element);
    }

    // CONCAT(string, ...)
    public CalculationType CONCAT(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException {
        // Only the count is checked and argument types are not inspected. For example, CONCAT over
        // (Number, Date) passes and returns String.
        int length = paramCalcTypes.size();

        if (length < 1) {
            throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_ERR_TIP, FUNCTION_TIP, element.name, " 需要 1 个以上参数，检测到 ", length + " 个参数");
        }

        return CalculationType.String;
    }

    // LEFT(string, len: number)
    public CalculationType LEFT(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException {
        // Exactly two arguments, the text and a length. RIGHT reuses this check.
        int length = paramCalcTypes.size();

        if (length != 2) {
            throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_ERR_TIP, FUNCTION_TIP, element.name, " 需要 2 个以上参数，检测到 ", length + " 个参数");
        }

        for (int i = 0; i < length; i++) {
            CalculationType pn = paramCalcTypes.get(i);

            if (i == 0) {
                CalculationType[] supportType = new CalculationType[]{CalculationType.String, CalculationType.Any};

                if (!Arrays.asList(supportType).contains(pn)) {
                    throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_TYPE_ERR_TIP, FUNCTION_TIP, element.name, " 第 " + (i + 1) + "个参数需要字符串，检测到 ", pn);
                }
            } else {
                // The length must be exactly Number, so Any is rejected here, unlike in the text
                // position.
                CalculationType[] supportType = new CalculationType[]{CalculationType.Number};

                if (!Arrays.asList(supportType).contains(pn)) {
                    throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_TYPE_ERR_TIP, FUNCTION_TIP, element.name, " 第 " + (i + 1) + "个参数需要数字，检测到 ", pn);
                }
            }
        }

        return CalculationType.String;
    }

    // RIGHT(string, len: number)
    public CalculationType RIGHT(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException {
        // RIGHT follows LEFT: a String or Any text, an exactly Number length, and a String result.
        return this.LEFT(paramCalcTypes, params, element);
    }

    // REPLACE(src: string, replaced: string, replace: string)
    public CalculationType REPLACE(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException {
        // Exactly three arguments, the source, the part to replace and the replacement, each
        // String or Any.
        int length = paramCalcTypes.size();

        if (length != 3) {
            throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_ERR_TIP, FUNCTION_TIP, element.name, " 需要 3 个参数，检测到 ", length + " 个参数");
        }

        for (int i = 0; i < length; i++) {
            CalculationType pn = paramCalcTypes.get(i);
            CalculationType[] supportType = new CalculationType[]{CalculationType.String, CalculationType.Any};

            if (!Arrays.asList(supportType).contains(pn)) {
                throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_TYPE_ERR_TIP, FUNCTION_TIP, element.name, " 第", i + 1, "个参数需要字符串，检测到 ", pn);
            }
        }

        return CalculationType.String;
    }

    // CONTAINS(string, sub: string)
    public CalculationType CONTAINS(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException {
        // Exactly two text arguments, each String or Any, with a Boolean result. STARTSWITH and
        // ENDSWITH reuse this check.
        int length = paramCalcTypes.size();

        if (length != 2) {
            throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_ERR_TIP, FUNCTION_TIP, element.name, " 需要 2 个参数，检测到 ", length + " 个参数");
        }

        for (int i = 0; i < length; i++) {
            CalculationType pn = paramCalcTypes.get(i);
            CalculationType[] supportType = new CalculationType[]{CalculationType.String, CalculationType.Any};

            if (!Arrays.asList(supportType).contains(pn)) {
                throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_TYPE_ERR_TIP, FUNCTION_TIP, element.name, " 第", i + 1, "个参数需要字符串，检测到 ", pn);
            }
        }

        return CalculationType.Boolean;
    }

    // STARTSWITH(string, startWith: string)
    public CalculationType STARTSWITH(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException {
        // Prefix test: the same two-text rule as CONTAINS, returning Boolean.
        return this.CONTAINS(paramCalcTypes, params, element);
    }

    // ENDSWITH(string, endWith: string)
    public CalculationType ENDSWITH(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException {
        // Suffix test: the same two-text rule as CONTAINS, returning Boolean.
        return this.CONTAINS(paramCalcTypes, params, element);
    }

    // SPACE(number)
    public CalculationType SPACE(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException {
        // AVG checks for one Number or Any argument. Its Number result is ignored and String is
        // returned, since the output is text.
        this.AVG(paramCalcTypes, params, element);
        return CalculationType.String;
    }

    // SPLIT(string, separator: string, index: number)
    public CalculationType SPLIT(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException {
        // Exactly three arguments. Positions 0 and 1 are texts and position 2 is an index. For
        // example, types (String, String, Number) pass and return String.
        int length = paramCalcTypes.size();

        if (length != 3) {
            throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_ERR_TIP, FUNCTION_TIP, element.name, " 需要 3 个参数，检测到 ", length + " 个参数");
        }

        for (int i = 0; i < length; i++) {
            CalculationType pn = paramCalcTypes.get(i);

            if (i == 2) {
                CalculationType[] supportType = new CalculationType[]{CalculationType.Number, CalculationType.Any};

                if (!Arrays.asList(supportType).contains(pn)) {
                    throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_TYPE_ERR_TIP, FUNCTION_TIP, element.name, " 第", i + 1, "个参数需要数字，检测到 ", pn);
                }
            } else {
                CalculationType[] supportType = new CalculationType[]{CalculationType.String, CalculationType.Any};

                if (!Arrays.asList(supportType).contains(pn)) {
                    throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_TYPE_ERR_TIP, FUNCTION_TIP, element.name, " 第", i + 1, "个参数需要字符串，检测到 ", pn);
                }
            }

        }

        return CalculationType.String;
    }

    // ASCII(character: string)
    public CalculationType ASCII(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException {
        // ASCII reuses LEN, so it takes one String or Any argument and returns LEN's Number.
        return this.LEN(paramCalcTypes, params, element);
    }

    // CHAR(number)
    public CalculationType CHAR(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException {
        // CHAR goes through SPACE and then AVG: one numeric argument, with a String result.
        return this.SPACE(paramCalcTypes, params, element);
    }

    // INSTR(str: string, substring: string)
    public CalculationType INSTR(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException {
        // Exactly two arguments, both String or Any. The result is Number.
        int length = paramCalcTypes.size();

        if (length != 2) {
            throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_ERR_TIP, FUNCTION_TIP, element.name, " 需要 2 个参数，检测到 ", length + " 个参数");
        }

        CalculationType[] supportType = new CalculationType[]{CalculationType.String, CalculationType.Any};
        for (int i = 0; i < length; i++) {
            CalculationType pn = paramCalcTypes.get(i);

            if (!Arrays.asList(supportType).contains(pn)) {
                throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_TYPE_ERR_TIP, FUNCTION_TIP, element.name, " 第 " + (i + 1) + "个参数需要字符串，检测到 ", pn);
            }
        }

        return CalculationType.Number;
    }

    // DATEDIFF(part: string, start: date, end: date)
    public CalculationType DATEDIFF(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException {
        // Exactly three arguments: a date-part literal followed by two dates. The result is
        // Number.
        int length = paramCalcTypes.size();

        if (length != 3) {
            throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_ERR_TIP, FUNCTION_TIP, element.name, " 需要 3 个参数，检测到 ", length + " 个参数");
        }


        // The first node must be a StringLiteralNode, and this is tested before its type. A
        // String-typed column or expression therefore fails here with the literal message, even
        // though the type loop below would accept it.
        if (!(params.getFirst() instanceof StringLiteralNode)) {
            throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_TYPE_ERR_TIP, FUNCTION_TIP, element.name, " 第 1个参数需要字符串常量，检测到 ", paramCalcTypes.getFirst());
        }
        StringLiteralNode p1node = (StringLiteralNode) params.getFirst();
        // The literal's text must appear in DatePart.asList(). List contains uses equals, so the
        // text must match an entry exactly as written.
        if (!DatePart.asList().contains(p1node.value)) {
            throw new SemanticException(AntlrUtil.position(element.location().token()), "参数值不正确", FUNCTION_TIP, element.name, " 第", 1, "个参数需要date_part类型的字符串，检测到 ", p1node.value);
        }


        // The loop checks position 0's type a second time. Positions 1 and 2 go to the else
        // branch.
        for (int i = 0; i < length; i++) {
            CalculationType pn = paramCalcTypes.get(i);

            if (i == 0) {
                CalculationType[] supportType = new CalculationType[]{CalculationType.String, CalculationType.Any};

                if (!Arrays.asList(supportType).contains(pn)) {
                    throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_TYPE_ERR_TIP, FUNCTION_TIP, element.name, " 第 " + (i + 1) + "个参数需要字符串，检测到 ", pn);
                }
            } else {

                // Both dates must be exactly Date, and Any is not accepted. For example, types
                // (String, Date, Date) return Number.
                CalculationType[] supportType = new CalculationType[]{CalculationType.Date};

                if (!Arrays.asList(supportType).contains(pn)) {
                    throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_TYPE_ERR_TIP, FUNCTION_TIP, element.name, " 第 " + (i + 1) + "个参数需要日期，检测到 ", pn);
                }


            }
        }
        return CalculationType.Number;
    }

    // DATEADD('week', +/-1, date)
    public CalculationType DATEADD(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException {
        // Exactly three arguments: a date-part literal, an amount and a date. The result is a
        // Date.
        int length = paramCalcTypes.size();

        if (length != 3) {
            throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_ERR_TIP, FUNCTION_TIP, element.name, " 需要 3 个参数，检测到 ", length + " 个参数");
        }

        CalculationType p1 = paramCalcTypes.get(0);
        CalculationType p2 = paramCalcTypes.get(1);
        CalculationType p3 = paramCalcTypes.get(2);

        // The type test comes before the literal test here, the reverse of DATEDIFF. Only String
        // is accepted, so Any is rejected.
        if (p1 != CalculationType.String) {
            throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_TYPE_ERR_TIP, FUNCTION_TIP, element.name, " 第 1个参数需要字符串，检测到 ", p1);
        }


        if (!(params.get(0) instanceof StringLiteralNode)) {
            throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_TYPE_ERR_TIP, FUNCTION_TIP, element.name, " 第 1个参数需要字符串常量，检测到 ", p1);
        }
        StringLiteralNode p1node = (StringLiteralNode) params.get(0);
        // The part name must be an entry of DatePart.asList(), matched by equals.
        if (!DatePart.asList().contains(p1node.value)) {
            throw new SemanticException(AntlrUtil.position(element.location().token()), "参数值不正确", FUNCTION_TIP, element.name, " 第", 1, "个参数需要date_part类型的字符串，检测到 ", p1node.value);
        }

        // The amount must be exactly Number and the date exactly Date. For example,
        // DATEADD('week', -1, d) with types (String, Number, Date) returns Date.
        if (p2 != CalculationType.Number) {
            throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_TYPE_ERR_TIP, FUNCTION_TIP, element.name, " 第 2个参数需要数数字，检测到 ", p2);
        }

        if (p3 != CalculationType.Date) {
            throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_TYPE_ERR_TIP, FUNCTION_TIP, element.name, " 第 3个参数需要日期，检测到 ", p3);
        }

        return CalculationType.Date;
    }

    // TODAY()
    public CalculationType TODAY(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException {
        // Returns Date without reading either list, so no argument count or type is checked.
        return CalculationType.Date;
    }

    // NOW()
    public CalculationType NOW(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException {
        // Like TODAY, returns Date without inspecting the arguments.
        return CalculationType.Date;
    }


    // MONTH(date)
    public CalculationType MONTH(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException {
        // One argument of Date or Any, with a Number result. YEAR, DAY, WEEKDAY, DAYOFYEAR and
        // WEEKOFMONTH reuse this check.
        int length = paramCalcTypes.size();

        if (length != 1) {
            throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_ERR_TIP, FUNCTION_TIP, element.name, " 需要 1 个参数，检测到 ", length + " 个参数");
        }

        CalculationType p1 = paramCalcTypes.getFirst();

        CalculationType[] supportType = new CalculationType[]{CalculationType.Date, CalculationType.Any};
        if (!Arrays.asList(supportType).contains(p1)) {
            throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_TYPE_ERR_TIP, FUNCTION_TIP, element.name, " 第", 1, "个参数需要日期，检测到 ", p1);
        }


        return CalculationType.Number;
    }

    // YEAR(date)
    public CalculationType YEAR(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException {
        // YEAR uses MONTH's rule: one Date or Any argument and a Number result.
        return this.MONTH(paramCalcTypes, params, element);
    }


    // DAY(date)
    public CalculationType DAY(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException {
        return this.MONTH(paramCalcTypes, params, element);
    }


    // DATEPART(part: string, date)
    public CalculationType DATEPART(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException {
        // Exactly two arguments: a date-part literal and a date. The result is Number.
        int length = paramCalcTypes.size();

        if (length != 2) {
            throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_ERR_TIP, FUNCTION_TIP, element.name, " 需要 2 个参数，检测到 ", length + " 个参数");
        }


        // The first type must be exactly String, and this is checked before the node is required
        // to be a literal, as in DATEADD.
        if (paramCalcTypes.getFirst() != CalculationType.String) {
            throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_TYPE_ERR_TIP, FUNCTION_TIP, element.name, " 第", 1, "个参数需要字符串，检测到 ", paramCalcTypes.get(0));
        }

        if (!(params.get(0) instanceof StringLiteralNode)) {
            throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_TYPE_ERR_TIP, FUNCTION_TIP, element.name, " 第", 1, "个参数需要字符串常量，检测到 ", paramCalcTypes.get(0));
        }
        StringLiteralNode p1 = (StringLiteralNode) params.get(0);
        // The part text must match an entry of DatePart.asList() by equals.
        if (!DatePart.asList().contains(p1.value)) {
            throw new SemanticException(AntlrUtil.position(element.location().token()), "参数值不正确", FUNCTION_TIP, element.name, " 第", 1, "个参数需要date_part类型的字符串，检测到 ", p1.value);
        }

        // The date argument must be exactly Date; Any fails here.
        if (paramCalcTypes.get(1) != CalculationType.Date) {
            throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_TYPE_ERR_TIP, FUNCTION_TIP, element.name, " 第", 2, "个参数需要日期，检测到 ", paramCalcTypes.get(1));
        }


        return CalculationType.Number;
    }

    // DATEFORMAT(date, pattern: string)
    public CalculationType DATEFORMAT(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException {
        // Exactly two arguments, in the order date then pattern. The types are compared with !=,
        // so Any is rejected in both positions.
        int length = paramCalcTypes.size();

        if (length != 2) {
            throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_ERR_TIP, FUNCTION_TIP, element.name, " 需要 2 个参数，检测到 ", length + " 个参数");
        }


        if (paramCalcTypes.get(0) != CalculationType.Date) {
            throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_TYPE_ERR_TIP, FUNCTION_TIP, element.name, " 第", 1, "个参数需要日期，检测到 ", paramCalcTypes.get(0));
        }


        if (paramCalcTypes.get(1) != CalculationType.String) {
            throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_TYPE_ERR_TIP, FUNCTION_TIP, element.name, " 第", 2, "个参数需要字符串，检测到 ", paramCalcTypes.get(1));
        }

        // For example, types (Date, String) return String.
        return CalculationType.String;

    }

    // DATEPARSE(date: string, pattern: string)
    public CalculationType DATEPARSE(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException {

        // Exactly two arguments, both exactly String. The result is Date, so DATEPARSE over
        // (String, String) yields Date.
        int length = paramCalcTypes.size();

        if (length != 2) {
            throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_ERR_TIP, FUNCTION_TIP, element.name, " 需要 2 个参数，检测到 ", length + " 个参数");
        }

        if (paramCalcTypes.get(0) != CalculationType.String) {
            throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_TYPE_ERR_TIP, FUNCTION_TIP, element.name, " 第", 1, "个参数需要字符串，检测到 ", paramCalcTypes.get(0));
        }

        if (paramCalcTypes.get(1) != CalculationType.String) {
            throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_TYPE_ERR_TIP, FUNCTION_TIP, element.name, " 第", 2, "个参数需要字符串，检测到 ", paramCalcTypes.get(1));
        }

        return CalculationType.Date;
    }


    // WEEKDAY(date)
    public CalculationType WEEKDAY(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException {
        // WEEKDAY uses MONTH's rule, so a String date argument is rejected.
        return this.MONTH(paramCalcTypes, params, element);
    }

    // DAYOFYEAR(date)
    public CalculationType DAYOFYEAR(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException {
        return this.MONTH(paramCalcTypes, params, element);
    }

    // WEEKOFMONTH(date)
    public CalculationType WEEKOFMONTH(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException {
        return this.MONTH(paramCalcTypes, params, element);
    }

    // IFNULL(T, T)
    public CalculationType IFNULL(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException {
        // Both arguments must have the identical type, and that type is the result. IFNULL over
        // (Number, Number) returns Number, while (Number, Any) fails because Any gets no special
        // case here.
        int length = paramCalcTypes.size();

        if (length != 2) {
            throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_ERR_TIP, FUNCTION_TIP, element.name, " 需要 2 个参数，检测到 ", length + " 个参数");
        }
        CalculationType tn1 = paramCalcTypes.get(0);
        CalculationType tn2 = paramCalcTypes.get(1);

        // The message suggests calling with the first type in both positions.
        if (tn2 != tn1) {
            throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_TYPE_ERR_TIP, FUNCTION_TIP, element.name, " 正在通过（", tn1, ",", tn2, "）调用,是否应该为 （", tn1, ",", tn1, "）");
        }

        return tn1;
    }

    // IIF(boolean, T, T)
    public CalculationType IIF(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException {
        // Exactly three arguments: a condition and two branches.
        int length = paramCalcTypes.size();

        if (length != 3) {
            throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_ERR_TIP, FUNCTION_TIP, element.name, " 需要 3 个参数，检测到 ", length + " 个参数");
        }

        CalculationType p1 = paramCalcTypes.get(0);
        CalculationType p2 = paramCalcTypes.get(1);
        CalculationType p3 = paramCalcTypes.get(2);


        // The condition must be exactly Boolean.
        if (!(p1 == CalculationType.Boolean)) {
            throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_TYPE_ERR_TIP, FUNCTION_TIP, element.name, " 第一个参数应该为布尔值，检测到 ", p1);
        }

        // The branch types must match exactly, and the first branch type is returned. For example,
        // types (Boolean, String, String) return String.
        if (!(p3 == p2)) {
            throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_TYPE_ERR_TIP, FUNCTION_TIP, element.name, " 正在通过（", p2, ",", p3, "）调用,是否应该为 （", p2, ",", p2, "）");
        }

        return p2;
    }

    // ISDATE(string)
    public CalculationType ISDATE(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException {
        // One argument that must be exactly String. The result is Boolean.
        int length = paramCalcTypes.size();

        if (length != 1) {
            throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_ERR_TIP, FUNCTION_TIP, element.name, " 需要 1 个参数，检测到 ", length + " 个参数");
        }

        CalculationType p1 = paramCalcTypes.getFirst();

        if (!(p1 == CalculationType.String)) {
            throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_TYPE_ERR_TIP, FUNCTION_TIP, element.name, " 第一个参数应该为字符串，检测到 ", p1);
        }

        return CalculationType.Boolean;
    }

    // ISNULL(any)
    public CalculationType ISNULL(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException {
        // Returns Boolean without checking the arguments.
        return CalculationType.Boolean;
    }


    // ZN(number)
    public CalculationType ZN(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException {
        // One argument that must be exactly Number; Any is rejected. The result is Number.
        int length = paramCalcTypes.size();

        if (length != 1) {
            throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_ERR_TIP, FUNCTION_TIP, element.name, " 需要 1 个参数，检测到 ", length + " 个参数");
        }

        CalculationType p1 = paramCalcTypes.getFirst();

        if (!(p1 == CalculationType.Number)) {
            throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_TYPE_ERR_TIP, FUNCTION_TIP, element.name, " 第一个参数应该为数字，检测到 ", p1);
        }

        return CalculationType.Number;
    }

    // DATE(any)
    public CalculationType DATE(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException {
        // Only the count is checked, so any single argument type converts to Date. DATETIME and
        // STR reuse this count check.
        int length = paramCalcTypes.size();

        if (length != 1) {
            throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_ERR_TIP, FUNCTION_TIP, element.name, " 需要 1 个参数，检测到 ", length + " 个参数");
        }


        return CalculationType.Date;
    }

    // DATETIME(any)
    public CalculationType DATETIME(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException {
        // DATETIME follows DATE: one argument of any type, with a Date result.
        return this.DATE(paramCalcTypes, params, element);
    }

    // FLOAT(string)
    public CalculationType FLOAT(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException {
        // One argument that must be exactly String. For example, FLOAT over a Number argument is
        // rejected.
        int length = paramCalcTypes.size();

        if (length != 1) {
            throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_ERR_TIP, FUNCTION_TIP, element.name, " 需要 1 个参数，检测到 ", length + " 个参数");
        }

        CalculationType p1 = paramCalcTypes.getFirst();

        if (!(p1 == CalculationType.String)) {
            throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_TYPE_ERR_TIP, FUNCTION_TIP, element.name, " 第一个参数应该为字符串，检测到 ", p1);
        }

        return CalculationType.Number;
    }

    //  INT(number|string)
    public CalculationType INT(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException {
        // One argument of String or Number. Any is not in the test and is rejected. The result is
        // Number.
        int length = paramCalcTypes.size();

        if (length != 1) {
            throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_ERR_TIP, FUNCTION_TIP, element.name, " 需要 1 个参数，检测到 ", length + " 个参数");
        }

        CalculationType p1 = paramCalcTypes.getFirst();

        if (!(p1 == CalculationType.String || p1 == CalculationType.Number)) {
            throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_TYPE_ERR_TIP, FUNCTION_TIP, element.name, " 第一个参数应该为字符串，检测到 ", p1);
        }

        return CalculationType.Number;
    }

    // STR(any)
    public CalculationType STR(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException {
        // DATE is called only for its one-argument count check. Its Date result is dropped and
        // String is returned.
        this.DATE(paramCalcTypes, params, element);
        return CalculationType.String;
    }


    // LONGITUDE(string)
    public CalculationType LONGITUDE(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException {
        // One argument that must be exactly String. The result is String. LATITUDE reuses this
        // check.
        int length = paramCalcTypes.size();

        if (length != 1) {
            throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_ERR_TIP, FUNCTION_TIP, element.name, " 需要 1 个参数，检测到 ", length + " 个参数");
        }

        CalculationType p1 = paramCalcTypes.getFirst();

        if (!(p1 == CalculationType.String)) {
            throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_TYPE_ERR_TIP, FUNCTION_TIP, element.name, " 第一个参数应该为字符串，检测到 ", p1);
        }

        return CalculationType.String;
    }

    // LATITUDE(string)
    public CalculationType LATITUDE(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException {
        // LATITUDE has the same rule as LONGITUDE.
        return this.LONGITUDE(paramCalcTypes, params, element);
    }

    // FIRST()
    public CalculationType FIRST(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException {
        // Only a call with no arguments passes, and the result is Number. INDEX, LAST and SIZE
        // reuse this check.
        int length = paramCalcTypes.size();

        if (length != 0) {
            throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_ERR_TIP, FUNCTION_TIP, element.name, " 需要 0 个参数，检测到 ", length + " 个参数");
        }

        return CalculationType.Number;
    }

    // INDEX()
    public CalculationType INDEX(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException {
        // INDEX takes no arguments and returns Number, as FIRST does.
        return this.FIRST(paramCalcTypes, params, element);
    }

    // LAST()
    public CalculationType LAST(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException {
        return this.FIRST(paramCalcTypes, params, element);
    }

    // SIZE()
    public CalculationType SIZE(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException {
        return this.FIRST(paramCalcTypes, params, element);
    }


    // LOOKUP(expression, [offset: number])
    public CalculationType LOOKUP(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException {
        // One or two arguments: an expression and an optional numeric offset.
        int length = paramCalcTypes.size();

        if (length != 1 && length != 2) {
            throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_ERR_TIP, FUNCTION_TIP, element.name, " 需要 1 个或 2 个参数，检测到 ", length + " 个参数");
        }

        CalculationType p1 = paramCalcTypes.getFirst();


        Node node1 = params.getFirst();


        // A literal first argument passes only if HasFieldVisitor.existField returns false for it.
        // Any other node must satisfy IsAggregationExpVisitor.isAggregationExpression. The same
        // pair of tests recurs in the running and window checks below.
        if (node1 instanceof LiteralNode) {
            if (HasFieldVisitor.existField(node1)) {
                throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_TYPE_ERR_TIP, FUNCTION_TIP, element.name, " 第一个参数必需是常量或包含聚合方式的表达式");
            }
        } else {
            if (!IsAggregationExpVisitor.isAggregationExpression(node1)) {
                throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_TYPE_ERR_TIP, FUNCTION_TIP, element.name, " 第一个参数必需是常量或包含聚合方式的表达式");
            }
        }


        // The optional offset must be exactly Number. The result is the first argument's type, so
        // LOOKUP over a Date expression yields Date.
        if (paramCalcTypes.size() != 1) {
            CalculationType p2 = paramCalcTypes.get(1);
            if (p2 != CalculationType.Number) {
                throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_TYPE_ERR_TIP, FUNCTION_TIP, element.name, " 第二个参数应该为数字，检测到 ", p2);
            }
        }

        return p1;
    }

    // RANK(expression, [dir: 'asc' | 'desc'])
    public CalculationType RANK(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException {
        // One or two arguments. The first argument is not inspected at all.
        int length = paramCalcTypes.size();

        if (length != 1 && length != 2) {
            throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_ERR_TIP, FUNCTION_TIP, element.name, " 需要 1 个或 2 个参数，检测到 ", length + " 个参数");
        }


        // A direction is present only when there are two arguments. Its type must be exactly
        // String.
        if (paramCalcTypes.size() != 1) {
            CalculationType p2 = paramCalcTypes.get(1);
            if (p2 != CalculationType.String) {
                throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_TYPE_ERR_TIP, FUNCTION_TIP, element.name, " 第二个参数应该为字符串，检测到 ", p2);
            }
            // The node at position 1 is read as a StringLiteralNode. Its value is compared
            // case-sensitively with asc and desc, so 'ASC' fails.
            StringLiteralNode literal = (StringLiteralNode) params.get(1);

            if (!Objects.equals(literal.value, "asc") && !Objects.equals(literal.value, "desc")) {
                throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_TYPE_ERR_TIP, FUNCTION_TIP, element.name, " 第二个参数的值应该为 asc 或 desc 中的一个，检测到 ", literal.value);
            }
        }

        return CalculationType.Number;
    }

    // RANK_PERCENTILE(expression, [dir: 'asc' | 'desc'])
    public CalculationType RANK_PERCENTILE(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException {
        // RANK_PERCENTILE uses RANK's rule: an expression and an optional asc or desc literal.
        return RANK(paramCalcTypes, params, element);
    }

    // RANK_DENSE(expression, [dir: 'asc' | 'desc'])
    public CalculationType RANK_DENSE(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException {
        // Returns Number without checking the arguments.
        return CalculationType.Number;
    }


    // TOTAL(aggregation_expressions)
    public CalculationType TOTAL(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException {
        // Exactly one argument, which must be an aggregate expression. The result is that
        // argument's type.
        int length = paramCalcTypes.size();

        if (length != 1) {
            throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_ERR_TIP, FUNCTION_TIP, element.name, " 需要 1 个参数，检测到 ", length + " 个参数");
        }
        Node node1 = params.getFirst();
        // A string literal is turned away before the aggregation test, with the same message.
        if (node1 instanceof StringLiteralNode) {
            throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_TYPE_ERR_TIP, FUNCTION_TIP, element.name, " 第一个参数必需是包含聚合方式的表达式");
        }
        if (!IsAggregationExpVisitor.isAggregationExpression(node1)) {
            throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_TYPE_ERR_TIP, FUNCTION_TIP, element.name, " 第一个参数必需是包含聚合方式的表达式");
        }
        return paramCalcTypes.getFirst();
    }


    // RUNNING_SUM(number | aggregation_expressions)
    public CalculationType RUNNING_SUM(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException, SemanticException {
        // Exactly one argument, checked first for type and then for its node shape. RUNNING_AVG
        // reuses this check.
        int length = paramCalcTypes.size();

        if (length != 1) {
            throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_ERR_TIP, FUNCTION_TIP, element.name, " 需要 1 个参数，检测到 ", length + " 个参数");
        }

        Node node1 = params.getFirst();
        CalculationType type = paramCalcTypes.getFirst();
        // The type must be exactly Number, so Any fails here before the node is examined.
        if (type != CalculationType.Number) {
            throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_TYPE_ERR_TIP, element.name, " 第一个参数必需是数字类型，检测到 ", type);
        }
        // The same literal-or-aggregate test as in LOOKUP.
        if (node1 instanceof LiteralNode) {
            if (HasFieldVisitor.existField(node1)) {
                throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_TYPE_ERR_TIP, FUNCTION_TIP, element.name, " 第一个参数必需是常量或包含聚合方式的表达式");
            }
        } else {
            if (!IsAggregationExpVisitor.isAggregationExpression(node1)) {
                throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_TYPE_ERR_TIP, FUNCTION_TIP, element.name, " 第一个参数必需是常量或包含聚合方式的表达式");
            }
        }
        return CalculationType.Number;
    }


    // RUNNING_MAX(any | aggregation_expressions)
    public CalculationType RUNNING_MAX(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException, SemanticException {
        // Exactly one argument. Only Boolean is rejected, so Number, String, Date and Any pass the
        // type test.
        int length = paramCalcTypes.size();

        if (length != 1) {
            throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_ERR_TIP, FUNCTION_TIP, element.name, " 需要 1 个参数，检测到 ", length + " 个参数");
        }

        Node node1 = params.getFirst();
        CalculationType type = paramCalcTypes.getFirst();
        if (type == CalculationType.Boolean) {
            // The message asks whether a Number was meant.
            throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_TYPE_ERR_TIP, element.name, " 检测到 ", type, " 是否应该表示为 ", CalculationType.Number, " 类型?");
        }
        if (node1 instanceof LiteralNode) {
            if (HasFieldVisitor.existField(node1)) {
                throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_TYPE_ERR_TIP, FUNCTION_TIP, element.name, " 第一个参数必需是常量或包含聚合方式的表达式");
            }
        } else {
            if (!IsAggregationExpVisitor.isAggregationExpression(node1)) {
                throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_TYPE_ERR_TIP, FUNCTION_TIP, element.name, " 第一个参数必需是常量或包含聚合方式的表达式");
            }
        }
        // The result keeps the argument's type. For example, a Date argument returns Date.
        return type;
    }

    // RUNNING_MIN(any | aggregation_expressions)
    public CalculationType RUNNING_MIN(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException, SemanticException {
        // RUNNING_MIN follows RUNNING_MAX, so it rejects only Boolean and keeps the argument's
        // type.
        return this.RUNNING_MAX(paramCalcTypes, params, element);
    }


    // RUNNING_AVG(number | aggregation_expressions)
    public CalculationType RUNNING_AVG(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException, SemanticException {
        // RUNNING_AVG follows RUNNING_SUM, so its first argument must be exactly Number.
        return this.RUNNING_SUM(paramCalcTypes, params, element);
    }


    // RUNNING_COUNT(any)
    public CalculationType RUNNING_COUNT(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException, SemanticException {
        // Exactly one argument, with no type check. Only the literal-or-aggregate node test
        // applies, and the result is Number.
        int length = paramCalcTypes.size();

        if (length != 1) {
            throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_ERR_TIP, FUNCTION_TIP, element.name, " 需要 1 个参数，检测到 ", length + " 个参数");
        }
        Node node1 = params.getFirst();
        if (node1 instanceof LiteralNode) {
            if (HasFieldVisitor.existField(node1)) {
                throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_TYPE_ERR_TIP, FUNCTION_TIP, element.name, " 第一个参数必需是常量或包含聚合方式的表达式");
            }
        } else {
            if (!IsAggregationExpVisitor.isAggregationExpression(node1)) {
                throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_TYPE_ERR_TIP, FUNCTION_TIP, element.name, " 第一个参数必需是常量或包含聚合方式的表达式");
            }
        }
        return CalculationType.Number;
    }


    // NTH_VALUE(any | aggregation_expressions, number)
    public CalculationType NTH_VALUE(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException, SemanticException {
        // Exactly two arguments: an expression and a position.
        int length = paramCalcTypes.size();

        if (length != 2) {
            throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_ERR_TIP, FUNCTION_TIP, element.name, " 需要 2 个参数，检测到 ", length + " 个参数");
        }

        Node node1 = params.get(0);

        if (node1 instanceof LiteralNode) {
            if (HasFieldVisitor.existField(node1)) {
                throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_TYPE_ERR_TIP, FUNCTION_TIP, element.name, " 第一个参数必需是常量或包含聚合方式的表达式");
            }
        } else {
            if (!IsAggregationExpVisitor.isAggregationExpression(node1)) {
                throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_TYPE_ERR_TIP, FUNCTION_TIP, element.name, " 第一个参数必需是常量或包含聚合方式的表达式");
            }
        }
        Node node2 = params.get(1);
        // The position must be a NumberLiteralNode. Its CalculationType is not consulted, so any
        // other node fails even if its type is Number.
        if (!(node2 instanceof NumberLiteralNode)) {
            throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_TYPE_ERR_TIP, FUNCTION_TIP, element.name, " 第二个参数必需是数值常量");
        }
        // The result is Number whatever type the first argument has.
        return CalculationType.Number;
    }


    // WINDOW_SUM(number | aggregation_expressions, number|UNBOUNDED|, number|UNBOUNDED|)
    public CalculationType WINDOW_SUM(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException, SemanticException {

        // Exactly three arguments: a numeric aggregate, then a start bound and an end bound.
        // WINDOW_AVG and the window variance and deviation checks reuse this one.
        int length = paramCalcTypes.size();

        if (length != 3) {
            throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_ERR_TIP, FUNCTION_TIP, element.name, " 需要 3 个参数，检测到 ", length + " 个参数");
        }

        Node node1 = params.getFirst();
        CalculationType type = paramCalcTypes.getFirst();
        // The value type must be exactly Number, so Any is rejected.
        if (type != CalculationType.Number) {
            throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_TYPE_ERR_TIP, element.name, " 第一个参数必需是数字类型，检测到 ", type);
        }
        if (node1 instanceof LiteralNode) {
            if (HasFieldVisitor.existField(node1)) {
                throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_TYPE_ERR_TIP, FUNCTION_TIP, element.name, " 第一个参数必需是常量或包含聚合方式的表达式");
            }
        } else {
            if (!IsAggregationExpVisitor.isAggregationExpression(node1)) {
                throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_TYPE_ERR_TIP, FUNCTION_TIP, element.name, " 第一个参数必需是常量或包含聚合方式的表达式");
            }
        }
        Node node2 = params.get(1);
        // Each bound must be a literal node. A field or a computed expression is rejected before
        // any value check.
        if (!(node2 instanceof LiteralNode)) {
            throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_TYPE_ERR_TIP, FUNCTION_TIP, element.name, " 第二个参数必需是数字常量或字符串 'UNBOUNDED'");
        }
        // Number literal bounds go through windowBound. String literal bounds must spell
        // UNBOUNDED.
        if (node2 instanceof NumberLiteralNode) {
            // Text such as "1.5" or a number beyond int range is rejected as not a whole number.
            // So only whole-number text inside int range reaches the sign check
            // below; 0 passes and any value under 0 is rejected.
            int value = windowBound(element, node2, " 第二个参数为数字时必需为整数");
            if (value < 0) {
                throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_TYPE_ERR_TIP, FUNCTION_TIP, element.name, " 第二个参数为数字时不能小于0");
            }
        } else if (node2 instanceof StringLiteralNode) {
            String value = ((StringLiteralNode) node2).value;
            // toUpperCase makes the match case-insensitive, so 'unbounded' and 'Unbounded' pass,
            // while any other word fails.
            if (!Objects.equals("UNBOUNDED", value.toUpperCase())) {
                throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_TYPE_ERR_TIP, FUNCTION_TIP, element.name, " 第二个参数为字符串时必需为 'UNBOUNDED'");
            }
        }

        // The end bound follows the same rules as the start bound, with its own messages for the
        // third position.
        Node node3 = params.get(2);
        if (!(node3 instanceof LiteralNode)) {
            throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_TYPE_ERR_TIP, FUNCTION_TIP, element.name, " 第三个参数必需是数字常量或字符串 'UNBOUNDED'");
        }
        if (node3 instanceof NumberLiteralNode) {
            // For example, a bound of 2 parses to 2 and passes. A bound of -3 parses but then
            // fails the sign test below.
            int value = windowBound(element, node3, " 第三个参数为数字时必需为整数");
            if (value < 0) {
                throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_TYPE_ERR_TIP, FUNCTION_TIP, element.name, " 第三个参数为数字时不能小于0");
            }
        } else if (node3 instanceof StringLiteralNode) {
            String value = ((StringLiteralNode) node3).value;
            if (!Objects.equals("UNBOUNDED", value.toUpperCase())) {
                throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_TYPE_ERR_TIP, FUNCTION_TIP, element.name, " 第三个参数为字符串时必需为 'UNBOUNDED'");
            }
        }

        // The result is Number, both here and for every method that delegates here.
        return CalculationType.Number;
    }

    // WINDOW_AVG(number | aggregation_expressions, number|UNBOUNDED|, number|UNBOUNDED|)
    public CalculationType WINDOW_AVG(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException, SemanticException {
        // WINDOW_AVG has the same rules as WINDOW_SUM, including a first argument that must be
        // exactly Number.
        return this.WINDOW_SUM(paramCalcTypes, params, element);
    }

    // WINDOW_COUNT(any | aggregation_expressions, number|UNBOUNDED|, number|UNBOUNDED|)
    public CalculationType WINDOW_COUNT(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException, SemanticException {
        // Exactly three arguments, as in WINDOW_SUM, but the first argument's type is not checked.
        // Only its node shape is tested.
        int length = paramCalcTypes.size();

        if (length != 3) {
            throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_ERR_TIP, FUNCTION_TIP, element.name, " 需要 3 个参数，检测到 ", length + " 个参数");
        }


        Node node1 = params.get(0);

        if (node1 instanceof LiteralNode) {
            if (HasFieldVisitor.existField(node1)) {
                throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_TYPE_ERR_TIP, FUNCTION_TIP, element.name, " 第一个参数必需是常量或包含聚合方式的表达式");
            }
        } else {
            if (!IsAggregationExpVisitor.isAggregationExpression(node1)) {
                throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_TYPE_ERR_TIP, FUNCTION_TIP, element.name, " 第一个参数必需是常量或包含聚合方式的表达式");
            }
        }

        // Bounds are validated the same way as in WINDOW_SUM.
        Node node2 = params.get(1);
        if (!(node2 instanceof LiteralNode)) {
            throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_TYPE_ERR_TIP, FUNCTION_TIP, element.name, " 第二个参数必需是数字常量或字符串 'UNBOUNDED'");
        }
        if (node2 instanceof NumberLiteralNode) {
            int value = windowBound(element, node2, " 第二个参数为数字时必需为整数");
            if (value < 0) {
                throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_TYPE_ERR_TIP, FUNCTION_TIP, element.name, " 第二个参数为数字时不能小于0");
            }
        } else if (node2 instanceof StringLiteralNode) {
            String value = ((StringLiteralNode) node2).value;
            if (!Objects.equals("UNBOUNDED", value.toUpperCase())) {
                throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_TYPE_ERR_TIP, FUNCTION_TIP, element.name, " 第二个参数为字符串时必需为 'UNBOUNDED'");
            }
        }
        Node node3 = params.get(2);
        if (!(node3 instanceof LiteralNode)) {
            throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_TYPE_ERR_TIP, FUNCTION_TIP, element.name, " 第三个参数必需是数字常量或字符串 'UNBOUNDED'");
        }
        if (node3 instanceof NumberLiteralNode) {
            int value = windowBound(element, node3, " 第三个参数为数字时必需为整数");
            if (value < 0) {
                throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_TYPE_ERR_TIP, FUNCTION_TIP, element.name, " 第三个参数为数字时不能小于0");
            }
        } else if (node3 instanceof StringLiteralNode) {
            String value = ((StringLiteralNode) node3).value;
            if (!Objects.equals("UNBOUNDED", value.toUpperCase())) {
                throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_TYPE_ERR_TIP, FUNCTION_TIP, element.name, " 第三个参数为字符串时必需为 'UNBOUNDED'");
            }
        }

        // The result is Number whatever type the counted expression has.
        return CalculationType.Number;
    }

    // WINDOW_MAX(any | aggregation_expressions, number|UNBOUNDED|, number|UNBOUNDED|)
    public CalculationType WINDOW_MAX(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException, SemanticException {
        // Exactly three arguments. The first may have any type, and the bounds follow WINDOW_SUM's
        // rules.
        int length = paramCalcTypes.size();

        if (length != 3) {
            throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_ERR_TIP, FUNCTION_TIP, element.name, " 需要 3 个参数，检测到 ", length + " 个参数");
        }
        
        Node node1 = params.getFirst();
        // This type is kept so it can be returned unchanged after all the checks.
        CalculationType type = paramCalcTypes.getFirst();
        if (node1 instanceof LiteralNode) {
            if (HasFieldVisitor.existField(node1)) {
                throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_TYPE_ERR_TIP, FUNCTION_TIP, element.name, " 第一个参数必需是常量或包含聚合方式的表达式");
            }
        } else {
            if (!IsAggregationExpVisitor.isAggregationExpression(node1)) {
                throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_TYPE_ERR_TIP, FUNCTION_TIP, element.name, " 第一个参数必需是常量或包含聚合方式的表达式");
            }
        }

        Node node2 = params.get(1);
        if (!(node2 instanceof LiteralNode)) {
            throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_TYPE_ERR_TIP, FUNCTION_TIP, element.name, " 第二个参数必需是数字常量或字符串 'UNBOUNDED'");
        }
        if (node2 instanceof NumberLiteralNode) {
            int value = windowBound(element, node2, " 第二个参数为数字时必需为整数");
            if (value < 0) {
                throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_TYPE_ERR_TIP, FUNCTION_TIP, element.name, " 第二个参数为数字时不能小于0");
            }
        } else if (node2 instanceof StringLiteralNode) {
            String value = ((StringLiteralNode) node2).value;
            if (!Objects.equals("UNBOUNDED", value.toUpperCase())) {
                throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_TYPE_ERR_TIP, FUNCTION_TIP, element.name, " 第二个参数为字符串时必需为 'UNBOUNDED'");
            }
        }
        Node node3 = params.get(2);
        if (!(node3 instanceof LiteralNode)) {
            throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_TYPE_ERR_TIP, FUNCTION_TIP, element.name, " 第三个参数必需是数字常量或字符串 'UNBOUNDED'");
        }
        if (node3 instanceof NumberLiteralNode) {
            int value = windowBound(element, node3, " 第三个参数为数字时必需为整数");
            if (value < 0) {
                throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_TYPE_ERR_TIP, FUNCTION_TIP, element.name, " 第三个参数为数字时不能小于0");
            }
        } else if (node3 instanceof StringLiteralNode) {
            String value = ((StringLiteralNode) node3).value;
            if (!Objects.equals("UNBOUNDED", value.toUpperCase())) {
                throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_TYPE_ERR_TIP, FUNCTION_TIP, element.name, " 第三个参数为字符串时必需为 'UNBOUNDED'");
            }
        }

        // For example, WINDOW_MAX over a Date aggregate returns Date.
        return type;
    }

    // WINDOW_MIN(any | aggregation_expressions, number|UNBOUNDED|, number|UNBOUNDED|)
    public CalculationType WINDOW_MIN(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException, SemanticException {
        // WINDOW_MIN has WINDOW_MAX's rules and also keeps the first argument's type.
        return this.WINDOW_MAX(paramCalcTypes, params, element);
    }

    // WINDOW_VAR_POP(number | aggregation_expressions, number|UNBOUNDED|, number|UNBOUNDED|)
    public CalculationType WINDOW_VAR_POP(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException, SemanticException {
        // The window variance and deviation forms take WINDOW_SUM's rules and return Number.
        return this.WINDOW_SUM(paramCalcTypes, params, element);
    }

    // WINDOW_VAR_SAMP(number | aggregation_expressions, number|UNBOUNDED|, number|UNBOUNDED|)
    public CalculationType WINDOW_VAR_SAMP(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException, SemanticException {
        return this.WINDOW_SUM(paramCalcTypes, params, element);
    }

    // WINDOW_STDDEV_POP(number | aggregation_expressions, number|UNBOUNDED|, number|UNBOUNDED|)
    public CalculationType WINDOW_STDDEV_POP(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException, SemanticException {
        return this.WINDOW_SUM(paramCalcTypes, params, element);
    }

    // WINDOW_STDDEV_SAMP(number | aggregation_expressions, number|UNBOUNDED|, number|UNBOUNDED|)
    public CalculationType WINDOW_STDDEV_SAMP(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException, SemanticException {
        return this.WINDOW_SUM(paramCalcTypes, params, element);
    }

    // RAND([number], [number])
    public CalculationType RAND(List<CalculationType> paramCalcTypes, List<Node> params, CallNode element) throws SemanticException, SemanticException {
        // Only an upper limit on the count is enforced. Zero, one or two arguments pass, and their
        // types are not inspected.
        int length = paramCalcTypes.size();

        if (length > 2) {
            throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_ERR_TIP, FUNCTION_TIP, element.name, " 需要 1 到 2 个参数，检测到 ", length + " 个参数");
        }
        return CalculationType.Number;
    }

    /**
     * 窗口边界的数字常量须为 int 范围内的整数，例如 "1.5" 不行
     */
    private int windowBound(CallNode element, Node node, String tip) throws SemanticException {
        try {
            // The literal's text is parsed as a decimal int. For example, "7" gives 7, "+3" gives
            // 3, "007" gives 7, and "-2" gives -2, which the caller then rejects.
            return Integer.parseInt(((NumberLiteralNode) node).value);
        } catch (NumberFormatException e) {
            // A parse failure becomes a SemanticException that carries the caller's tip, so each
            // bound names its own position in the message.
            throw new SemanticException(AntlrUtil.position(element.location().token()), PARAM_TYPE_ERR_TIP, FUNCTION_TIP, element.name, tip);
        }
    }
}
