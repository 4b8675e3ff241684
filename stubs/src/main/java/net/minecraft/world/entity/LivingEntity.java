// Stand-in for the host (Minecraft).
package net.minecraft.world.entity;

public class LivingEntity extends Entity {
}
