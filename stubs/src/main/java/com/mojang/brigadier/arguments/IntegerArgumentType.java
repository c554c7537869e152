package com.mojang.brigadier.arguments;
// Stand-in for brigadier's IntegerArgumentType: an int within bounds.

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class IntegerArgumentType {
    public static ArgumentType<Integer> integer() {
        return integer(Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    public static ArgumentType<Integer> integer(int min) {
        return integer(min, Integer.MAX_VALUE);
    }

    public static ArgumentType<Integer> integer(int min, int max) {
        return reader -> {
            int start = reader.getCursor();
            int value = reader.readInt();
            if (value < min || value > max) {
                reader.setCursor(start);
                throw new CommandSyntaxException(value < min ? "Integer must not be less than " + min + ", found " + value
                        : "Integer must not be more than " + max + ", found " + value, reader.getString(), start);
            }
            return value;
        };
    }
}
