// Stand-in for the host (Minecraft): a world that keeps its blocks, block entities and entities; plain redstone.
package net.minecraft.world.level;

import java.util.*;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD = new ResourceKey<>(ResourceLocation.parse("overworld"));

    public final boolean isClientSide;
    protected final Map<BlockPos, BlockState> blocks;
    protected final Map<BlockPos, BlockEntity> blockEntities;
    protected final List<Entity> entities;
    private final Level viewOf;
    /** On a server level: the client level that views it. On the client: its copy of each server block entity it has seen. */
    private Level view;
    private final Map<BlockEntity, BlockEntity> copies = new IdentityHashMap<>();
    protected long gameTime, dayTime;
    protected boolean raining, thundering;
    protected GameRules gameRules;
    /** Items dropped on the ground (the stand-in keeps the stacks, not item entities). */
    public final List<ItemStack> droppedItems = new ArrayList<>();

    protected Level(boolean isClientSide) {
        this.isClientSide = isClientSide;
        blocks = new HashMap<>();
        blockEntities = new HashMap<>();
        entities = new ArrayList<>();
        viewOf = null;
        gameRules = new GameRules();
    }

    /** A client-side view over a server level's blocks and entities; it holds its own block entities. */
    public Level(Level server) {
        isClientSide = true;
        blocks = server.blocks;
        blockEntities = new HashMap<>();
        entities = server.entities;
        viewOf = server;
        server.view = this;
        gameRules = server.gameRules;
    }

    public MinecraftServer getServer() { return null; }

    public ResourceKey<Level> dimension() { return OVERWORLD; }

    @Override public BlockState getBlockState(BlockPos pos) {
        BlockState s = blocks.get(pos);
        return s != null ? s : BuiltInRegistries.BLOCK.get((ResourceLocation) null).defaultBlockState();
    }

    /** On the client, the server block entity's copy: made with its type and loaded from its update tag when first seen. */
    @Override public BlockEntity getBlockEntity(BlockPos pos) {
        if (viewOf == null) return blockEntities.get(pos);
        BlockEntity server = viewOf.getBlockEntity(pos);
        return server == null ? null : copies.computeIfAbsent(server, s -> {
            BlockEntity copy = s.getType().create(pos, getBlockState(pos));
            copy.loadWithComponents(s.getUpdateTag(HolderLookup.Provider.EMPTY), HolderLookup.Provider.EMPTY);
            setBlockEntity(copy);
            return copy;
        });
    }

    /** On the server: the block entity's update packet reaches the client's copy, which loads a non-empty tag. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        BlockEntity be = blockEntities.get(pos);
        BlockEntity copy = view == null || be == null ? null : view.copies.get(be);
        var packet = copy == null ? null : be.getUpdatePacket();
        if (packet != null && !packet.getTag().isEmpty()) copy.loadWithComponents(packet.getTag(), HolderLookup.Provider.EMPTY);
    }

    public boolean isEmptyBlock(BlockPos pos) { return getBlockState(pos).isAir(); }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return setBlock(pos, state, Block.UPDATE_ALL); }

    /** Puts the state; on a change the old block hears onRemove and the new one onPlace, then the neighbours are told. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        pos = pos.immutable();
        BlockState old = getBlockState(pos);
        if (old.equals(state)) return false;
        if (state.isAir()) blocks.remove(pos); else blocks.put(pos, state);
        if (!isClientSide) old.getBlock().hostOnRemove(old, this, pos, state);
        BlockEntity be = blockEntities.get(pos);
        if (be != null) be.setBlockState(state);
        else if (state.getBlock() instanceof EntityBlock eb) {
            be = eb.newBlockEntity(pos, state);
            if (be != null) setBlockEntity(be);
        }
        if (!isClientSide) state.getBlock().hostOnPlace(state, this, pos, old);
        if ((flags & Block.UPDATE_NEIGHBORS) != 0) updateNeighborsAt(pos, state.getBlock());
        return true;
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return setBlock(pos, BuiltInRegistries.BLOCK.get((ResourceLocation) null).defaultBlockState(), Block.UPDATE_ALL);
    }

    public void setBlockEntity(BlockEntity be) {
        be.setLevel(this);
        blockEntities.put(be.getBlockPos(), be);
        be.onLoad();
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos);
        if (be != null) be.setRemoved();
    }

    public void updateNeighborsAt(BlockPos pos, Block from) {
        if (isClientSide) return;
        for (Direction d : Direction.values()) {
            BlockPos n = pos.relative(d);
            BlockState ns = getBlockState(n);
            ns.getBlock().hostNeighborChanged(ns, this, n, from, pos);
        }
    }

    /** The signal the block at pos sends out towards dir (plain: its own signal, no conduction). */
    public int getSignal(BlockPos pos, Direction dir) {
        BlockState s = getBlockState(pos);
        Block b = s.getBlock();
        return b.hostIsSignalSource(s) ? b.hostGetSignal(s, this, pos, dir) : 0;
    }

    public boolean hasNeighborSignal(BlockPos pos) { return getBestNeighborSignal(pos) > 0; }

    public int getBestNeighborSignal(BlockPos pos) {
        int best = 0;
        for (Direction d : Direction.values()) best = Math.max(best, getSignal(pos.relative(d), d));
        return best;
    }

    public long getGameTime() { return gameTime; }

    public long getDayTime() { return dayTime; }

    public boolean isDay() { return dayTime % 24000 < 12000; }

    public boolean isNight() { return !isDay(); }

    public boolean isRaining() { return raining; }

    public Difficulty getDifficulty() { return Difficulty.NORMAL; }

    public GameRules getGameRules() { return gameRules; }

    public boolean addFreshEntity(Entity e) {
        e.setLevel(this);
        entities.add(e);
        return true;
    }

    public void removeEntity(Entity e) { entities.remove(e); }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities) if (e != except && e.getBoundingBox().intersects(box) && filter.test(e)) out.add(e);
        return out;
    }

    public List<? extends Player> players() {
        return entities.stream().filter(e -> e instanceof Player).map(e -> (Player) e).toList();
    }

    public void dropItem(ItemStack stack, Vec3 at) { droppedItems.add(stack); }
}
