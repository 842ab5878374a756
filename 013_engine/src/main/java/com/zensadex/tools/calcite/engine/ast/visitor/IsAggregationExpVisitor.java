/*
 * Decides whether nodes or call strings involve a function in SqlFunction.AGGREGATION_FUNCTIONS,
 * comparing names in upper case. The visitor answers true if such a call occurs at any depth. The
 * "simple" checks accept only an aggregation whose arguments are all literals.
 */
package com.zensadex.tools.calcite.engine.ast.visitor;

import com.zensadex.tools.calcite.engine.ast.node.ExpressionNode;
import com.zensadex.tools.calcite.engine.ast.node.LiteralNode;
import com.zensadex.tools.calcite.engine.ast.node.Node;
import com.zensadex.tools.calcite.engine.ast.node.expression.CallNode;
import com.zensadex.tools.calcite.engine.exception.SemanticException;
import com.zensadex.tools.calcite.engine.sql.fun.SqlFunction;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IsAggregationExpVisitor extends BooleanExpVisitor {

    public static boolean isAggregationExpression(Node node) throws SemanticException {
        return node.accept(new IsAggregationExpVisitor());
    }

    public static boolean isAggregationExpression(String name) {
        // AGGREGATION_FUNCTIONS is an array, wrapped as a list for contains. Because the name is
        // upper-cased, only upper-case entries can match.
        return Arrays.asList(SqlFunction.AGGREGATION_FUNCTIONS).contains(name.toUpperCase());
    }

    public static boolean isSimpleAggregation(Node node) {
        if (node instanceof CallNode && Arrays.asList(SqlFunction.AGGREGATION_FUNCTIONS).contains(((CallNode) node).name.toUpperCase())) {
            // A call with no params also counts as simple, since allMatch is true on an empty
            // stream.
            return ((CallNode) node).params.stream().allMatch(o -> o instanceof LiteralNode);
        }
        return false;
    }

    public static boolean hasAggregationOfParams(ExpressionNode node) {
        // Only direct params are tested, each with the node form of isSimpleAggregation; nothing
        // deeper is searched.
        return node.params().stream().anyMatch((o) -> isSimpleAggregation(o));
    }

    public static boolean isSimpleAggregation(String input) {
        // Regex to match name(args)
        Pattern pattern = Pattern.compile("^(.*)\\((.*)\\)$");
        Matcher matcher = pattern.matcher(input);

        try {
            // Find the first match
            if (!matcher.find()) return false;
            String agg = matcher.group(1);
            if (agg == null) return false;
            if (!Arrays.asList(SqlFunction.AGGREGATION_FUNCTIONS).contains(agg.toUpperCase())) return false;
            String n = matcher.group(2);
            return n.matches("[0-9.]+");
        } catch (IndexOutOfBoundsException | IllegalStateException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public Boolean visit(CallNode node) {
        // An aggregation call answers true without looking at its params; any other call searches
        // them, so an aggregation nested inside another call is still found.
        if (isAggregationExpression(node.name.toUpperCase())) {
            return true;
        }
        return super.visit(node);
    }


}
