// Stand-in for the host (Brigadier): a word or the rest of the line.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

public final class StringArgumentType implements ArgumentType<String> {
    private final boolean greedy;

    private StringArgumentType(boolean greedy) { this.greedy = greedy; }

    public static StringArgumentType word() { return new StringArgumentType(false); }

    public static StringArgumentType greedyString() { return new StringArgumentType(true); }

    public static String getString(CommandContext<?> ctx, String name) { return ctx.getArgument(name, String.class); }

    @Override public String parse(String[] words, int at) {
        return greedy ? String.join(" ", java.util.Arrays.copyOfRange(words, at, words.length)) : words[at];
    }

    @Override public int width(String[] words, int at) { return greedy ? words.length - at : 1; }
}
