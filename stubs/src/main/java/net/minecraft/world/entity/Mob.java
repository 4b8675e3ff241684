// Stand-in for the host (Minecraft): a mob (pig, zombie).
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
    private boolean persistenceRequired;

    public Mob(EntityType<? extends Mob> type, Level level) { super(type, level); }

    public void setPersistenceRequired() { persistenceRequired = true; }
}
