/*
 * Static helpers for the calculation engine, grouped into several unrelated jobs. Some classify
 * AST nodes or check function support against a database's function list, which is read by
 * reflection from SqlFunction constants. calculateEngineAggregationAST rewrites a translator's AST
 * so aggregations can be evaluated by the engine, working on the FieldCollector's collected values
 * in place. Other helpers render values and lists as literal text, coerce values to Boolean, wrap
 * nodes in date-split or aggregation calls, and turn a result context's rows into one multi-row
 * INSERT statement. The only shared state is the static day formatter used by object2String.
 */
package com.zensadex.tools.calcite.engine.sql.tool;

import com.zensadex.tools.calcite.engine.ast.node.LiteralNode;
import com.zensadex.tools.calcite.engine.ast.node.Node;
import com.zensadex.tools.calcite.engine.ast.node.expression.CallNode;
import com.zensadex.tools.calcite.engine.ast.node.expression.ParenNode;
import com.zensadex.tools.calcite.engine.ast.node.literal.ComputedLiteralNode;
import com.zensadex.tools.calcite.engine.ast.node.literal.FieldLiteralNode;
import com.zensadex.tools.calcite.engine.ast.visitor.AggEngineVisitor;
import com.zensadex.tools.calcite.engine.ast.visitor.AggSingleEngineVisitor;
import com.zensadex.tools.calcite.engine.ast.visitor.BooleanToLowerCaseVisitor;
import com.zensadex.tools.calcite.engine.ast.visitor.HasFCVisitor;
import com.zensadex.tools.calcite.engine.ast.visitor.HasFieldVisitor;
import com.zensadex.tools.calcite.engine.ast.visitor.IsAggregationExpVisitor;
import com.zensadex.tools.calcite.engine.ast.visitor.StringVisitor;
import com.zensadex.tools.calcite.engine.models.SplitTimeType;
import com.zensadex.tools.calcite.engine.parser.CalculationType;
import com.zensadex.tools.calcite.engine.sql.SqlResContext;
import com.zensadex.tools.calcite.engine.sql.fun.Aggregation;
import com.zensadex.tools.calcite.engine.sql.fun.SqlFunction;
import com.zensadex.tools.calcite.engine.sql.transformer.TransformerHelper;
import com.zensadex.tools.calcite.engine.sql.translation.FieldCollectInfo;
import com.zensadex.tools.calcite.engine.sql.translation.FieldCollector;
import com.zensadex.tools.calcite.engine.sql.translation.SupportDatabase;
import com.zensadex.tools.calcite.engine.sql.translation.Translator;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class CalculationHelper {

    public static boolean isLiteral(Node type) {
        return type instanceof LiteralNode;
    }

    public static boolean isComputedLiteral(Node node) {
        return node instanceof ComputedLiteralNode;
    }

    public static boolean isPerEvaluationLiteral(Node node) {
        return false;
    }

    public static boolean isFieldLiteral(Node node) {
        return node instanceof FieldLiteralNode;
    }

    /**
     * The name is upper-cased before lookup, so matching ignores case. A database with no matching
     * constant gets an empty list, so every name is reported as unsupported.
     */
    public static boolean isSupportFunction(String name, SupportDatabase database) {
        return getDatabaseFunctions(database).contains(name.toUpperCase());
    }

    /**
     * Checks only the generic FUNCTIONS list, whatever the target database is.
     */
    public static boolean isGrammarSupportFunction(String name) {
        return Arrays.asList(SqlFunction.FUNCTIONS).contains(name.toUpperCase());
    }

    // 通过反射读取 SqlFunction 中 <数据库名>_FUNCTIONS 常量
    public static List<String> getDatabaseFunctions(SupportDatabase database) {
        try {
            // The field is static, so get(null) reads it without an instance. If the field is
            // missing or not accessible, the trace is printed and the empty list below is returned
            // instead of an exception.
            String[] functions =
                    (String[])SqlFunction.class.getDeclaredField(database.name().toUpperCase() + "_FUNCTIONS").get(null);
            return Arrays.asList(functions);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * The && chain short-circuits, so the aggregation and FC visitors run only when the node
     * contains a field. All three conditions must hold for the whole expression to go to the
     * database.
     */
    public static boolean shouldSendAllToDatabase(Node node, SupportDatabase database) {
        // 包含字段
        return HasFieldVisitor.existField(node)
                // 不是简单的聚合表达式
                && !IsAggregationExpVisitor.isSimpleAggregation(node)
                // 不含FC
                && !HasFCVisitor.hasFC(node, database);
    }

    /**
     * Looks through any number of enclosing parentheses. For example, ((c)) with c a
     * ComputedLiteralNode gives true, while (c + 1) gives false because its inner node is not a
     * computed literal.
     */
    public static boolean firstValidTypeIsComputedLiteral(Node node) {
        if (node instanceof ComputedLiteralNode)
            return true;
        if (node instanceof ParenNode)
            return firstValidTypeIsComputedLiteral(((ParenNode)node).node);
        return false;
    }

    /**
     * Returns the innermost node below the parentheses, whatever its type. It is meant to be
     * paired with firstValidTypeIsComputedLiteral, which decides whether that node is a computed
     * literal.
     */
    public static Node getFirstValidTypeIsComputedLiteral(Node node) {
        if (node instanceof ParenNode)
            return getFirstValidTypeIsComputedLiteral(((ParenNode)node).node);
        return node;
    }

    /**
     * There are two paths. If the unwrapped AST is a computed literal, only the first collected
     * value decides the result. Otherwise every collected value is rewritten in place, and the
     * whole AST is rebuilt by AggEngineVisitor from those rewritten values.
     */
    public static Node calculateEngineAggregationAST(Translator translator) {
        FieldCollector collector = translator.getCollector();

        if (firstValidTypeIsComputedLiteral(translator.getAst())) {
            Node ast = getFirstValidTypeIsComputedLiteral(translator.getAst());

            // Only the first collected value is examined, so the collector must hold at least one
            // value on this path.
            Node node = collector.getValues().getFirst().getNode();
            if (node instanceof CallNode) {
                CallNode callNode = ((CallNode)node);
                String name = callNode.name;
                if (IsAggregationExpVisitor.isAggregationExpression(callNode.name)) {

                    // The local name keeps the original function name, so these checks still see
                    // it after callNode.name has been changed. The renames change the CallNode
                    // held by the collector itself. For example, COUNT becomes SUM and VAR_SAMP
                    // becomes AVG.
                    if (Objects.equals(name, Aggregation.COUNT.name()) || Objects.equals(name, Aggregation.COUNTD.name())) {
                        callNode.name = Aggregation.SUM.name();
                    }
                    if (Objects.equals(name, Aggregation.STDDEV_POP.name()) || Objects.equals(name,
                            Aggregation.STDDEV_SAMP.name())) {
                        callNode.name = Aggregation.AVG.name();
                    }
                    if (Objects.equals(name, Aggregation.VAR_POP.name()) || Objects.equals(name, Aggregation.VAR_SAMP.name())) {
                        callNode.name = Aggregation.AVG.name();
                    }

                    // Wraps the original AST, parentheses included, rather than the unwrapped
                    // node. For example, a first value of COUNT(x) over the AST (c) returns
                    // SUM((c)).
                    return TransformerHelper.callExpression(callNode.name, translator.getAst());
                }
            }

            // When the first value is not an aggregation call, the unwrapped literal is returned
            // unchanged.
            return ast;
        }

        List<FieldCollectInfo> infos = collector.getValues();
        // Every info must be rewritten before AggEngineVisitor runs, because that visitor receives
        // the same list and reads these replaced nodes.
        for (FieldCollectInfo info: infos) {
            if (IsAggregationExpVisitor.isAggregationExpression(info.getNode())) {
                Node aggSingleEngine = new AggSingleEngineVisitor(info).visit(info.getNode());
                info.setNode(aggSingleEngine);
            }
            else {
                // A value that is not an aggregation becomes a field reference to its alias, with
                // no name in the first argument.
                info.setNode(new FieldLiteralNode(null, info.getAs()));
            }
        }

        return new AggEngineVisitor(infos).visit(translator.getAst());
    }

    /**
     * Produces "[a, b]" form. The separator is skipped after the last element, and an empty list
     * gives "[]". For example, [1, "x"] becomes [1, "x"], with the string quoted by object2String.
     */
    public static String list2String(List<Object> list) {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        int index = 0;
        for (Object o : list) {
            sb.append(object2String(o));
            if (index < list.size() -1) {
                sb.append(", ");
            }
            index ++;
        }
        sb.append("]");
        return sb.toString();
    }
    public static String list2String(List<Object> list, CalculationType type) {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        int index = 0;
        for (Object o : list) {
            // Only Integer elements are turned into booleans, and only for the Boolean type: 0
            // becomes false and any other value becomes true. For example, [0, 2, null] gives
            // [false, true, null].
            if(type == CalculationType.Boolean && o instanceof Integer) {
                if(0 == (Integer) o) sb.append("false");
                else sb.append("true");
            } else {
                sb.append(object2String(o));
            }
            if (index < list.size() -1) {
                sb.append(", ");
            }
            index ++;
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * Day-only pattern, used only for java.util.Date values that are not java.sql.Date or
     * Timestamp.
     */
    private static SimpleDateFormat javaUtilDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Branch order matters. java.sql.Date and Timestamp are subclasses of java.util.Date, so they
     * are tested first and keep their own toString rather than the day-only formatter. Strings are
     * wrapped in double quotes, with inner double quotes escaped, so a"b becomes "a\"b". Numeric
     * types get a suffix: Float 1.5 gives 1.5f, Long 3 gives 3l, and BigDecimal 1E+3 gives 1000d.
     * Integers and any other types use plain append, and null becomes the text null.
     */
    public static String object2String(Object o) {
        StringBuilder sb = new StringBuilder();
        if(o instanceof String) {
            sb.append("\"");
            sb.append(((String)o).replace("\"", "\\\""));
            sb.append("\"");
        } else if (o instanceof Date ||
                o instanceof Timestamp) {
            sb.append("\"");
            sb.append(o);
            sb.append("\"");
        } else if (o instanceof java.util.Date) {
            sb.append("\"");
            sb.append(javaUtilDateFormat.format((java.util.Date)o));
            sb.append("\"");
        } else if (o instanceof Float) {
            sb.append(o).append("f");
        } else if (o instanceof Double) {
            sb.append(o).append("d");
        } else if (o instanceof Long) {
            sb.append(o).append("l");
        } else if (o instanceof BigDecimal) {
            sb.append(((BigDecimal)o).toPlainString()).append("d");
        } else if (o instanceof BigInteger) {
            sb.append(o).append("d");
        } else {
            sb.append(o);
        }

        return sb.toString();
    }

    public static String array2String(Object[] array) {
        return list2String(Arrays.asList(array));
    }

    /**
     * 将所有的布尔字面量转小写
     */
    public static Node booleanLiteral2LowerCase(Node node) {
        return new BooleanToLowerCaseVisitor().visit(node);
    }

    /**
     * 转为Boolean类型
     */
    public static Boolean[] toBoolean(List<Object> list) {
        // Null stays null and Boolean is kept as it is. Numbers are compared as doubles, so 0.0
        // gives false and 0.5 gives true. Any non-empty string, including "false", gives true, and
        // the empty string gives false. Any other object gives true.
        Boolean[] r = new Boolean[list.size()];
        for (int i = 0; i < list.size(); i++) {
            Object o = list.get(i);
            if (o == null)
                r[i] = null;
            else if (o instanceof Boolean)
                r[i] = (Boolean)o;
            else if (o instanceof Number)
                r[i] = ((Number)o).doubleValue() != 0;
            else if (o instanceof String)
                r[i] = (!((String)o).isEmpty() ? true : false);
            else
                r[i] = true;
        }
        return r;
    }

    /**
     * 转为Boolean类型
     */
    public static Boolean[] toBoolean(Object[] list) {
        return toBoolean(Arrays.asList(list));
    }

    /**
     * 将对应的字段转成适当的类型
     */
    public static void transformDataType(SqlResContext context, List<CalculationType> types) {
        // Positions are 1-based because the counter is incremented before the call, so the first
        // type goes to column 1.
        int i = 0;
        for (CalculationType type : types) {
            i++;
            context.transformDataType(i, type);
        }
    }

    /**
     * 构建日期切分
     */
    public static Node buildDateSplit(Node node, SplitTimeType dateSplit) {
        // Each case wraps the node in an engine function call. For example, SPLIT_MONTH gives
        // DATEFORMAT(node, 'yyyy-mm'), and SPLIT_SEASON gives CONCAT(YEAR(node), '年',
        // DATEPART('quarter', node), '季度'). Only the outer call carries node.location(). The same
        // node instance is reused as an argument of the inner calls. An enum value without a case
        // returns the node unchanged, because there is no default branch.
        switch (dateSplit){
            case SPLIT_YEAR:
                node = TransformerHelper.callExpression(node.location(), "YEAR", node);
                break;
            case SPLIT_SEASON:
                node = TransformerHelper.callExpression(node.location(), "CONCAT",
                        TransformerHelper.callExpression("YEAR", node),
                        TransformerHelper.string("年"),
                        TransformerHelper.callExpression("DATEPART", TransformerHelper.string("quarter"), node),
                        TransformerHelper.string("季度"));
                break;
            case SPLIT_MONTH:
                node = TransformerHelper.callExpression(node.location(), "DATEFORMAT", node, TransformerHelper.string("yyyy-mm"));
                break;
            case SPLIT_DAY:
                node = TransformerHelper.callExpression(node.location(), "DATEFORMAT", node, TransformerHelper.string("yyyy-mm-dd"));
                break;
            case SPLIT_HOUR:
                node = TransformerHelper.callExpression(node.location(), "DATEFORMAT", node, TransformerHelper.string("yyyy-mm-dd hh24"));
                break;
            case SPLIT_MINUTE:
                node = TransformerHelper.callExpression(node.location(), "DATEFORMAT", node, TransformerHelper.string("yyyy-mm-dd hh24:mi"));
                break;
            case SPLIT_SECOND:
                node = TransformerHelper.callExpression(node.location(), "DATEFORMAT", node, TransformerHelper.string("yyyy-mm-dd hh24:mi:ss"));
                break;
            case SPLIT_SEASON_4:
                node = TransformerHelper.callExpression(node.location(), "CONCAT",
                        TransformerHelper.callExpression("DATEPART", TransformerHelper.string("quarter"), node),
                        TransformerHelper.string("季度"));
                break;
            case SPLIT_MONTH_12:
                node = TransformerHelper.callExpression(node.location(), "CONCAT",TransformerHelper.callExpression("MONTH", node), TransformerHelper.string("月"));
                break;
            case SPLIT_WEEK_53:
                node = TransformerHelper.callExpression(node.location(), "DATEFORMAT", node, TransformerHelper.string("ww"));
                break;
            case SPLIT_WEEKDAY_7:
                node = TransformerHelper.callExpression(node.location(), "WEEKDAY", node);
                break;
            case SPLIT_DAY_31:
                node = TransformerHelper.callExpression(node.location(), "CONCAT",TransformerHelper.callExpression("DAY", node), TransformerHelper.string("日"));
                break;
            case SPLIT_HOUR_24:
                node = TransformerHelper.callExpression(node.location(), "DATEFORMAT", node, TransformerHelper.string("hh24"));
                break;
            case SPLIT_MINUTE_60:
                node = TransformerHelper.callExpression(node.location(), "DATEFORMAT", node, TransformerHelper.string("mi"));
                break;
            case SPLIT_SECOND_60:
                node = TransformerHelper.callExpression(node.location(), "DATEFORMAT", node, TransformerHelper.string("ss"));
                break;
        }
        return node;
    }

    /**
     * 构建聚合
     */
    public static Node buildAggregation(Node ast, String aggregation) {
        // The aggregation name is used as the call name without any check against the Aggregation
        // values.
        return TransformerHelper.callExpression(ast.location(), aggregation, ast);
    }

    /**
     * Returns null when there are no rows. Each non-null value is put in single quotes, with inner
     * single quotes doubled, so O'Neil becomes 'O''Neil'; null becomes NULL. For example, rows [1,
     * null] and [2, "a"] give INSERT INTO qtq VALUES ('1',NULL),('2','a'); where q is the
     * database's quote string.
     */
    public static String createInsertSql(SqlResContext context, String tableName, SupportDatabase database) {
        if (context.getData().isEmpty())
            return null;

        StringBuilder sb = new StringBuilder();
        sb.append("INSERT INTO ");
        sb.append(StringVisitor.getQuote(database));
        sb.append(tableName);
        sb.append(StringVisitor.getQuote(database));
        sb.append(" VALUES ");

        StringBuilder rowSql;
        for (int i = 0; i < context.getData().size(); i++) {
            rowSql = new StringBuilder();
            rowSql.append('(');
            List<Object> data = context.getData().get(i);
            for (int j = 0; j < data.size(); j++) {
                Object value = data.get(j);
                if (value == null) {
                    rowSql.append("NULL");
                } else {
                    rowSql.append('\'');
                    if (value instanceof byte[]) {
                        try {
                            // byte[] values are decoded as UTF-8 text. Every Java platform must
                            // support UTF-8, so the catch branch only leaves the value as an empty
                            // quoted string.
                            String temp = new String((byte[])value, "UTF-8");
                            rowSql.append(temp.replace("'", "''"));
                        } catch (UnsupportedEncodingException e) {
                            rowSql.append("");
                        }
                    } else {
                        String temp = String.valueOf(value);
                        rowSql.append(temp.replace("'", "''"));
                    }
                    rowSql.append('\'');
                }
                rowSql.append(',');
            }
            // Removes the comma written after the last column.
            rowSql.deleteCharAt(rowSql.length() - 1);
            rowSql.append(')');
            rowSql.append(',');
            sb.append(rowSql);
        }
        // Removes the comma written after the last row, before the closing semicolon.
        sb.deleteCharAt(sb.length() - 1);
        sb.append(";");
        return sb.toString();
    }

}
