// Stand-in for the host (Minecraft): the cause of damage.
package net.minecraft.world.damagesource;

public record DamageSource(String type) {}
