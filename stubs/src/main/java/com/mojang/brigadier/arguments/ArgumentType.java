// Stand-in for the host (Brigadier): parses one argument from the command's words.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    /** Reads the argument from words[at...]. */
    T parse(String[] words, int at) throws CommandSyntaxException;
}
