// Stand-in for the host (Minecraft).
package net.minecraft.world.item.context;

public class UseOnContext  {
}
