/*
 * Declares the core items, the upgrade-module items and the mod's single creative tab through two
 * deferred registers, so each object is built from its supplier only when the game fills the item
 * or tab registry. The public holders give the rest of the mod a handle that resolves to the built
 * object once registration has run. The tab's display callback reads these holders and the block
 * items held in WerewolfBlocks, so both registers must be populated before the tab contents are
 * built. Every upgrade module shares the UpgraderItem class and differs only by the string key
 * passed to its constructor.
 */
package belrovio.wwfmod.item;

import belrovio.wwfmod.block.WerewolfBlocks;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Holds only static registration state, and all fields are set when the class is first loaded.
 * Loading the class queues each supplier on its register without running it.
 */
public class WerewolfItems {
    /**
     * Items queued here get ids such as wwfmod:file_item. Constructor-reference suppliers like
     * FileItem::new call the item class's no-argument constructor when the item registry is
     * filled.
     */
    public static final DeferredRegister<net.minecraft.world.item.Item> ITEMS =
            DeferredRegister.create(Registries.ITEM, "wwfmod");

    /**
     * Tabs live in their own registry, so they need a separate register. It uses the same
     * namespace string as ITEMS, which gives the tab the id wwfmod:main.
     */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "wwfmod");

    // --- Core items ---
    public static final DeferredHolder<net.minecraft.world.item.Item, FileItem> FILE_ITEM =
            ITEMS.register("file_item", FileItem::new);

    public static final DeferredHolder<net.minecraft.world.item.Item, CodeReaderItem> CODE_READER =
            ITEMS.register("code_reader", CodeReaderItem::new);

    public static final DeferredHolder<net.minecraft.world.item.Item, DirectoryItem> DIRECTORY_ITEM =
            ITEMS.register("directory_item", DirectoryItem::new);

    // --- Upgrade modules ---
    public static final DeferredHolder<net.minecraft.world.item.Item, UpgraderItem> UPG_BATTERY =
            ITEMS.register("upgrader_battery", () -> new UpgraderItem("battery"));

    /**
     * The constructor key is the registry name without its upgrader_ prefix, so upgrader_creative
     * carries creative and upgrader_lib_world carries lib_world. Each module is a separate item
     * instance of the same class.
     */
    public static final DeferredHolder<net.minecraft.world.item.Item, UpgraderItem> UPG_CREATIVE =
            ITEMS.register("upgrader_creative", () -> new UpgraderItem("creative"));

    public static final DeferredHolder<net.minecraft.world.item.Item, UpgraderItem> UPG_LIB_WORLD =
            ITEMS.register("upgrader_lib_world", () -> new UpgraderItem("lib_world"));

    public static final DeferredHolder<net.minecraft.world.item.Item, UpgraderItem> UPG_LIB_WORLDSPACE =
            ITEMS.register("upgrader_lib_worldspace", () -> new UpgraderItem("lib_worldspace"));

    public static final DeferredHolder<net.minecraft.world.item.Item, UpgraderItem> UPG_LIB_CHEST =
            ITEMS.register("upgrader_lib_chest", () -> new UpgraderItem("lib_chest"));

    public static final DeferredHolder<net.minecraft.world.item.Item, UpgraderItem> UPG_LIB_ENTITY =
            ITEMS.register("upgrader_lib_entity", () -> new UpgraderItem("lib_entity"));

    public static final DeferredHolder<net.minecraft.world.item.Item, UpgraderItem> UPG_LIB_PLAYER =
            ITEMS.register("upgrader_lib_player", () -> new UpgraderItem("lib_player"));

    public static final DeferredHolder<net.minecraft.world.item.Item, UpgraderItem> UPG_LIB_MOD =
            ITEMS.register("upgrader_lib_mod", () -> new UpgraderItem("lib_mod"));

    public static final DeferredHolder<net.minecraft.world.item.Item, UpgraderItem> UPG_LIB_NBT =
            ITEMS.register("upgrader_lib_nbt", () -> new UpgraderItem("lib_nbt"));

    public static final DeferredHolder<net.minecraft.world.item.Item, UpgraderItem> UPG_LIB_DATA =
            ITEMS.register("upgrader_lib_data", () -> new UpgraderItem("lib_data"));

    public static final DeferredHolder<net.minecraft.world.item.Item, UpgraderItem> UPG_LIB_INVENTORY =
            ITEMS.register("upgrader_lib_inventory", () -> new UpgraderItem("lib_inventory"));

    public static final DeferredHolder<net.minecraft.world.item.Item, UpgraderItem> UPG_LIB_UI =
            ITEMS.register("upgrader_lib_ui", () -> new UpgraderItem("lib_ui"));

    public static final DeferredHolder<net.minecraft.world.item.Item, UpgraderItem> UPG_LIB_RENDER =
            ITEMS.register("upgrader_lib_render", () -> new UpgraderItem("lib_render"));

    public static final DeferredHolder<net.minecraft.world.item.Item, UpgraderItem> UPG_LIB_GUI =
            ITEMS.register("upgrader_lib_gui", () -> new UpgraderItem("lib_gui"));

    public static final DeferredHolder<net.minecraft.world.item.Item, UpgraderItem> UPG_LIB_NETWORK =
            ITEMS.register("upgrader_lib_network", () -> new UpgraderItem("lib_network"));

    public static final DeferredHolder<net.minecraft.world.item.Item, UpgraderItem> UPG_LIB_PLAYERS =
            ITEMS.register("upgrader_lib_players", () -> new UpgraderItem("lib_players"));

    public static final DeferredHolder<net.minecraft.world.item.Item, UpgraderItem> UPG_LIB_REDSTONE =
            ITEMS.register("upgrader_lib_redstone", () -> new UpgraderItem("lib_redstone"));

    /**
     * Registering a module here does not put it in the creative tab. It must also be accepted in
     * the displayItems callback below.
     */
    public static final DeferredHolder<net.minecraft.world.item.Item, UpgraderItem> UPG_LIB_STORAGE =
            ITEMS.register("upgrader_lib_storage", () -> new UpgraderItem("lib_storage"));

    // --- Creative tab ---
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> WWFMOD_TAB =
            CREATIVE_TABS.register("main", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.wwfmod.main"))
                    .icon(() -> FILE_ITEM.get().getDefaultInstance())
                    .displayItems((params, output) -> {
                        // Core
                        output.accept(FILE_ITEM.get());
                        // This callback, like the icon supplier, runs only when the tab's contents
                        // are built, which is after registration, so the get() calls here resolve.
                        // The accept order is the order in which items appear in the tab.
                        output.accept(CODE_READER.get());
                        output.accept(DIRECTORY_ITEM.get());
                        // Blocks
                        output.accept(WerewolfBlocks.TYPEWRITER_ITEM.get());
                        // These block items come from WerewolfBlocks' own register, which must
                        // also have been filled for these calls to resolve.
                        output.accept(WerewolfBlocks.MODEL_STATION_ITEM.get());
                        output.accept(WerewolfBlocks.COMPUTER_ITEM.get());
                        output.accept(WerewolfBlocks.CABLE_ITEM.get());
                        output.accept(WerewolfBlocks.NETWORK_MONITOR_ITEM.get());
                        // Upgraders
                        output.accept(UPG_BATTERY.get());
                        // The upgraders are listed in the same order as their declarations above.
                        output.accept(UPG_CREATIVE.get());
                        output.accept(UPG_LIB_WORLD.get());
                        output.accept(UPG_LIB_WORLDSPACE.get());
                        output.accept(UPG_LIB_CHEST.get());
                        output.accept(UPG_LIB_ENTITY.get());
                        output.accept(UPG_LIB_PLAYER.get());
                        output.accept(UPG_LIB_MOD.get());
                        output.accept(UPG_LIB_NBT.get());
                        output.accept(UPG_LIB_DATA.get());
                        output.accept(UPG_LIB_INVENTORY.get());
                        output.accept(UPG_LIB_UI.get());
                        output.accept(UPG_LIB_RENDER.get());
                        output.accept(UPG_LIB_GUI.get());
                        output.accept(UPG_LIB_NETWORK.get());
                        output.accept(UPG_LIB_PLAYERS.get());
                        output.accept(UPG_LIB_REDSTONE.get());
                        // UPG_LIB_STORAGE closes the list, and each of the eighteen upgraders
                        // declared above is accepted here exactly once.
                        output.accept(UPG_LIB_STORAGE.get());
                    })
                    .build());
}
