// Stand-in for the host (Minecraft): a status effect type (speed, regeneration).
package net.minecraft.world.effect;

public class MobEffect {
}
