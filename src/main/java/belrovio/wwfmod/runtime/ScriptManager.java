/*
 * Runs the scripting runtime as a process-wide singleton built by init(), which also fills the
 * LibraryRegistry. runScript lexes, parses, builds a ScriptContext and Interpreter, injects each
 * library that passes the config, game-rule and, for computers, unlocked-library checks, then
 * executes. A script that registered event listeners is kept in the backgroundScripts map;
 * otherwise its main function runs and it completes. dispatchEvent feeds events to the kept
 * scripts and the stop methods end them, while two thread-locals carry the current interpreter and
 * calling computer and are cleared in finally blocks.
 */
package belrovio.wwfmod.runtime;

import belrovio.wwfmod.WwfMod;
import belrovio.wwfmod.block.ComputerBlockEntity;
import belrovio.wwfmod.config.WerewolfConfig;
import belrovio.wwfmod.config.WerewolfGameRules;
import belrovio.wwfmod.lang.interpreter.Interpreter;
import belrovio.wwfmod.lang.interpreter.WerewolfFunction;
import belrovio.wwfmod.lang.interpreter.WerewolfRuntimeException;
import belrovio.wwfmod.lang.interpreter.WerewolfValue;
import belrovio.wwfmod.lang.lexer.Lexer;
import belrovio.wwfmod.lang.lexer.Token;
import belrovio.wwfmod.lang.parser.Parser;
import belrovio.wwfmod.lang.parser.ast.ProgramNode;
import belrovio.wwfmod.library.ChestLibrary;
import belrovio.wwfmod.library.DataLibrary;
import belrovio.wwfmod.library.EntityLibrary;
import belrovio.wwfmod.library.FilesystemLibrary;
import belrovio.wwfmod.library.GuiLibrary;
import belrovio.wwfmod.library.InventoryLibrary;
import belrovio.wwfmod.library.MathLibrary;
import belrovio.wwfmod.library.ModLibrary;
import belrovio.wwfmod.library.NbtLibrary;
import belrovio.wwfmod.library.NetworkLibrary;
import belrovio.wwfmod.library.PlayerLibrary;
import belrovio.wwfmod.library.PlayersLibrary;
import belrovio.wwfmod.library.RedstoneLibrary;
import belrovio.wwfmod.library.RenderLibrary;
import belrovio.wwfmod.library.StorageLibrary;
import belrovio.wwfmod.library.TimeLibrary;
import belrovio.wwfmod.library.UILibrary;
import belrovio.wwfmod.library.WorldLibrary;
import belrovio.wwfmod.library.WorldSpaceLibrary;
import belrovio.wwfmod.library.api.WerewolfLibrary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Singleton manager for the Werewolf scripting runtime.
 *
 * Handles:
 *   - Running scripts (synchronous and background)
 *   - Dispatching events to background listeners
 *   - Stop-all / stop-player-scripts operations
 *   - Library registry lifecycle
 */
public class ScriptManager {

    /**
     * Calls one script function with a fresh context at the player's position and the same config
     * and game-rule library filter as runScript; no computer unlock list or filesystem is applied,
     * and player must be non-null because its position is read.
     */
    public void callFunction(WerewolfFunction fn,
                              ServerPlayer player,
                              ServerLevel level,
                              List<WerewolfValue> args,
                              Consumer<String> output) {
        ScriptContext ctx =
            new ScriptContext(player, level, player.position(), output, libraryRegistry);
        Interpreter interp =
            new Interpreter(ctx);
        // The same instruction budget as a script run.
        interp.setMaxInstructions(WerewolfConfig.MAX_INSTRUCTIONS_PER_TICK.get());
        // Installed before library injection and the call and removed in the finally block, so
        // later work on this thread never sees this interpreter.
        InterpreterRef.set(interp);
        for (Map.Entry<String, WerewolfLibrary> entry :
                libraryRegistry.getAll().entrySet()) {
            try {
                boolean allowed = WerewolfConfig.isLibraryAllowed(entry.getKey());
                boolean canUse  = WerewolfGameRules.canPlayerUseLibrary(entry.getKey(), player, level);
                if (allowed && canUse) entry.getValue().inject(entry.getKey(), interp.getGlobalEnv(), ctx);
            } catch (IllegalStateException e) {
                // A failed rule check skips only this library; the loop goes on with the rest.
                WwfMod.LOGGER.warn("Could not check permissions for library '{}', skipping: {}",
                    entry.getKey(), e.getMessage());
            } catch (Exception e) {
                WwfMod.LOGGER.warn("Failed to inject library '{}': {}",
                    entry.getKey(), e.getMessage());
            }
        }
        try {
            // Any exception, runtime or not, is reduced to its message on output; no handle or
            // status exists for this call.
            interp.callWerewolfFunction(fn, WerewolfValue.NULL, args);
        } catch (Exception e) {
            output.accept("[ERROR] " + e.getMessage());
        } finally {
            InterpreterRef.clear();
        }
    }


    /**
     * Null until init() runs, so getInstance must not be used before mod setup calls init.
     */
    private static ScriptManager INSTANCE;
    public static ScriptManager getInstance() { return INSTANCE; }

    private final LibraryRegistry              libraryRegistry       = new LibraryRegistry();
    /**
     * Keyed by ScriptHandle id; as a ConcurrentHashMap it tolerates the removeIf, forEach and
     * remove passes below without ConcurrentModificationException.
     */
    private final Map<UUID, BackgroundScript>  backgroundScripts     = new ConcurrentHashMap<>();

    // ── Init ──────────────────────────────────────────────────────────────

    public static void init() {
        // Libraries are registered right after construction, before any script can look them up.
        INSTANCE = new ScriptManager();
        INSTANCE.registerDefaultLibraries();
        WwfMod.LOGGER.info("ScriptManager initialized.");
    }

    /**
     * Each library is stored under its getId(); two libraries with the same id would leave only
     * the later one.
     */
    private void registerDefaultLibraries() {
        libraryRegistry.register(new WorldLibrary());
        libraryRegistry.register(new WorldSpaceLibrary());
        libraryRegistry.register(new ChestLibrary());
        libraryRegistry.register(new EntityLibrary());
        libraryRegistry.register(new PlayerLibrary());
        libraryRegistry.register(new MathLibrary());
        libraryRegistry.register(new TimeLibrary());
        libraryRegistry.register(new ModLibrary());
        libraryRegistry.register(new NbtLibrary());
        libraryRegistry.register(new DataLibrary());
        libraryRegistry.register(new InventoryLibrary());
        libraryRegistry.register(new UILibrary());
        libraryRegistry.register(new RenderLibrary());
        libraryRegistry.register(new GuiLibrary());
        libraryRegistry.register(new FilesystemLibrary());
        libraryRegistry.register(new NetworkLibrary());
        libraryRegistry.register(new PlayersLibrary());
        libraryRegistry.register(new RedstoneLibrary());
        libraryRegistry.register(new StorageLibrary());
    }

    // ── Script execution ─────────────────────────────────────────────────

    /**
     * Run a Werewolf script synchronously.
     * Also supports background mode for scripts that declare event listeners.
     *
     * @param source       Werewolf source code
     * @param fileName     File name (for error messages)
     * @param player       Player who triggered the script
     * @param level        World
     * @param outputConsumer  Called with output lines (e.g. sendSystemMessage)
     * @return             A ScriptHandle for the completed/background script, or null if it could not start
     */
    public ScriptHandle runScript(String source, String fileName,
                                   ServerPlayer player, ServerLevel level,
                                   Map<String, String> filesystem,
                                   Consumer<String> outputConsumer) {
        // Enforce background script cap
        long playerScripts = backgroundScripts.values().stream()
            .filter(bs -> bs.isAlive() && bs.getHandle().getOwnerId().equals(player.getUUID().toString()))
            .count();
        // Counts only this player's live background scripts, yet applies to every run, even ones
        // that would finish synchronously: with a limit of 3 and three live listener scripts, a
        // fourth run of any script is refused before lexing.
        if (playerScripts >= WerewolfConfig.MAX_BACKGROUND_SCRIPTS.get()) {
            outputConsumer.accept("[ERROR] You have reached the maximum number of running scripts ("
                + WerewolfConfig.MAX_BACKGROUND_SCRIPTS.get() + "). Stop one before running a new script.");
            return null;
        }

        // 1. Lex + Parse
        Lexer lexer = new Lexer(source);
        List<Token> tokens;
        try {
            // Lexer failures of any exception type are reported as LEX ERROR before any context or
            // handle exists.
            tokens = lexer.tokenize();
        } catch (Exception e) {
            outputConsumer.accept("[LEX ERROR] " + e.getMessage());
            return null;
        }

        ProgramNode ast;
        try {
            Parser parser = new Parser(tokens);
            // Only Parser.ParseException is caught here; other exceptions from parse reach the
            // caller.
            ast = parser.parse();
        } catch (Parser.ParseException e) {
            outputConsumer.accept("[PARSE ERROR] " + e.getMessage());
            return null;
        }

        // 2. Build context + interpreter
        ScriptContext context = new ScriptContext(player, level, player.position(), outputConsumer, libraryRegistry);
        if (filesystem != null) {
            context.setFilesystem(filesystem);
        }
        
        context.setCurrentFileName(fileName);

        // If executed via computer, associate it
        context.setExecutor(EXECUTOR_HOLDER.get());

        Interpreter interpreter = new Interpreter(context);
        // Register the interpreter as the current back-reference for libraries
        InterpreterRef.set(interpreter);
        // Kept on the context as well as in InterpreterRef, so code holding only the context can
        // reach the interpreter.
        context.setCurrentInterpreter(interpreter);
        interpreter.setMaxInstructions(WerewolfConfig.MAX_INSTRUCTIONS_PER_TICK.get());

        // 3. Inject allowed libraries
        Set<String> allowedByComputer = (context.getExecutor() != null)
            ? context.getExecutor().getUnlockedLibraries() : null;

        // A library must be in the computer's unlocked set, allowed by the server config and
        // usable by this player under the game rules; a direct run skips the first check because
        // allowedByComputer is null when EXECUTOR_HOLDER was not set by runScriptOnComputer.
        for (Map.Entry<String, WerewolfLibrary> entry : libraryRegistry.getAll().entrySet()) {
            String libId = entry.getKey();
            
            // Check computer's unlocked libraries if executing via block
            if (allowedByComputer != null && !allowedByComputer.contains(libId)) continue;

            try {
                boolean allowed = WerewolfConfig.isLibraryAllowed(libId);
                boolean canUse = WerewolfGameRules.canPlayerUseLibrary(libId, player, level);
                if (allowed && canUse) {
                    // Injected under its registry id, so scripts reach it by that name.
                    entry.getValue().inject(libId, interpreter.getGlobalEnv(), context);
                }
            } catch (IllegalStateException e) {
                // Rules could not be checked — leave the library out
                WwfMod.LOGGER.warn("Could not check permissions for library '{}', skipping: {}", libId, e.getMessage());
            } catch (Exception e) {
                WwfMod.LOGGER.warn("Failed to inject library '{}': {}", libId, e.getMessage());
            }
        }

        // This non-background handle is what a synchronous or failed run returns.
        ScriptHandle handle = new ScriptHandle(fileName, player.getUUID().toString(), ast, interpreter, context, false);

        // 4. Run
        try {
            // hasListeners is checked only after top-level execution, so listeners registered
            // while it ran decide the mode.
            interpreter.execute(ast);

            // If listeners were registered, register as background script
            if (context.hasListeners()) {
                // The background handle gets a fresh id, starts RUNNING and is stored in
                // backgroundScripts, so it counts toward the player's cap and receives dispatched
                // events; main is not run in this branch.
                handle = new ScriptHandle(fileName, player.getUUID().toString(), ast, interpreter, context, true);
                BackgroundScript bg = new BackgroundScript(handle);
                backgroundScripts.put(handle.getId(), bg);
                outputConsumer.accept("[INFO] Script '" + fileName + "' is running in the background. ID: " + handle.getId());
            } else {
                // Execute 'main' if defined
                if (interpreter.getGlobalEnv().has("main")) {
                    WerewolfValue mainFn = interpreter.getGlobalEnv().get("main");
                    // main only runs when the global holds a native wrapping a WerewolfFunction;
                    // any other value named main is ignored and the script still completes.
                    if (mainFn.isNative() && mainFn.asNative() instanceof WerewolfFunction fn) {
                        interpreter.callWerewolfFunction(fn, null, new ArrayList<>());
                    }
                }
                handle.setStatus(ScriptHandle.Status.COMPLETED);
                outputConsumer.accept("[INFO] Script '" + fileName + "' completed.");
            }

        } catch (WerewolfRuntimeException e) {
            // Runtime errors report the interpreter's full trace, while other exceptions below
            // report only the message and are also logged with their stack.
            handle.setStatus(ScriptHandle.Status.ERROR);
            handle.setErrorMessage(e.getMessage());
            outputConsumer.accept("[RUNTIME ERROR] " + e.getFullTrace());

        } catch (Exception e) {
            handle.setStatus(ScriptHandle.Status.ERROR);
            handle.setErrorMessage(e.getMessage());
            outputConsumer.accept("[ERROR] Unexpected error: " + e.getMessage());
            WwfMod.LOGGER.error("Unexpected script error in '{}': {}", fileName, e.getMessage(), e);
        } finally {
            // Cleared on every path, errors included, so the thread-local does not outlive the
            // run.
            InterpreterRef.clear();
        }

        return handle;
    }

    // ── Event dispatching ─────────────────────────────────────────────────

    /**
     * Dispatch an event to all background scripts that have registered a listener
     * for this event type.
     *
     * Scripts are called sequentially.
     */
    public void dispatchEvent(String eventType, WerewolfValue eventValue, UUID playerUUID) {
        // A null playerUUID delivers to every live script; otherwise only scripts whose owner
        // string equals that UUID get the event. Scripts run one after another on the calling
        // thread, and a listener error is only recorded by BackgroundScript, so the script stays
        // alive.
        for (BackgroundScript bg : backgroundScripts.values()) {
            if (!bg.isAlive()) continue;
            // Filter out events not related to this player if specified
            if (playerUUID != null && !bg.getHandle().getOwnerId().equals(playerUUID.toString())) continue;
            // After the loop every script no longer RUNNING is removed, which sweeps handles that
            // were stopped or had their status changed elsewhere.
            bg.dispatchEvent(eventType, eventValue);
        }
        // Clean up dead scripts
        backgroundScripts.values().removeIf(bg -> !bg.isAlive());
    }

    public void dispatchEventGlobal(String eventType, WerewolfValue eventValue) {
        dispatchEvent(eventType, eventValue, null);
    }

    // ── Script management ────────────────────────────────────────────────

    /** Stop a single background script by ID. Returns true if found. */
    public boolean stopScript(UUID scriptId) {
        // Stopping marks the handle STOPPED and removing it frees the player's cap slot at once;
        // an unknown id returns false and changes nothing.
        BackgroundScript bg = backgroundScripts.get(scriptId);
        if (bg != null) {
            bg.stop();
            backgroundScripts.remove(scriptId);
            return true;
        }
        return false;
    }

    /** List all live background scripts owned by a player. */
    public List<BackgroundScript> getScriptsForPlayer(UUID playerUUID) {
        List<BackgroundScript> result = new ArrayList<>();
        for (BackgroundScript bg : backgroundScripts.values()) {
            // Lists only RUNNING scripts, as a snapshot wrapped read-only.
            if (bg.isAlive() && bg.getHandle().getOwnerId().equals(playerUUID.toString())) {
                result.add(bg);
            }
        }
        return Collections.unmodifiableList(result);
    }

    /** All active background scripts. */
    public Map<UUID, BackgroundScript> getAllBackgroundScripts() {
        // A live read-only view that reflects later additions and removals.
        return Collections.unmodifiableMap(backgroundScripts);
    }

    /** STOP-ALL: terminate every background script on the server. */
    public int stopAllScripts() {
        // Taken before clearing, so it includes entries that had already stopped but were not yet
        // swept and can exceed the number actually running.
        int count = backgroundScripts.size();
        backgroundScripts.values().forEach(BackgroundScript::stop);
        backgroundScripts.clear();
        return count;
    }

    /** STOP all scripts for a specific player. */
    public int stopScriptsForPlayer(UUID playerId) {
        List<UUID> toRemove = new ArrayList<>();
        backgroundScripts.forEach((id, bg) -> {
            // Matches by owner regardless of status; ids are collected first, removed after, and
            // their number returned.
            if (bg.getHandle().getOwnerId().equals(playerId.toString())) {
                bg.stop();
                toRemove.add(id);
            }
        });
        toRemove.forEach(backgroundScripts::remove);
        return toRemove.size();
    }

    public LibraryRegistry getLibraryRegistry() { return libraryRegistry; }

    /**
     * Refuses a non-creative computer whose energy is zero or less before the cap, lex and parse
     * steps of runScript; a null executor skips this check.
     */
    public ScriptHandle runScriptOnComputer(String source, String fileName,
                                            ServerPlayer player, ServerLevel level,
                                            Map<String, String> filesystem,
                                            ComputerBlockEntity executor,
                                            Consumer<String> outputConsumer) {
        // Charge check: creative computers are free; others need energy
        if (executor != null && !executor.isCreativeMode() && executor.getEnergyCurrent() <= 0) {
            outputConsumer.accept("§c[Computer] No energy. Recharge with redstone or apply a battery upgrader.");
            return null;
        }
        // Install thread-local so the running script can see the calling computer
        EXECUTOR_HOLDER.set(executor);
        // EXECUTOR_HOLDER is set just above and removed in finally, so runScript picks up this
        // computer and a later direct run on the same thread sees null.
        try {
            return runScript(source, fileName, player, level, filesystem, outputConsumer);
        } finally {
            EXECUTOR_HOLDER.remove();
        }
    }

    /** Thread-local: the ComputerBlockEntity that is currently executing a script. */
    private static final ThreadLocal<ComputerBlockEntity> EXECUTOR_HOLDER =
            new ThreadLocal<>();

    /**
     * Returns the computer block entity whose script is currently executing on this thread,
     * or null if no computer is executing.
     */
    public static ComputerBlockEntity getCurrentExecutor() {
        // Non-null only while a runScriptOnComputer call is in progress on the calling thread.
        return EXECUTOR_HOLDER.get();
    }

    /**
     * Thread-local holder so native objects can access the current
     * interpreter instance.
     */
    public static class InterpreterRef {

        /**
         * Per thread, so one thread's run never sees another's interpreter; listener calls made
         * through dispatchEvent do not set it.
         */
        private static final ThreadLocal<Interpreter> REF =
                new ThreadLocal<>();

        public static void set(Interpreter interp) {
            REF.set(interp);
        }

        public static Interpreter get() {
            return REF.get();
        }

        public static void clear() {
            // Deletes this thread's entry, so get() returns null until the next set.
            REF.remove();
        }
    }
}
