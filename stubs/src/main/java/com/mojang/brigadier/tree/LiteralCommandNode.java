package com.mojang.brigadier.tree;
// Stand-in for brigadier's LiteralCommandNode: a fixed word.

import com.mojang.brigadier.Command;
import java.util.function.Predicate;

public class LiteralCommandNode<S> extends CommandNode<S> {
    private final String literal;

    /**
     * No redirect, modifier or fork flag, unlike brigadier's constructor.
     */
    public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement) {
        super(command, requirement);
        this.literal = literal;
    }

    public String getLiteral() {
        return literal;
    }

    @Override
    public String getName() {
        return literal;
    }

    @Override
    protected CommandNode<S> withChildren(CommandNode<S> other) {
        LiteralCommandNode<S> node = new LiteralCommandNode<>(literal, getCommand(), getRequirement());
        node.copyChildren(other);
        return node;
    }
}
