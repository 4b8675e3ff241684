// Stand-in for the host (Brigadier).
package com.mojang.brigadier;

public class CommandDispatcher <S> {
}
