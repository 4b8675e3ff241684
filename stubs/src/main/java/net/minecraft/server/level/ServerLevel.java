// Stand-in for the host (Minecraft): the server's overworld.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    /** Drawn when the world is made; a reload carries it over. */
    private long seed = new java.util.Random().nextLong();

    public ServerLevel(MinecraftServer server, DimensionDataStorage dataStorage) {
        super(false);
        this.server = server;
        this.dataStorage = dataStorage;
    }

    @Override public MinecraftServer getServer() { return server; }

    public DimensionDataStorage getDataStorage() { return dataStorage; }

    @Override public List<ServerPlayer> players() {
        return entities.stream().filter(e -> e instanceof ServerPlayer).map(e -> (ServerPlayer) e).toList();
    }

    public Iterable<Entity> getAllEntities() { return new ArrayList<>(entities); }

    public BlockPos getSharedSpawnPos() { return new BlockPos(0, 64, 2); }

    public long getSeed() { return seed; }

    public void setWeatherParameters(int clearTime, int rainTime, boolean raining, boolean thundering) {
        this.raining = raining;
        this.thundering = thundering;
    }

    public void setDayTime(long time) { dayTime = time; }

    /** Host: one game tick. */
    public void tick() { gameTime++; dayTime++; }

    /** Host: carries time, weather, game rules, blocks and entities over to the level loaded back (block entities are loaded apart). */
    public void carryOver(ServerLevel other) {
        seed = other.seed; gameTime = other.gameTime; dayTime = other.dayTime; raining = other.raining; thundering = other.thundering;
        gameRules = other.gameRules;
        blocks.putAll(other.blocks);
        for (Entity e : other.entities) addFreshEntity(e);
    }

    /** Host: the block entities, for the world save. */
    public List<BlockEntity> blockEntityList() { return new ArrayList<>(blockEntities.values()); }
}
