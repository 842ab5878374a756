/*
 * Wraps an ANTLR token to give a node its source position. index, endIndex and line read straight
 * from the token, and sourceName keeps the token's text as it was at construction.
 */
package com.zensadex.tools.calcite.engine.ast;

import org.antlr.v4.runtime.Token;

public class Location {


    protected String sourceName;
    protected Token token;


    public Location(Token token) {
        this.sourceName = token.getText();
        this.token = token;
    }

    public String sourceName() {
        return sourceName;
    }

    public Token token() {
        return token;
    }

    public int index() {
        return token.getStartIndex();
    }

    public int line() {
        return token.getLine();
    }

    public int endIndex() {
        return token.getStopIndex();
    }

    public String numberedLine() {
        return "line " + token.getLine() + ": " + index();
    }

    @Override
    public String toString() {
        return sourceName + ":" + token.getText();
    }
}
