/*
 * Compile error whose message can be assembled from several parts joined with no separator.
 */
package com.zensadex.tools.calcite.engine.exception;

import com.zensadex.tools.calcite.engine.parser.Position;

import java.util.Arrays;
import java.util.stream.Collectors;

public class SemanticException extends CompileException{

    public SemanticException(Position position, String msg) {
        super(position, msg);
    }

    public SemanticException(Position position, Object...msg){
        // Each part goes through String.valueOf, so null becomes "null".
        super(position, Arrays.stream(msg).map(String::valueOf).collect(Collectors.joining("")));
    }

}
