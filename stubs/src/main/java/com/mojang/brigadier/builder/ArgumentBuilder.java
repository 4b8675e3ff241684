// Stand-in for the host (Brigadier): builds a command node and its children.
package com.mojang.brigadier.builder;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    protected final List<ArgumentBuilder<S, ?>> children = new ArrayList<>();
    protected Command<S> command;
    protected Predicate<S> requirement = s -> true;

    protected abstract T getThis();

    public T then(ArgumentBuilder<S, ?> child) { children.add(child); return getThis(); }

    public T executes(Command<S> command) { this.command = command; return getThis(); }

    public T requires(Predicate<S> requirement) { this.requirement = requirement; return getThis(); }

    public abstract CommandNode<S> build();

    protected CommandNode<S> buildChildren(CommandNode<S> node) {
        for (ArgumentBuilder<S, ?> c : children) {
            CommandNode<S> n = c.build();
            // A child whose name is already taken replaces the earlier child; Brigadier merges the
            // two.
            node.children.put(n.name, n);
        }
        return node;
    }
}
