// Stand-in for the host (Minecraft).
package net.minecraft.world.phys;

public class Vec3  {
}
