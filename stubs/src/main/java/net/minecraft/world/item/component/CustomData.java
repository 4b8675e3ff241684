// Stand-in for the host (Minecraft).
package net.minecraft.world.item.component;

public class CustomData  {
}
