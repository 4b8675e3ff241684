package belrovio.wwfmod.library.gui;

import belrovio.wwfmod.lang.interpreter.Interpreter;
import belrovio.wwfmod.lang.interpreter.WerewolfValue;
import belrovio.wwfmod.network.WerewolfNetwork;
import belrovio.wwfmod.runtime.ScriptManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Server-side registry of open canvases plus tick-loop integration.
 */
public class CanvasManager {

    private static final CanvasManager INSTANCE = new CanvasManager();
    public static CanvasManager get() { return INSTANCE; }

    // canvasId -> Entry (canvas plus its owning player and interpreter)
    private static class Entry {
        CanvasObject canvas;
        ServerPlayer player;
        Interpreter  interpreter;
        Entry(CanvasObject c, ServerPlayer p, Interpreter i) {
            canvas = c; player = p; interpreter = i;
        }
    }
    private final Map<UUID, Entry>   canvases   = new HashMap<>();
    /**
     * Kept in step with canvases: each player maps to at most one canvas ID.
     */
    private final Map<UUID, UUID>    playerToCanvas = new HashMap<>(); // playerUUID -> canvasId

    // ── registration (called from canvas.show()) ──────────────────────────
    public synchronized void register(CanvasObject canvas, ServerPlayer player,
                                       Interpreter interp) {
        // drop any existing canvas for this player
        UUID prev = playerToCanvas.get(player.getUUID());
        // The replaced canvas is dropped without being closed and without calling its onClose
        // callback.
        if (prev != null) canvases.remove(prev);

        canvases.put(canvas.getId(), new Entry(canvas, player, interp));
        playerToCanvas.put(player.getUUID(), canvas.getId());
    }

    public synchronized void unregister(UUID canvasId) {
        Entry e = canvases.remove(canvasId);
        if (e != null) playerToCanvas.remove(e.player.getUUID());
    }

    public synchronized CanvasObject getCanvas(UUID canvasId) {
        Entry e = canvases.get(canvasId);
        return e != null ? e.canvas : null;
    }

    public synchronized CanvasObject getCanvasForPlayer(UUID playerId) {
        UUID cid = playerToCanvas.get(playerId);
        return cid != null ? canvases.get(cid).canvas : null;
    }

    // ── tick ──────────────────────────────────────────────────────────────
    public synchronized void tickAll() {
        // All script callbacks run while this manager's lock is held. Registration from other
        // threads and input handling wait until the whole tick finishes.
        // A copy is walked, so a callback that shows a canvas (register, on this thread) does not
        // break the walk; a canvas it replaced is no longer in the map and is skipped.
        Iterator<Entry> it = new ArrayList<>(canvases.values()).iterator();
        while (it.hasNext()) {
            Entry e = it.next();
            if (canvases.get(e.canvas.getId()) != e) continue;

            // Closed canvases are removed here on the next tick, not when closed.
            if (e.canvas.isClosed()) {
                unregister(e.canvas.getId());
                continue;
            }

            tickCanvas(e);
        }
    }

    private void tickCanvas(Entry e) {
        // Bind this canvas's interpreter for its callbacks; the finally block clears it even when
        // a callback throws.
        ScriptManager.InterpreterRef.set(e.interpreter);
        // The instruction budget is per tick, as for background scripts.
        e.interpreter.resetInstructionCount();
        try {
            // onTick runs before onDraw, once each per tickAll call.
            if (e.canvas.onTickCb != null)
                e.interpreter.callWerewolfFunction(e.canvas.onTickCb,
                        WerewolfValue.NULL, Collections.emptyList());
            // call onDraw to collect draw commands
            if (e.canvas.onDrawCb != null)
                e.interpreter.callWerewolfFunction(e.canvas.onDrawCb,
                        WerewolfValue.NULL, Collections.emptyList());

            // Only commands queued since the last drain are sent, and an empty frame sends no
            // packet.
            List<DrawCommand> cmds = e.canvas.drainCommands();
            if (!cmds.isEmpty())
                WerewolfNetwork.sendCanvasFrame(e.player, e.canvas.getId(), cmds);

        } catch (Exception ex) {
            // Any script error closes the canvas and reports it to the owner. The entry is removed
            // on the next tick.
            e.canvas.closeCanvas();
            e.player.sendSystemMessage(
                    Component.literal("§c[GUI] Canvas error: " + ex.getMessage()));
        } finally {
            ScriptManager.InterpreterRef.clear();
        }
    }

    // ── input handling ────────────────────────────────────────────────────
    public synchronized void handleKey(UUID canvasId, String key, boolean pressed) {
        Entry e = canvases.get(canvasId);
        // Unknown canvas or no key handler: the event is dropped.
        if (e == null || e.canvas.onKeyCb == null) return;

        ScriptManager.InterpreterRef.set(e.interpreter);
        try {
            e.interpreter.callWerewolfFunction(e.canvas.onKeyCb, WerewolfValue.NULL,
                    List.of(WerewolfValue.ofString(key), WerewolfValue.ofBool(pressed)));
        } catch (Exception ex) {
            // Errors in input handlers close the canvas without sending a chat message.
            e.canvas.closeCanvas();
        } finally {
            ScriptManager.InterpreterRef.clear();
        }
    }

    public synchronized void handleMouse(UUID canvasId, int x, int y, int button, boolean pressed) {
        Entry e = canvases.get(canvasId);
        if (e == null || e.canvas.onMouseCb == null) return;

        ScriptManager.InterpreterRef.set(e.interpreter);
        try {
            e.interpreter.callWerewolfFunction(e.canvas.onMouseCb, WerewolfValue.NULL,
                    List.of(WerewolfValue.ofInt(x), WerewolfValue.ofInt(y),
                            WerewolfValue.ofInt(button), WerewolfValue.ofBool(pressed)));
        } catch (Exception ex) {
            e.canvas.closeCanvas();
        } finally {
            ScriptManager.InterpreterRef.clear();
        }
    }

    public synchronized void handleClose(UUID canvasId) {
        Entry e = canvases.get(canvasId);
        if (e == null) return;

        ScriptManager.InterpreterRef.set(e.interpreter);
        try {
            // onClose errors are swallowed so the canvas is still closed and unregistered below.
            if (e.canvas.onCloseCb != null)
                e.interpreter.callWerewolfFunction(e.canvas.onCloseCb,
                        WerewolfValue.NULL, Collections.emptyList());
        } catch (Exception ignored) {
        } finally {
            ScriptManager.InterpreterRef.clear();
        }

        e.canvas.closeCanvas();
        // Re-enters this monitor, which the current thread already holds.
        unregister(canvasId);
    }
}
