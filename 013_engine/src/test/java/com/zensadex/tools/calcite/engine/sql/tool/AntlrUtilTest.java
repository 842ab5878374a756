/*
 * Checks that the expression parser builds the expected node trees and reports errors with a line
 * and a position, and that the aggregation and field visitors classify parsed trees.
 * parseWithCheck runs against a context whose only field is the numeric amount, so it can also
 * reject type mismatches, mixed aggregation, unknown functions and unknown fields. parse with a
 * null context still raises grammar and date-literal errors, and accepts fields such as [a] that
 * no context declares.
 */
package com.zensadex.tools.calcite.engine.sql.tool;

import com.zensadex.tools.calcite.engine.ast.node.Node;
import com.zensadex.tools.calcite.engine.ast.node.expression.AndNode;
import com.zensadex.tools.calcite.engine.ast.node.expression.CaseNode;
import com.zensadex.tools.calcite.engine.ast.node.expression.NotNode;
import com.zensadex.tools.calcite.engine.ast.node.expression.OpNode;
import com.zensadex.tools.calcite.engine.ast.node.literal.DateLiteralNode;
import com.zensadex.tools.calcite.engine.ast.node.literal.NumberLiteralNode;
import com.zensadex.tools.calcite.engine.ast.node.literal.StringLiteralNode;
import com.zensadex.tools.calcite.engine.ast.visitor.HasFieldVisitor;
import com.zensadex.tools.calcite.engine.ast.visitor.IsAggregationExpVisitor;
import com.zensadex.tools.calcite.engine.exception.SemanticException;
import com.zensadex.tools.calcite.engine.models.ColField;
import com.zensadex.tools.calcite.engine.sql.SqlQueryContext;

import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AntlrUtilTest {

    /**
     * Builds a new context on every call, so no test sees another's field list; amount is the only
     * field parseWithCheck will accept.
     */
    private static SqlQueryContext context() {
        SqlQueryContext context = new SqlQueryContext();
        ColField amount = new ColField();
        amount.setAlias("amount");
        amount.setType("number");
        amount.setHash("AMOUNT");
        context.setFieldGroup(List.of(amount));
        return context;
    }

    @Test
    void grammarBindsOperatorsAndReadsLiterals() throws Exception {
        // The root is + and its right child is *, so multiplication binds tighter than addition.
        OpNode sum = (OpNode) AntlrUtil.parseWithCheck("1 + 2 * 3", context());
        assertEquals("+", sum.op);
        assertEquals("*", ((OpNode) sum.right).op);

        // NOT is the whole left operand of AND, so it wraps the comparison [a] = 1: it binds
        // looser than = but tighter than AND.
        AndNode and = (AndNode) AntlrUtil.parse("not [a] = 1 AND [b] <> 2", null);
        assertInstanceOf(NotNode.class, and.left);

        // A single-digit month and day are zero-padded, and a midnight time is appended to the
        // literal's value.
        assertEquals("2024-01-05 00:00:00", ((DateLiteralNode) AntlrUtil.parse("#2024-1-5#", null)).value);
        assertEquals("it''s", ((StringLiteralNode) AntlrUtil.parse("'it''s'", null)).value);
        // A minus, a space and a number fold into one negative number literal, not a unary
        // operator node.
        assertEquals("-5", ((NumberLiteralNode) AntlrUtil.parse("- 5", null)).value);

        // IF is lowered to a searched CASE
        CaseNode lowered = (CaseNode) AntlrUtil.parseWithCheck("IF [amount] > 1 THEN 1 ELSEIF [amount] < 0 THEN 2 END", context());
        // The THEN branch and the ELSEIF branch each become one WHEN.
        assertEquals(2, lowered.whenList.size());
    }

    @Test
    void errorsAreRaisedWithTheirPosition() {
        SemanticException type = assertThrows(SemanticException.class,
                () -> AntlrUtil.parseWithCheck("1 + ([amount] - 'x')", context()));
        // Offset 5 is the zero-based position of the [ that opens [amount], the left operand of
        // the failing subtraction, not the ( at offset 4; lines count from 1.
        assertEquals(5, type.getPosition().getPos());
        assertEquals(1, type.getPosition().getLine());

        SemanticException grammar = assertThrows(SemanticException.class, () -> AntlrUtil.parse("SUM([amount]) +\n * 2", null));
        assertEquals(2, grammar.getPosition().getLine());
        assertEquals(1, grammar.getPosition().getPos());

        // An unparsable date literal reports offset 0, the opening # of the literal.
        SemanticException date = assertThrows(SemanticException.class, () -> AntlrUtil.parse("#tomorrow#", null));
        assertEquals(0, date.getPosition().getPos());

        // An aggregate and a bare field cannot be mixed at the top level.
        assertThrows(SemanticException.class, () -> AntlrUtil.parseWithCheck("SUM([amount]) + [amount]", context()));
        assertThrows(SemanticException.class, () -> AntlrUtil.parseWithCheck("NOPE([amount])", context()));
        assertThrows(SemanticException.class, () -> AntlrUtil.parseWithCheck("[missing] + 1", context()));
    }

    @Test
    void aggregationAndFieldRules() throws Exception {
        // An aggregate nested inside a plain function still makes the whole expression an
        // aggregation.
        assertTrue(IsAggregationExpVisitor.isAggregationExpression(AntlrUtil.parse("ROUND(SUM([a]), 2)", null)));
        assertFalse(IsAggregationExpVisitor.isAggregationExpression(AntlrUtil.parse("[a] + LEN('x')", null)));
        // One branch holding SUM is enough, even though the THEN branch is a constant.
        assertTrue(IsAggregationExpVisitor.isAggregationExpression(AntlrUtil.parse("IF [a] > 1 THEN 0 ELSE SUM([b]) END", null)));
        assertTrue(IsAggregationExpVisitor.isSimpleAggregation(AntlrUtil.parse("sum(1)", null)));
        assertFalse(IsAggregationExpVisitor.isSimpleAggregation(AntlrUtil.parse("SUM([a] + 1)", null)));
        // The text overload parses the expression itself before classifying it.
        assertTrue(IsAggregationExpVisitor.isSimpleAggregation("SUM(12.5)"));
        assertFalse(IsAggregationExpVisitor.isSimpleAggregation("SUM(MAX(1))"));

        Node call = AntlrUtil.parse("1 + LEN([a])", null);
        assertTrue(HasFieldVisitor.existField(call));
        // isFieldLiteral holds only when the whole expression is one field, as with [a] below.
        assertFalse(HasFieldVisitor.isFieldLiteral(call));
        assertFalse(HasFieldVisitor.existField(AntlrUtil.parse("CASE 1 WHEN 1 THEN 'x' ELSE UPPER('y') END", null)));
        assertTrue(HasFieldVisitor.isFieldLiteral(AntlrUtil.parse("[a]", null)));
    }
}
