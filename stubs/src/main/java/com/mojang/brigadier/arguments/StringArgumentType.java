// Stand-in for the host (Brigadier): one word.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

public final class StringArgumentType implements ArgumentType<String> {
    public static StringArgumentType word() { return new StringArgumentType(); }

    public static String getString(CommandContext<?> ctx, String name) { return ctx.getArgument(name, String.class); }

    /**
     * Any characters pass; Brigadier's word limits them.
     */
    @Override public String parse(String[] words, int at) { return words[at]; }
}
