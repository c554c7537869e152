package com.mojang.brigadier;
// Stand-in for brigadier's CommandDispatcher: a tree of literal and argument nodes; execute parses a line
// (literals before arguments, only nodes whose requirement the source meets) and runs the command found.

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new HashMap<>();
        List<CommandSyntaxException> errors = new ArrayList<>();
        Command<S> command = parse(root, reader, source, arguments, errors);
        if (command == null) {
            if (!errors.isEmpty()) {
                // Throws the last error recorded in any branch; brigadier throws a recorded error
                // only when exactly one was recorded.
                throw errors.get(errors.size() - 1);
            }
            throw new CommandSyntaxException("Unknown or incomplete command, see below for error", input, input.length());
        }
        return command.run(new CommandContext<>(source, input, arguments));
    }

    private Command<S> parse(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments,
            List<CommandSyntaxException> errors) {
        int start = reader.getCursor();
        List<CommandNode<S>> children = new ArrayList<>();
        // A matching literal does not shut out the argument children here: if its branch fails,
        // arguments are still tried. Brigadier tries only the matching literal.
        node.getChildren().stream().filter(c -> c instanceof LiteralCommandNode).forEach(children::add);
        node.getChildren().stream().filter(c -> c instanceof ArgumentCommandNode).forEach(children::add);
        for (CommandNode<S> child : children) {
            if (!child.canUse(source)) {
                continue;
            }
            reader.setCursor(start);
            Object value = null;
            if (child instanceof LiteralCommandNode<S> literal) {
                if (!literal.getLiteral().equals(reader.readUnquotedString())) {
                    continue;
                }
            } else {
                try {
                    value = ((ArgumentCommandNode<S, ?>) child).getType().parse(reader);
                } catch (CommandSyntaxException e) {
                    errors.add(e);
                    continue;
                }
                if (reader.canRead() && reader.peek() != ' ') {
                    errors.add(new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data",
                            reader.getString(), reader.getCursor()));
                    continue;
                }
            }
            if (value != null) {
                arguments.put(child.getName(), value);
            }
            if (!reader.canRead()) {
                if (child.getCommand() != null) {
                    return child.getCommand();
                }
            } else {
                reader.skip();
                Command<S> found = parse(child, reader, source, arguments, errors);
                if (found != null) {
                    return found;
                }
            }
            arguments.remove(child.getName());
        }
        reader.setCursor(start);
        return null;
    }
}
