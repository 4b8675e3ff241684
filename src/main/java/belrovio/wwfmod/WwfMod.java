/*
 * Boots the mod: the mod loader calls the constructor with the mod's event bus, and it attaches
 * the block, block entity, item, creative tab, network and game rule registrations to that bus and
 * registers the common config. On the game bus it registers the script event dispatcher's static
 * handlers and the command registration hook. Starting the script runtime waits for the common
 * setup phase.
 */
package belrovio.wwfmod;

import com.mojang.logging.LogUtils;

import belrovio.wwfmod.block.WerewolfBlocks;
import belrovio.wwfmod.command.WerewolfCommands;
import belrovio.wwfmod.config.WerewolfConfig;
import belrovio.wwfmod.config.WerewolfGameRules;
import belrovio.wwfmod.event.ScriptEventDispatcher;
import belrovio.wwfmod.item.WerewolfItems;
import belrovio.wwfmod.network.WerewolfNetwork;
import belrovio.wwfmod.runtime.ScriptManager;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;

@Mod(WwfMod.MOD_ID)
public class WwfMod {

    public static final String MOD_ID = "wwfmod";
    public static final Logger LOGGER = LogUtils.getLogger();

    public WwfMod(IEventBus modBus, ModContainer modContainer) {
        LOGGER.info("[WwfMod] Initializing Werewolf language mod...");

        // Register deferred registers
        WerewolfBlocks.BLOCKS.register(modBus);
        // ComputerBlockEntity's constructor looks up COMPUTER_BE, so the block entity types must
        // be registered along with the blocks before any computer can be placed.
        WerewolfBlocks.BLOCK_ENTITIES.register(modBus);
        WerewolfItems.ITEMS.register(modBus);
        WerewolfItems.CREATIVE_TABS.register(modBus);
        WerewolfNetwork.register(modBus);
        WerewolfGameRules.register(modBus);

        // Register config
        modContainer.registerConfig(ModConfig.Type.COMMON, WerewolfConfig.SPEC);

        // Mod lifecycle events
        modBus.addListener(this::commonSetup);

        // Game events (static listeners of the dispatcher class)
        NeoForge.EVENT_BUS.register(ScriptEventDispatcher.class);

        // Register command via NeoForge game bus
        NeoForge.EVENT_BUS.addListener(WerewolfCommands::onRegisterCommands);
    }

    /**
     * Common setup fires after registration has finished, so ScriptManager starts only once the
     * blocks and items above exist.
     */
    private void commonSetup(FMLCommonSetupEvent event) {
        // Init ScriptManager
        ScriptManager.init();
        LOGGER.info("[WwfMod] Werewolf mod initialized.");
    }
}
