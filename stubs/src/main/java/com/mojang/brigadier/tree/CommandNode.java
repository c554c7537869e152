package com.mojang.brigadier.tree;
// Stand-in for brigadier's CommandNode: a literal or argument node with its children, requirement and command.

import com.mojang.brigadier.Command;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

public abstract class CommandNode<S> {
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private final Predicate<S> requirement;
    private final Command<S> command;

    protected CommandNode(Command<S> command, Predicate<S> requirement) {
        this.command = command;
        this.requirement = requirement;
    }

    public abstract String getName();

    public Command<S> getCommand() {
        return command;
    }

    public Predicate<S> getRequirement() {
        return requirement;
    }

    public boolean canUse(S source) {
        return requirement.test(source);
    }

    public Collection<CommandNode<S>> getChildren() {
        return children.values();
    }

    public CommandNode<S> getChild(String name) {
        return children.get(name);
    }

    /** Adds a child; a node of the same name is merged (its children added, its command taken when set). */
    public void addChild(CommandNode<S> node) {
        // Unlike brigadier, a root child is not rejected, and a name clash with a command replaces
        // the old node by a copy of the new one, requirement included, instead of setting its
        // command.
        CommandNode<S> present = children.get(node.getName());
        if (present == null) {
            children.put(node.getName(), node);
        } else {
            if (node.getCommand() != null) {
                CommandNode<S> merged = node.withChildren(present);
                children.put(node.getName(), merged);
                present = merged;
            }
            for (CommandNode<S> child : node.getChildren()) {
                present.addChild(child);
            }
        }
    }

    /** A copy of this node holding the other node's children. */
    protected abstract CommandNode<S> withChildren(CommandNode<S> other);

    protected void copyChildren(CommandNode<S> from) {
        for (CommandNode<S> child : from.getChildren()) {
            addChild(child);
        }
    }
}
