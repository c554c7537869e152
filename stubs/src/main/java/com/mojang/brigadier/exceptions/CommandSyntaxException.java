package com.mojang.brigadier.exceptions;
// Stand-in for brigadier's CommandSyntaxException: a command line that could not be parsed or run.

public class CommandSyntaxException extends Exception {
    private final String input;
    private final int cursor;

    /**
     * getMessage omits the position and input context that brigadier's appends.
     */
    public CommandSyntaxException(String message, String input, int cursor) {
        super(message);
        this.input = input;
        this.cursor = cursor;
    }

    public CommandSyntaxException(String message) {
        this(message, null, -1);
    }

    public String getInput() {
        return input;
    }

    public int getCursor() {
        return cursor;
    }
}
