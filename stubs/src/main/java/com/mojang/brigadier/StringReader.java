package com.mojang.brigadier;
// Stand-in for brigadier's StringReader: a cursor over the command line.

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public String getString() {
        return string;
    }

    public int getCursor() {
        return cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public boolean canRead() {
        return cursor < string.length();
    }

    public char peek() {
        return string.charAt(cursor);
    }

    public void skip() {
        cursor++;
    }

    public String getRemaining() {
        return string.substring(cursor);
    }

    /** Reads up to the next space. */
    public String readUnquotedString() {
        int start = cursor;
        while (canRead() && peek() != ' ') {
            cursor++;
        }
        return string.substring(start, cursor);
    }

    /** A "quoted string" or an unquoted word. */
    public String readString() throws CommandSyntaxException {
        if (!canRead() || peek() != '"') {
            return readUnquotedString();
        }
        skip();
        StringBuilder sb = new StringBuilder();
        while (canRead()) {
            char c = string.charAt(cursor++);
            if (c == '\\' && canRead()) {
                sb.append(string.charAt(cursor++));
            } else if (c == '"') {
                return sb.toString();
            } else {
                sb.append(c);
            }
        }
        throw new CommandSyntaxException("Unclosed quoted string", string, cursor);
    }

    public int readInt() throws CommandSyntaxException {
        int start = cursor;
        String word = readUnquotedString();
        try {
            return Integer.parseInt(word);
        } catch (NumberFormatException e) {
            cursor = start;
            throw new CommandSyntaxException("Invalid integer '" + word + "'", string, start);
        }
    }
}
