package belrovio.wwfmod.data;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * World-level SavedData tracking which scripts belong to which player UUID.
 * <p>
 * Storage layout inside {@code saves/<world>/data/wwfmod_world_scripts.dat}:
 *
 * <pre>
 *  {
 *    "players": [
 *      { "uuid": "&lt;player-uuid&gt;", "scripts": ["spawner", "dash", "jump"] },
 *      ...
 *    ],
 *    "generic": { "&lt;key&gt;": { ... }, ... }
 *  }
 * </pre>
 */
public class WorldScriptData extends SavedData {

    private static final String DATA_NAME = "wwfmod_world_scripts";

    /** Player UUID → set of associated script names. */
    private final Map<String, Set<String>> playerScripts = new HashMap<>();

    // ── Factory ─────────────────────────────────────────────────────────────

    public static final SavedData.Factory<WorldScriptData> FACTORY = new SavedData.Factory<>(
            WorldScriptData::new,
            WorldScriptData::load,
            null);

    // ── Mutation helpers ────────────────────────────────────────────────────

    /** Register a script name for a player UUID in the world data. */
    public void recordScript(String playerUUID, String scriptId) {
        // The LinkedHashSet keeps insertion order and ignores duplicates. Recording an existing
        // name still marks the data dirty.
        playerScripts.computeIfAbsent(playerUUID, k -> new LinkedHashSet<>()).add(scriptId);
        setDirty();
    }

    /** Remove a script name from the world data. */
    public void removeScript(String playerUUID, String scriptId) {
        // An unknown UUID changes nothing and does not mark dirty. Removing the last script leaves
        // an empty set, which is still saved.
        Set<String> set = playerScripts.get(playerUUID);
        if (set != null) {
            set.remove(scriptId);
            setDirty();
        }
    }

    /** Read-only view of scripts associated with a player UUID. */
    public Set<String> getScriptsForPlayer(String playerUUID) {
        // An unknown UUID gives an empty view. For a known UUID, the view reflects later changes
        // to that player's set.
        return Collections.unmodifiableSet(playerScripts.getOrDefault(playerUUID, Set.of()));
    }

    /** Purge all script data for a specific player UUID. */
    public void clearPlayer(String playerUUID) {
        // Marks dirty even when the UUID was absent.
        playerScripts.remove(playerUUID);
        setDirty();
    }

    // ── NBT serialization ────────────────────────────────────────────────────

    public static WorldScriptData load(CompoundTag tag, HolderLookup.Provider registries) {
        WorldScriptData data = new WorldScriptData();
        // The typed getList returns an empty list when the key is missing or holds another element
        // type. If a UUID appears twice, the later entry replaces the earlier one.
        var players = tag.getList("players", Tag.TAG_COMPOUND);
        for (int i = 0; i < players.size(); i++) {
            CompoundTag pt = players.getCompound(i);
            String uuid = pt.getString("uuid");
            var scripts = pt.getList("scripts", Tag.TAG_STRING);
            Set<String> set = new LinkedHashSet<>();
            for (Tag t: scripts) set.add(t.getAsString());
            data.playerScripts.put(uuid, set);
        }
        data.genericData.merge(tag.getCompound("generic"));
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        var players = new ListTag();
        // Player order in the saved list follows HashMap iteration, not insertion order.
        for (var entry: playerScripts.entrySet()) {
            CompoundTag pt = new CompoundTag();
            pt.putString("uuid", entry.getKey());
            var scripts = new ListTag();
            for (String s : entry.getValue()) scripts.add(StringTag.valueOf(s));
            pt.put("scripts", scripts);
            players.add(pt);
        }
        tag.put("players", players);
        tag.put("generic", genericData);
        return tag;
    }

    // ── Access ───────────────────────────────────────────────────────────────

    public static WorldScriptData get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(FACTORY, DATA_NAME);
    }

    private final CompoundTag genericData = new CompoundTag();

    public CompoundTag getGenericData(String key) {
        // A missing key gives a fresh tag that is not stored, so edits to it are kept only if it
        // is passed to setGenericData.
        return genericData.contains(key) ? genericData.getCompound(key) : new CompoundTag();
    }

    public void setGenericData(String key, CompoundTag data) {
        genericData.put(key, data);
        setDirty();
    }
}
