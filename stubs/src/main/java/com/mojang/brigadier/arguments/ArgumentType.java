package com.mojang.brigadier.arguments;
// Stand-in for brigadier's ArgumentType: parses one argument from the reader.

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

@FunctionalInterface
public interface ArgumentType<T> {
    T parse(StringReader reader) throws CommandSyntaxException;
}
