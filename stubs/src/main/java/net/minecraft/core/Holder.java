// Stand-in for the host (Minecraft).
package net.minecraft.core;

public interface Holder <T> {
}
