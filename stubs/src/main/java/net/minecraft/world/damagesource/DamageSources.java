// Stand-in for the host (Minecraft): the damage causes an entity can take.
package net.minecraft.world.damagesource;

public class DamageSources {
    public DamageSource generic() { return new DamageSource("generic"); }
}
