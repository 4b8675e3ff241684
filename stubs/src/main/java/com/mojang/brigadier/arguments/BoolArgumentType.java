// Stand-in for the host (Brigadier): true or false.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * Checks one whole word from a split array; Brigadier's parse reads a StringReader.
 */
public final class BoolArgumentType implements ArgumentType<Boolean> {
    public static BoolArgumentType bool() { return new BoolArgumentType(); }

    public static boolean getBool(CommandContext<?> ctx, String name) { return ctx.getArgument(name, Boolean.class); }

    @Override public Boolean parse(String[] words, int at) throws CommandSyntaxException {
        if (words[at].equals("true") || words[at].equals("false")) return Boolean.parseBoolean(words[at]);
        throw new CommandSyntaxException("Invalid boolean, expected true or false but found '" + words[at] + "'");
    }
}
