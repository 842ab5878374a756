/*
 * Unchecked parse-cancelling exception that carries the source Position of a compile error.
 */
package com.zensadex.tools.calcite.engine.exception;

import com.zensadex.tools.calcite.engine.parser.Position;

import org.antlr.v4.runtime.misc.ParseCancellationException;

/**
 * As a ParseCancellationException, throwing it ends ANTLR parsing instead of letting it recover.
 */
public class CompileException extends ParseCancellationException {

    public Position position;

    public CompileException(Position position, String msg) {
        super(msg);
        this.position = position;
    }

    @Override
    public String getMessage() {
        return super.getMessage();
    }

    public Position getPosition() { return position; }
}
