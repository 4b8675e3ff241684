package belrovio.wwfmod.runtime;

import belrovio.wwfmod.block.ComputerBlockEntity;
import belrovio.wwfmod.lang.interpreter.Environment;
import belrovio.wwfmod.lang.interpreter.Interpreter;
import belrovio.wwfmod.lang.interpreter.WerewolfFunction;
import belrovio.wwfmod.library.api.WerewolfLibrary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * Holds the execution context for a single script run.
 *
 * Contains the executing player, their world, and references to libraries
 * that the script is allowed to use.
 */
public class ScriptContext {

    private final ServerPlayer        player;
    private final ServerLevel         level;
    private final Vec3                originPos;
    private final Consumer<String>    outputConsumer;
    private final LibraryRegistry     libraryRegistry;

    // Maps event type → listener callbacks registered by the script
    private final Map<String, List<ListenerEntry>> listeners = new HashMap<>();

    // Current interpreter (set when execution starts)
    private Interpreter currentInterpreter;

    /**
     * Session Data: temporary state kept for this script context.
     */
    private final CompoundTag sessionData = new CompoundTag();
    
    /**
     * Returns the live tag, so changes made by callers persist for the lifetime of this context.
     */
    public CompoundTag getSessionData() { return sessionData; }

    /**
     * The filesystem of the computer where this script resides.
     */
    private Map<String, String> filesystem = new HashMap<>();
    private String currentFileName = null;

    public String getCurrentFileName() { return currentFileName; }
    public void setCurrentFileName(String name) { this.currentFileName = name; }

    /**
     * The computer block entity that initiated this script (if any).
     */
    private ComputerBlockEntity executor = null;

    public ComputerBlockEntity getExecutor() { return executor; }
    public void setExecutor(ComputerBlockEntity executor) { this.executor = executor; }

    public Map<String, String> getFilesystem() { return filesystem; }
    public void setFilesystem(Map<String, String> filesystem) {
        // A null map becomes an empty map, so getFilesystem never returns null. A non-null map is
        // stored as given.
        this.filesystem = filesystem != null ? filesystem : new HashMap<>();
    }

    /**
     * Player may be null for non-player scripts, and print tolerates a null output consumer. The
     * registry is dereferenced by loadLibrary.
     */
    public ScriptContext(ServerPlayer player, ServerLevel level, Vec3 originPos,
                         Consumer<String> outputConsumer, LibraryRegistry registry) {
        this.player           = player;
        this.level            = level;
        this.originPos        = originPos;
        this.outputConsumer   = outputConsumer;
        this.libraryRegistry  = registry;
    }

    /**
     * Inject an allowed library into an interpreter's global environment.
     * @param libraryId    e.g., "world", "player"
     * @param qualifiedName The name this library should be accessible by in scripts.
     * @param env          The global environment to inject into.
     */
    public void loadLibrary(String libraryId, String qualifiedName, Environment env) {
        // Disabled or unknown IDs come back null and are skipped without error; the registry logs
        // the warning.
        WerewolfLibrary lib = libraryRegistry.getLibrary(libraryId);
        if (lib == null) return;
        lib.inject(qualifiedName, env, this);
    }

    /**
     * Register a listener entry for a declared event function.
     */
    public void registerListener(WerewolfFunction fn, Interpreter interpreter) {
        // With no declared event type, the first parameter's type name becomes the event key. A
        // function with neither is never registered.
        String eventType = fn.getListenerEventType();
        if (eventType == null) {
            // Try to infer from first param type
            if (fn.params.isEmpty()) return;
            eventType = fn.params.get(0).type(); // Use param type as event type
        }
        // Registering the same function twice adds two entries, and both run for each event.
        listeners.computeIfAbsent(eventType, k -> new ArrayList<>())
                 .add(new ListenerEntry(fn, interpreter));
    }

    public List<ListenerEntry> getListeners(String eventType) {
        // Unknown event types yield an immutable empty list, never null.
        return listeners.getOrDefault(eventType, List.of());
    }

    /**
     * ScriptManager uses this after top-level execution to decide whether the script stays in the
     * background.
     */
    public boolean hasListeners() { return !listeners.isEmpty(); }

    /** Send a message to the output consumer, if any. */
    public void print(String message) {
        if (outputConsumer != null) outputConsumer.accept(message);
    }

    public Interpreter getCurrentInterpreter() { return currentInterpreter; }

    public void setCurrentInterpreter(Interpreter i) { this.currentInterpreter = i; }

    public ServerPlayer getPlayer() { return player; }
    public ServerLevel  getLevel()  { return level; }
    public Vec3         getOriginPos() { return originPos; }

    // ── Inner types ───────────────────────────────────────────────────────

    public record ListenerEntry(WerewolfFunction function, Interpreter interpreter) {}
}
