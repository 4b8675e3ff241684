// Stand-in for the host (Minecraft).
package net.minecraft.world.entity.player;

public class Inventory  {
}
