/*
 * Runs an input string through the ANTLR-generated formula lexer, token stream and parser, built
 * once per instance, and exposes the formula rule's parse tree. Listeners attached with
 * addListener are called while parse() runs, so they must be added before it.
 */
package com.zensadex.tools.calcite.engine.core;

import com.zensadex.tools.calcite.engine.parser.FormulaLexer;
import com.zensadex.tools.calcite.engine.parser.FormulaParser;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.ParseTreeListener;

public class SqlParser {
    private final FormulaLexer lexer;
    private final CommonTokenStream tokens;
    private final FormulaParser parser;

    public SqlParser(String sql) {
        CharStream input = CharStreams.fromString(sql);
        lexer = new FormulaLexer(input);
        tokens = new CommonTokenStream(lexer);
        parser = new FormulaParser(tokens);
    }

    /**
     * Invokes the formula start rule; the token stream is consumed, so each instance parses its
     * one input.
     */
    public ParseTree parse() {
        return parser.formula();
    }

    /**
     * Registered as a parse listener, it receives enter and exit events as rules are matched, not
     * on a later tree walk.
     */
    public void addListener(ParseTreeListener listener) {
        parser.addParseListener(listener);
    }
}
