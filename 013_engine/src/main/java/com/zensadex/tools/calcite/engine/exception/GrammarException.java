/*
 * Checked exception whose message is assembled from a type tag and message parts. The parts are
 * concatenated with no separator and a trailing '。' is added.
 */
package com.zensadex.tools.calcite.engine.exception;

import com.zensadex.tools.calcite.engine.parser.Position;

public class GrammarException extends Exception {
    String type;
    String message;
    Position position;

    @Override
    public String getMessage() {
        // Returns its own field, because the constructors never pass a message to the superclass.
        return this.message;
    }

    public GrammarException(String message) {
        this.message = message;
    }

    /**
     * Calls toString on each part, so a null part throws NullPointerException. ("E", "a", 1) gives
     * "a1。".
     */
    public GrammarException(String type, Object...message){
        this.type = type;
        String[] r = new String[message.length];
        for (int i = 0; i < message.length; i++) {
            r[i] = message[i].toString();
        }

        this.message = String.join("",r)+'。';

    }

    public GrammarException(Position position, String type, Object...message){
        this.position = position;
        this.type = type;
        String[] r = new String[message.length];
        for (int i = 0; i < message.length; i++) {
            r[i] = String.valueOf(message[i]);
        }
        if ( this.position != null){
            this.message = String.join("",r)+'。'+"位置： "+"("+position.getPos()+", "+position.getLine()+")。";
        }else{
            this.message = String.join("",r)+'。';
        }


    }

    public String getType(){
        return this.type;
    }

    public Position getPosition(){
        return this.position;
    }

    public void setType(final String type){
        this.type =type;
    }

    public void setMessage(final String message){
        this.message = message;
    }

    public void setPosition(final Position position){
        this.position = position;
    }
}
