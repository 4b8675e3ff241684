/*
 * Turns server-side player events into script event objects and hands them to the ScriptManager.
 * Chest opening and block breaking build a throwaway ScriptContext for the player and dispatch
 * only to that player's scripts by UUID. Login sends library permissions and dispatches to all
 * scripts, and logout stops the player's background scripts. Each server tick advances canvases
 * and resets each background script's instruction count. Every handler drops its event when no
 * ScriptManager instance exists.
 */
package belrovio.wwfmod.event;

import belrovio.wwfmod.event.events.BlockBreakWEvent;
import belrovio.wwfmod.event.events.ChestOpenWEvent;
import belrovio.wwfmod.event.events.PlayerJoinWEvent;
import belrovio.wwfmod.lang.interpreter.WerewolfValue;
import belrovio.wwfmod.library.gui.CanvasManager;
import belrovio.wwfmod.network.WerewolfNetwork;
import belrovio.wwfmod.runtime.ScriptContext;
import belrovio.wwfmod.runtime.ScriptManager;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerContainerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Listens to various Minecraft and NeoForge events and routes them
 * to background scripts via ScriptManager.
 */
public class ScriptEventDispatcher {

    @SubscribeEvent
    public static void onContainerOpen(PlayerContainerEvent.Open event) {
        // Pattern binding both filters out non-server players and gives the ServerPlayer whose
        // UUID scopes the dispatch below.
        if (!(event.getEntity() instanceof ServerPlayer player))
            return;
        // The later cast to ChestMenu when finding the position depends on this check having
        // passed.
        if (!(event.getContainer() instanceof ChestMenu))
            return; // Only trigger on chest menus
        // ScriptContext needs a ServerLevel, so events from any other level type are skipped.
        if (!(event.getEntity().level() instanceof ServerLevel level))
            return;

        ScriptManager manager = ScriptManager.getInstance();
        // Without a manager there are no scripts to notify, so nothing is built.
        if (manager == null)
            return;

        // The event position is the chest's: the opened container is its block entity. A container
        // that is no block entity falls back to the player's block position.
        BlockPos pos = ((ChestMenu) event.getContainer()).getContainer() instanceof BlockEntity be
                ? be.getBlockPos() : player.blockPosition();

        // Dummy context for the event object methods
        ScriptContext dummyCtx = new ScriptContext(
                player, level, player.position(), msg -> {
                }, manager.getLibraryRegistry());
        // The event keeps both position and context so its getLocation can build a location bound
        // to this player's context.
        ChestOpenWEvent wwfEvent = new ChestOpenWEvent(pos,
                dummyCtx);
        WerewolfValue eventValue = WerewolfValue
                .ofNative(wwfEvent);

        // The name matches ChestOpenWEvent.getEventType, and passing the UUID limits delivery to
        // this player's scripts.
        manager.dispatchEvent("ChestOpenEvent", eventValue, player.getUUID());
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player))
            return;

        ScriptManager manager = ScriptManager.getInstance();
        if (manager == null)
            return;

        // Permissions go out only when a manager exists, and before the join event reaches any
        // script.
        WerewolfNetwork.sendLibraryPerms(player);

        PlayerJoinWEvent wwfEvent = new PlayerJoinWEvent(player);
        WerewolfValue eventValue = WerewolfValue
                .ofNative(wwfEvent);

        // Unlike chest and block events, no UUID is passed: every script hears about any player
        // joining.
        manager.dispatchEventGlobal("PlayerJoinEvent", eventValue);
    }

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player))
            return;
        if (!(event.getPlayer().level() instanceof ServerLevel level))
            return;

        ScriptManager manager = ScriptManager.getInstance();
        if (manager == null)
            return;

        // Dispatch to the BackgroundScripts of this player
        ScriptContext dummyCtx = new ScriptContext(player, level, player.position(), msg -> {
        }, manager.getLibraryRegistry());
        // Position and state come from the break event itself, so blockId reflects the block being
        // broken, not the player's position.
        BlockBreakWEvent wwfEvent = new BlockBreakWEvent(
                event.getPos(), event.getState(),
                dummyCtx);
        WerewolfValue eventValue = WerewolfValue
                .ofNative(wwfEvent);

        // Scoped to the breaking player's UUID, like the chest event.
        manager.dispatchEvent("BlockBreakEvent", eventValue, player.getUUID());
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Login and logout events on a non-server player are ignored.
        if (!(event.getEntity() instanceof ServerPlayer player))
            return;
        ScriptManager manager = ScriptManager.getInstance();
        // No manager means no scripts to stop.
        if (manager == null)
            return;

        // Stop all background scripts for this player
        manager.getScriptsForPlayer(player.getUUID())
                .forEach(bg -> bg.stop());
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // Canvases tick every server tick, even when no ScriptManager exists.
        CanvasManager.get().tickAll();
        // The instruction budget of background scripts is per game tick.
        ScriptManager manager = ScriptManager.getInstance();
        // Only the reset is skipped when the manager is missing; the canvas tick above already
        // ran.
        if (manager != null)
            manager.getAllBackgroundScripts().values().forEach(bg -> bg.getHandle().getInterpreter().resetInstructionCount());
    }
}
