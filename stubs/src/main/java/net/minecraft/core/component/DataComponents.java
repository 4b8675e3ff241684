// Stand-in for the host (Minecraft).
package net.minecraft.core.component;

public class DataComponents  {
}
