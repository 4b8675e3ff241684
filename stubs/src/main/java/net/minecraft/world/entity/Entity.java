// Stand-in for the host (Minecraft): a thing in a level, with a position, an id and free NBT.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private final EntityType<?> type;
    private Level level;
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private boolean removed;
    private final CompoundTag persistentData = new CompoundTag();

    public Entity(EntityType<?> type, Level level) { this.type = type; this.level = level; }

    public EntityType<?> getType() { return type; }

    public Level level() { return level; }

    public void setLevel(Level level) { this.level = level; }

    public UUID getUUID() { return uuid; }

    /**
     * The registry path is capitalised here, so pig gives Pig; the host uses the type's
     * translatable name instead.
     */
    public Component getName() {
        var id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
        String p = id.getPath();
        return Component.literal(Character.toUpperCase(p.charAt(0)) + p.substring(1));
    }

    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }

    public void teleportTo(double x, double y, double z) { setPos(x, y, z); }

    private Vec3 deltaMovement = Vec3.ZERO;

    public void setDeltaMovement(double x, double y, double z) { deltaMovement = new Vec3(x, y, z); }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }

    public Vec3 position() { return new Vec3(x, y, z); }

    public BlockPos blockPosition() { return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }

    /**
     * Every entity gets a 0.6 by 1.8 box here, while the host sizes the box from the entity type's
     * dimensions.
     */
    public AABB getBoundingBox() { return new AABB(x - 0.3, y, z - 0.3, x + 0.3, y + 1.8, z + 0.3); }

    public CompoundTag getPersistentData() { return persistentData; }

    public boolean isAlive() { return !removed; }

    public boolean isRemoved() { return removed; }

    public void discard() { removed = true; if (level != null) level.removeEntity(this); }

    public void kill() { discard(); }

    public boolean isShiftKeyDown() { return false; }

    public MinecraftServer getServer() { return level == null ? null : level.getServer(); }

    public void sendSystemMessage(Component message) {}
}
