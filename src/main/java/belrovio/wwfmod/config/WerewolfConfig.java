/*
 * Builds the mod's NeoForge config spec, with values grouped into libraries, execution, filesystem
 * and mod sections, and checks library IDs against the allowlist. The static initializer defines
 * every value on one shared builder and only then builds SPEC. isLibraryAllowed reads the
 * allowlist once the spec is loaded and allows everything before that.
 */
package belrovio.wwfmod.config;

import java.util.Arrays;
import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

public class WerewolfConfig {

    /**
     * Shared builder whose push and pop calls set the section that later defines land in, so each
     * define must stay between its matching push and pop.
     */
    public static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();
    public static final ModConfigSpec SPEC;

    // ─── Library allowlist ─────────────────────────────────────────────────────
    public static final ModConfigSpec.ConfigValue<List<? extends String>> ALLOWED_LIBRARIES;

    // ─── Execution limits ──────────────────────────────────────────────────────
    public static final ModConfigSpec.IntValue MAX_INSTRUCTIONS_PER_TICK;
    public static final ModConfigSpec.IntValue MAX_BACKGROUND_SCRIPTS;

    // ─── Filesystem ────────────────────────────────────────────────────────────
    public static final ModConfigSpec.BooleanValue ALLOW_FILE_IMPORT;

    // ─── Mod library ───────────────────────────────────────────────────────────
    public static final ModConfigSpec.BooleanValue ENABLE_MOD_LIBRARY;

    static {
        BUILDER.push("libraries");

        // The default holds every ID, so all libraries are allowed until a server edits the list.
        // An empty list is accepted, and the validator only accepts String entries.
        ALLOWED_LIBRARIES = BUILDER
                .comment("List of library IDs that players are allowed to use.",
                        "Valid IDs: world, worldspace, chest, entity, player, math, time, mod, nbt, data, inventory, ui, render")
                .defineListAllowEmpty("allowedLibraries",
                        Arrays.asList("world", "worldspace", "chest", "entity", "player",
                                "math", "time", "mod",
                                "nbt", "data", "inventory", "ui", "render",
                                "gui", "filesystem", "network", "players", "redstone", "storage"),
                        obj -> obj instanceof String);

        BUILDER.pop();

        BUILDER.push("execution");

        // Accepts 100 to 1,000,000, with a default of 10000.
        MAX_INSTRUCTIONS_PER_TICK = BUILDER
                .comment("Maximum instructions executed per game tick for background scripts.")
                .defineInRange("maxInstructionsPerTick", 10000, 100, 1_000_000);

        // Accepts 1 to 50, with a default of 5, so at least one background script per player is
        // always possible.
        MAX_BACKGROUND_SCRIPTS = BUILDER
                .comment("Maximum concurrent background scripts per player.")
                .defineInRange("maxBackgroundScripts", 5, 1, 50);

        BUILDER.pop();

        BUILDER.push("filesystem");

        ALLOW_FILE_IMPORT = BUILDER
                .comment("Whether players can import files from their real filesystem into the game.")
                .define("allowFileImport", true);

        BUILDER.pop();

        BUILDER.push("mod");

        ENABLE_MOD_LIBRARY = BUILDER
                .comment("Whether the mod library (dynamic entity/block creation) is enabled.")
                .define("enableModLibrary", true);

        BUILDER.pop();

        // Built after every section is popped, so the spec contains all the values defined above.
        SPEC = BUILDER.build();
    }

    /**
     * The class only holds static config state and is never instantiated.
     */
    private WerewolfConfig() {
    }

    /**
     * Returns true if the given library ID is in the allowed list and the config is loaded.
     * If the config isn't loaded yet, defaults to allowed.
     */
    public static boolean isLibraryAllowed(String libraryId) {
        // Both the isLoaded check and the IllegalStateException catch return true, so any library
        // counts as allowed until the config can be read.
        try {
            if (!SPEC.isLoaded()) return true;
            // An exact, case-sensitive List.contains match, so an ID missing from the configured
            // list returns false.
            return ALLOWED_LIBRARIES.get().contains(libraryId);
        } catch (IllegalStateException e) {
            // Config not loaded yet — allow by default
            return true;
        }
    }
}
