package belrovio.wwfmod.runtime;

import belrovio.wwfmod.lang.interpreter.WerewolfRuntimeException;
import belrovio.wwfmod.lang.interpreter.WerewolfValue;

import java.util.ArrayList;
import java.util.List;

/**
 * A script actively listening for Minecraft events in the background.
 *
 * Events are delivered to it through {@link #dispatchEvent(String, WerewolfValue)},
 * which calls every listener the script registered for that event type.
 */
public class BackgroundScript {

    private final ScriptHandle handle;

    public BackgroundScript(ScriptHandle handle) {
        this.handle = handle;
    }

    /** The handle tracking this script's lifecycle. */
    public ScriptHandle getHandle() { return handle; }

    /** Whether the script is still running. */
    public boolean isAlive() { return handle.isAlive(); }

    /**
     * Dispatch an event to this background script.
     */
    public void dispatchEvent(String eventType, WerewolfValue eventValue) {
        // Handles that are STOPPED, COMPLETED or ERROR receive no events.
        if (!isAlive()) return;

        ScriptContext ctx = handle.getContext();
        List<ScriptContext.ListenerEntry> entries = ctx.getListeners(eventType);
        for (ScriptContext.ListenerEntry entry : entries) {
            try {
                // Each listener gets its own one-element list holding only the event value.
                List<WerewolfValue> args = new ArrayList<>();
                args.add(eventValue);
                entry.interpreter().callWerewolfFunction(entry.function(), null, args);
            } catch (WerewolfRuntimeException ex) {
                ctx.print("[ERROR] " + ex.getMessage());
                handle.setErrorMessage(ex.getMessage());
            }
        }
    }

    /** Signal the script to stop. */
    public void stop() {
        handle.stop();
    }
}
