/*
 * ANTLR error listener that turns the first syntax error into a SemanticException, which stops
 * parsing at that point. It also builds Positions as column, line and length.
 */
package com.zensadex.tools.calcite.engine.exception;

import com.zensadex.tools.calcite.engine.parser.Position;

import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.CommonToken;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;
import org.antlr.v4.runtime.Token;

public class ThrowingErrorListener extends BaseErrorListener {

    /**
     * Stateless, so one shared instance can be attached to any number of lexers or parsers.
     */
    public static final ThrowingErrorListener INSTANCE;

    public static Position position(Token token) {
        // Length spans the token inclusively; a token starting at index 4 and stopping at 6 has
        // length 3.
        return new Position(token.getCharPositionInLine(), token.getLine(), token.getStopIndex() - token.getStartIndex() + 1);
    }

    /**
     * Reorders line-first arguments into Position's column, line, length order.
     */
    public static Position position(int line, int start, int length) {
        return new Position(start, line, length);
    }

    @Override
    public void syntaxError(Recognizer<?, ?> recognizer, Object offendingSymbol, int line,
                            int charPositionInLine, String msg,
                            RecognitionException e) throws SemanticException {
        if (offendingSymbol instanceof CommonToken) {
            throw new SemanticException(position((CommonToken) offendingSymbol), msg);
        } else {
            // Used when the offending symbol is not a CommonToken, such as when it is null, so the
            // position covers one character.
            throw new SemanticException(position(line, charPositionInLine, 1), msg);
        }
    }

    static {
        INSTANCE = new ThrowingErrorListener();
    }
}
