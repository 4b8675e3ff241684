/*
 * Declares the mod's deferred registers for blocks and block entity types under the "wwfmod"
 * namespace. It registers five blocks and adds a BlockItem for each one to WerewolfItems.ITEMS.
 * Every block except the cable also gets a block entity type. The suppliers run only when the
 * registers fire, which is why they can call .get() on holders declared earlier in the file.
 */
package belrovio.wwfmod.block;

import belrovio.wwfmod.item.WerewolfItems;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class WerewolfBlocks {
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(Registries.BLOCK, "wwfmod");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "wwfmod");

    // ── Typewriter ────────────────────────────────────────────────────────────
    public static final DeferredHolder<Block, TypewriterBlock> TYPEWRITER =
        BLOCKS.register("typewriter", () -> new TypewriterBlock());

    /**
     * The item supplier calls TYPEWRITER.get(), which works because blocks are registered before
     * items.
     */
    public static final DeferredHolder<Item, BlockItem> TYPEWRITER_ITEM =
        WerewolfItems.ITEMS.register("typewriter",
            () -> new BlockItem(TYPEWRITER.get(), new Item.Properties()));

    /**
     * Each type is bound to its single block, so its entity is only valid at that block.
     * build(null) means no data-fixer type is supplied.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<TypewriterBlockEntity>> TYPEWRITER_BE =
        BLOCK_ENTITIES.register("typewriter",
            () -> BlockEntityType.Builder.of(TypewriterBlockEntity::new, TYPEWRITER.get()).build(null));

    // ── Model Station ─────────────────────────────────────────────────────────
    public static final DeferredHolder<Block, ModelStationBlock> MODEL_STATION =
        BLOCKS.register("model_station", () -> new ModelStationBlock());

    public static final DeferredHolder<Item, BlockItem> MODEL_STATION_ITEM =
        WerewolfItems.ITEMS.register("model_station",
            () -> new BlockItem(MODEL_STATION.get(), new Item.Properties()));

    /**
     * ModelStationBlockEntity's constructor reads this holder, so those entities can only be
     * created after the type is registered.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ModelStationBlockEntity>> MODEL_STATION_BE =
        BLOCK_ENTITIES.register("model_station",
            () -> BlockEntityType.Builder.of(ModelStationBlockEntity::new, MODEL_STATION.get()).build(null));

    // ── Computer ──────────────────────────────────────────────────────────────
    public static final DeferredHolder<Block, ComputerBlock> COMPUTER =
        BLOCKS.register("computer", () -> new ComputerBlock(
            BlockBehaviour.Properties.of()
                .mapColor(MapColor.COLOR_GRAY)
                .strength(3.0f, 6.0f)
                .sound(SoundType.METAL)
                .requiresCorrectToolForDrops()
        ));

    /**
     * For the computer and the network monitor, the first strength value is break time and the
     * second is explosion resistance, and requiresCorrectToolForDrops means they drop nothing
     * unless mined with a suitable tool.
     */
    public static final DeferredHolder<Item, BlockItem> COMPUTER_ITEM =
        WerewolfItems.ITEMS.register("computer",
            () -> new BlockItem(COMPUTER.get(), new Item.Properties()));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ComputerBlockEntity>> COMPUTER_BE =
        BLOCK_ENTITIES.register("computer",
            () -> BlockEntityType.Builder.of(ComputerBlockEntity::new, COMPUTER.get()).build(null));

    // ── Cable ─────────────────────────────────────────────────────────────────
    public static final DeferredHolder<Block, CableBlock> CABLE =
        BLOCKS.register("cable", () -> new CableBlock(
            BlockBehaviour.Properties.of()
                .mapColor(MapColor.COLOR_GRAY)
                .strength(1.0f, 2.0f)
                .sound(SoundType.METAL)
                .noOcclusion()
        ));

    /**
     * The cable has no block entity. NetworkMonitorBlockEntity finds cables by checking for the
     * CableBlock class, and noOcclusion keeps the faces of neighbouring blocks rendered around it.
     */
    public static final DeferredHolder<Item, BlockItem> CABLE_ITEM =
        WerewolfItems.ITEMS.register("cable",
            () -> new BlockItem(CABLE.get(), new Item.Properties()));

    // ── Network Monitor ───────────────────────────────────────────────────────
    public static final DeferredHolder<Block, NetworkMonitorBlock> NETWORK_MONITOR =
        BLOCKS.register("network_monitor", () -> new NetworkMonitorBlock(
            BlockBehaviour.Properties.of()
                .mapColor(MapColor.COLOR_BLUE)
                .strength(2.0f, 4.0f)
                .sound(SoundType.METAL)
                .requiresCorrectToolForDrops()
        ));

    public static final DeferredHolder<Item, BlockItem> NETWORK_MONITOR_ITEM =
        WerewolfItems.ITEMS.register("network_monitor",
            () -> new BlockItem(NETWORK_MONITOR.get(), new Item.Properties()));

    /**
     * NetworkMonitorBlockEntity's constructor uses this type, and NetworkMonitorBlock creates that
     * entity for each placed block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<NetworkMonitorBlockEntity>> NETWORK_MONITOR_BE =
        BLOCK_ENTITIES.register("network_monitor",
            () -> BlockEntityType.Builder.of(
                NetworkMonitorBlockEntity::new, NETWORK_MONITOR.get()).build(null));
}
