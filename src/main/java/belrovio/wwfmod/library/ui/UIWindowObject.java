/*
 * Gives scripts a handle on one ScriptableWindow bound to a player and an interpreter. Setters
 * change the window model, add and remove edit its widget list, open and close pass the window or
 * its id to WerewolfNetwork for that player, and on binds a script function to a window event. The
 * window is registered with UICallbackStore when this object is built, so invokeEvent can find it
 * by id. Unknown method names raise a runtime error.
 */
package belrovio.wwfmod.library.ui;

import belrovio.wwfmod.lang.interpreter.Interpreter;
import belrovio.wwfmod.lang.interpreter.NativeObjectWrapper;
import belrovio.wwfmod.lang.interpreter.WerewolfFunction;
import belrovio.wwfmod.lang.interpreter.WerewolfRuntimeException;
import belrovio.wwfmod.lang.interpreter.WerewolfValue;
import belrovio.wwfmod.network.WerewolfNetwork;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.server.level.ServerPlayer;

// ============================================================
// UIWindowObject — объект ui.window
// ============================================================

/**
 * Серверная обёртка над ScriptableWindow.
 * Скрипт держит ссылку на этот объект и вызывает его методы.
 * При open() окно отправляется клиенту через WerewolfNetwork.
 */
public class UIWindowObject extends NativeObjectWrapper {

    /**
     * This counter is separate from the widget counter. The "win_cb_" prefix keeps its ids apart
     * from widget "cb_" ids even when the numbers match.
     */
    private static final AtomicInteger CALLBACK_COUNTER = new AtomicInteger(0);

    private final ScriptableWindow window;
    private final ServerPlayer player;
    private final Interpreter interpreter;

    public UIWindowObject(String title, int w, int h, ServerPlayer player, Interpreter interp) {
        // The id is "win_" plus the current System.nanoTime() reading, and UICallbackStore files
        // the window under that key.
        this.window = new ScriptableWindow("win_" + System.nanoTime(), title, w, h);
        UICallbackStore.registerWindow(window);
        this.player = player;
        this.interpreter = interp;
    }

    public ScriptableWindow getWindow() { return window; }

    @Override
    public WerewolfValue callMethod(String method, List<WerewolfValue> args) {
        return switch (method) {

            // --- Настройки окна ---
            case "setBackground"     -> { window.setBackground(args.get(0).asString()); yield WerewolfValue.NULL; }
            case "setDraggable"      -> { window.setDraggable(args.get(0).asBool()); yield WerewolfValue.NULL; }
            case "setHideBackground" -> { window.setHideBackground(args.get(0).asBool()); yield WerewolfValue.NULL; }

            // --- Управление виджетами ---
            case "add" -> {
                // Only the widget model is added, not its wrapper, and a non-widget argument does
                // nothing. The same widget can be added twice, and remove then drops both copies.
                if (args.get(0).isNative() && args.get(0).asNative() instanceof UIWidgetObject wo)
                    window.addWidget(wo.getWidget());
                yield WerewolfValue.NULL;
            }
            case "remove" -> {
                if (args.get(0).isNative() && args.get(0).asNative() instanceof UIWidgetObject wo)
                    window.removeWidget(wo.getWidget().getId());
                yield WerewolfValue.NULL;
            }
            case "clear" -> { window.clearWidgets(); yield WerewolfValue.NULL; }

            // --- Отправка клиенту ---
            case "open" -> {
                WerewolfNetwork.sendOpenScriptableUI(player, window);
                yield WerewolfValue.NULL;
            }
            case "close" -> {
                WerewolfNetwork.sendCloseScriptableUI(player, window.getId());
                yield WerewolfValue.NULL;
            }

            // --- События окна ---
            case "on" -> {
                String event = args.get(0).asString();
                // Any event name is accepted. When invokeEvent later fires the event, the function
                // gets the window id and an empty string. Binding the same event again replaces
                // the stored id.
                if (args.get(1).isNative() && args.get(1).asNative() instanceof WerewolfFunction fn) {
                    String cbId = "win_cb_" + CALLBACK_COUNTER.incrementAndGet();
                    UICallbackStore.register(cbId, fn, interpreter);
                    window.setEventCallback(event, cbId);
                }
                yield WerewolfValue.NULL;
            }

            default -> throw new WerewolfRuntimeException("ui.window has no method '" + method + "'");
        };
    }
}
