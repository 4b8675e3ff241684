// Stand-in for the host (Minecraft).
package net.minecraft.server;

public class MinecraftServer  {
}
