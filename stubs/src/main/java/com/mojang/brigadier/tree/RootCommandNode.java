package com.mojang.brigadier.tree;
// Stand-in for brigadier's RootCommandNode: the top of the tree.

public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() {
        super(null, s -> true);
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    protected CommandNode<S> withChildren(CommandNode<S> other) {
        return this;
    }
}
