package belrovio.wwfmod.runtime;

import belrovio.wwfmod.WwfMod;
import belrovio.wwfmod.config.WerewolfConfig;
import belrovio.wwfmod.library.api.WerewolfLibrary;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds all registered Werewolf libraries.
 *
 * Libraries are registered at mod startup via {@link ScriptManager#registerDefaultLibraries()}.
 * The registry is also consulted when checking the server config whitelist.
 */
public class LibraryRegistry {

    private final Map<String, WerewolfLibrary> libraries = new HashMap<>();

    public void register(WerewolfLibrary library) {
        // A second library with the same ID replaces the first one.
        libraries.put(library.getId(), library);
        WwfMod.LOGGER.debug("Registered library: {}", library.getId());
    }

    /**
     * Get a library by ID, returning null if not registered or blocked by config.
     */
    public WerewolfLibrary getLibrary(String id) {
        // Config is checked before the lookup, so a disabled ID is reported as disabled even if it
        // was never registered.
        if (!WerewolfConfig.isLibraryAllowed(id)) {
            WwfMod.LOGGER.warn("Library '{}' is disabled on this server.", id);
            return null;
        }
        WerewolfLibrary lib = libraries.get(id);
        if (lib == null) {
            WwfMod.LOGGER.warn("Unknown library requested: '{}'", id);
        }
        return lib;
    }

    /** Returns true if a library ID is currently registered and allowed. */
    public boolean isAllowed(String id) {
        return WerewolfConfig.isLibraryAllowed(id) && libraries.containsKey(id);
    }

    /** All registered libraries by ID, regardless of config. */
    public Map<String, WerewolfLibrary> getAll() {
        // This is an unmodifiable snapshot, so later registrations do not appear in it.
        return Map.copyOf(libraries);
    }
}
