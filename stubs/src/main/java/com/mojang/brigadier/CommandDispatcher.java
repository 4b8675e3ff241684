// Stand-in for the host (Brigadier): holds the command tree and runs a command line against it.
package com.mojang.brigadier;

import java.util.HashMap;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, s -> true);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        // A literal already registered under this name is replaced along with its whole subtree;
        // Brigadier instead merges the new node's children and command into the existing node.
        root.children.put(node.name, node);
        return node;
    }

    /** Walks the tree word by word (a literal first, then the arguments in order) and runs the last node's command. */
    public int execute(String input, S source) throws CommandSyntaxException {
        String[] words = input.trim().split("\\s+");
        Map<String, Object> args = new HashMap<>();
        CommandNode<S> node = root;
        int i = 0;
        String error = null;
        while (i < words.length && !words[i].isEmpty()) {
            CommandNode<S> next = null;
            CommandNode<S> lit = node.children.get(words[i]);
            if (lit != null && lit.type == null) next = lit;
            else for (CommandNode<S> c : node.children.values()) {
                if (c.type == null) continue;
                try {
                    args.put(c.name, c.type.parse(words, i));
                    next = c;
                    break;
                } catch (CommandSyntaxException e) {
                    error = e.getMessage();
                }
            }
            if (next == null || !next.requirement.test(source)) {
                if (node == root) throw new CommandSyntaxException("Unknown or incomplete command: " + input.trim());
                throw new CommandSyntaxException(error != null ? error : "Incorrect argument for command at '" + words[i] + "'");
            }
            node = next;
            i++;
        }
        if (node.command == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input.trim());
        return node.command.run(new CommandContext<>(source, args));
    }
}
