/*
 * Holds a location as a position, a line and a length. The two-argument constructor leaves length
 * at zero, and length has no setter, so it is fixed once the object is built.
 */
package com.zensadex.tools.calcite.engine.parser;

/**
 * 位置对象
 */
public class Position {
    private int pos;
    private int line;
    private int length;

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public int getLine() {
        return line;
    }

    public int getLength() {
        return length;
    }

    public void setLine(int line) {
        this.line = line;
    }

    public Position(int pos, int line) {
        this.pos = pos;
        this.line = line;
    }

    public Position(int pos, int line, int length) {
        this.pos = pos;
        this.line = line;
        this.length = length;
    }
}
