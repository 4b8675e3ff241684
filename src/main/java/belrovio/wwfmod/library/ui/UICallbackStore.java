package belrovio.wwfmod.library.ui;

import belrovio.wwfmod.lang.interpreter.Interpreter;
import belrovio.wwfmod.lang.interpreter.WerewolfFunction;
import belrovio.wwfmod.lang.interpreter.WerewolfValue;
import belrovio.wwfmod.runtime.ScriptContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Хранилище скриптовых callback-функций для всех открытых скриптом окон.
 */
public class UICallbackStore {

    private record CallbackEntry(WerewolfFunction fn, Interpreter interpreter) {}
    /**
     * Shared by all windows and interpreters. Entries stay until cleanup removes them by prefix.
     */
    private static final Map<String, CallbackEntry> STORE = new HashMap<>();

    public static void register(String id, WerewolfFunction fn, Interpreter interp) {
        STORE.put(id, new CallbackEntry(fn, interp));
    }

    // Mapping widgetId → ScriptableWidget для обновления значений при вводе
    private static final Map<String, ScriptableWidget>
            WIDGETS_BY_ID = new HashMap<>();

    public static void registerWidget(String id, ScriptableWidget w) {
        WIDGETS_BY_ID.put(id, w);
    }

    public static void updateWidgetValue(String widgetId, String value) {
        ScriptableWidget w = WIDGETS_BY_ID.get(widgetId);
        // Unknown widget ids are ignored. A checkbox keeps its state as a boolean under "checked",
        // a slider its value as a number; other widgets keep the value as a string.
        if (w != null && w.getType() == ScriptableWidget.Type.CHECKBOX) w.setProp("checked", Boolean.parseBoolean(value));
        else if (w != null && w.getType() == ScriptableWidget.Type.SLIDER) w.setProp("value", Double.parseDouble(value));
        else if (w != null) w.setProp("value", value);
    }

    // Mapping windowId → ScriptableWindow, so a window closed by the player runs its "close" callback
    private static final Map<String, ScriptableWindow> WINDOWS_BY_ID = new HashMap<>();

    public static void registerWindow(ScriptableWindow w) {
        WINDOWS_BY_ID.put(w.getId(), w);
    }

    /** Runs a window's callback for the event with (windowId, ""), as a button's click is run. */
    public static void invokeEvent(String windowId, String event) {
        ScriptableWindow w = WINDOWS_BY_ID.get(windowId);
        if (w != null) invoke(w.getEventCallback(event), List.of(WerewolfValue.ofString(windowId), WerewolfValue.ofString("")));
    }

    public static void invoke(String callbackId, List<WerewolfValue> args) {
        CallbackEntry entry = STORE.get(callbackId);
        // Unknown or already cleaned-up ids are ignored silently.
        if (entry == null) return;
        try {
            // The callback runs with NULL as its receiver. Any exception it throws stops here and
            // is shown in the script's output, as a background listener's error is. Each run gets
            // the full instruction budget, as a background listener does each tick.
            entry.interpreter().resetInstructionCount();
            entry.interpreter().callWerewolfFunction(entry.fn(), WerewolfValue.NULL, args);
        } catch (Exception e) {
            ScriptContext ctx = entry.interpreter().getContext();
            if (ctx != null) ctx.print("[ERROR] " + e.getMessage());
        }
    }

    public static void cleanup(String callbackIdPrefix) {
        // This is a plain prefix match: "cb_1" also removes "cb_10" and "cb_11". "cb_" does not
        // match window ids starting "win_cb_".
        STORE.entrySet().removeIf(e -> e.getKey().startsWith(callbackIdPrefix));
    }
}
