/*
 * Checks two entry points of the formula engine: ExpressionEvaluator computing a formula against a
 * map of variables, and SqlParser building an ANTLR parse tree for a formula while calling back a
 * listener added before parsing.
 */
package com.zensadex.tools.calcite.engine.core;

import com.zensadex.tools.calcite.engine.parser.FormulaParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ErrorNode;
import org.antlr.v4.runtime.tree.TerminalNode;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ExpressionEvaluatorTest {

    @Test
    void evaluatesWithVariables() {
        ExpressionEvaluator evaluator = new ExpressionEvaluator();
        // 2 * 3 + 1 gives 7, and the result must equal the Integer 7, not a Double.
        assertEquals(7, evaluator.evaluate("price * qty + 1", Map.of("price", 2, "qty", 3)));
        assertEquals("big", evaluator.evaluate("price > 1 ? 'big' : 'small'", Map.of("price", 2)));
        // A null variable map is accepted when the formula names no variables.
        assertEquals(3, evaluator.evaluate("1 + 2", null));
    }

    @Test
    void sqlParserReadsFormulaAndReportsToListener() {
        SqlParser parser = new SqlParser("ROUND(price * 2, 1) >= 3 || !flag");
        List<String> functions = new ArrayList<>();
        // Only exitEveryRule does work, recording the text of each function-name rule as it is
        // left.
        parser.addListener(new ParseTreeListener() {
            public void visitTerminal(TerminalNode node) { }
            public void visitErrorNode(ErrorNode node) { }
            public void enterEveryRule(ParserRuleContext ctx) { }
            public void exitEveryRule(ParserRuleContext ctx) {
                if (ctx instanceof FormulaParser.FunctionNameContext) {
                    functions.add(ctx.getText());
                }
            }
        });
        ParseTree tree = parser.parse();
        assertInstanceOf(FormulaParser.FormulaContext.class, tree);
        // ROUND is the only function name; ||, !, >= and * are operators, not calls.
        assertEquals(List.of("ROUND"), functions);
        assertTrue(tree.getText().endsWith("<EOF>"));
    }
}
