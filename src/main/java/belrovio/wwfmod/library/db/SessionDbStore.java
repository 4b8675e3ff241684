package belrovio.wwfmod.library.db;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

/**
 * Per-player in-memory CompoundTag store for SessionDB.
 * Key: player UUID.
 */
public class SessionDbStore {

    /**
     * Held only in memory, so all session data is lost when the server stops.
     */
    private static final SessionDbStore INSTANCE = new SessionDbStore();
    public static SessionDbStore get() { return INSTANCE; }

    // playerUUID -> CompoundTag (all session data for that player)
    private final Map<UUID, CompoundTag> sessions = new HashMap<>();

    /** Get (or create) a player's session CompoundTag. */
    public CompoundTag getForPlayer(UUID playerId) {
        // Creates an empty tag on first access, so callers never get null.
        return sessions.computeIfAbsent(playerId, k -> new CompoundTag());
    }

    /** Clear all session data for a player. */
    public void clearPlayer(UUID playerId) {
        // A later getForPlayer call starts over from an empty tag.
        sessions.remove(playerId);
    }
}
