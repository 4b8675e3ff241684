// Stand-in for the host (Minecraft): an entity with health and effects.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    private float health = getMaxHealth();
    private final List<MobEffectInstance> effects = new ArrayList<>();

    public LivingEntity(EntityType<?> type, Level level) { super(type, level); }

    public float getHealth() { return health; }

    public float getMaxHealth() { return 20f; }

    public void setHealth(float h) {
        health = Math.max(0, Math.min(h, getMaxHealth()));
        // Here death follows at once; the host's setHealth only sets the value, and death comes
        // later from damage and ticking.
        if (health <= 0) die();
    }

    public void heal(float amount) { if (health > 0) setHealth(health + amount); }

    public boolean hurt(DamageSource source, float amount) {
        if (health <= 0 || amount <= 0) return false;
        setHealth(health - amount);
        return true;
    }

    @Override public void kill() { setHealth(0); }

    protected void die() { discard(); }

    public DamageSources damageSources() { return new DamageSources(); }

    public boolean addEffect(MobEffectInstance effect) { effects.add(effect); return true; }

    public boolean removeAllEffects() { boolean any = !effects.isEmpty(); effects.clear(); return any; }
}
