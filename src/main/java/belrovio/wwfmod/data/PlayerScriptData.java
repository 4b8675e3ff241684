package belrovio.wwfmod.data;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Per-player SavedData.  Stored in the world folder as
 * {@code data/wwfmod_player_<uuid>.dat}.
 * <p>
 * Holds a cache of the player's most recent scripts (at most 20).
 */
public class PlayerScriptData extends SavedData {

    private static final String DATA_PREFIX = "wwfmod_player_";

    // Recent script cache (name → content)
    private final Map<String, String> recentScripts = new LinkedHashMap<>();

    public static final SavedData.Factory<PlayerScriptData> FACTORY = new SavedData.Factory<>(
            PlayerScriptData::new,
            PlayerScriptData::load,
            null);
    // ── Recent scripts ──────────────────────────────────────────────────────

    public void recordRecentScript(String name, String content) {
        // Re-putting an existing name updates its content but keeps its original position in the
        // LinkedHashMap. Eviction therefore follows first insertion, not latest use.
        recentScripts.put(name, content);
        // Keeps at most 20 entries. Recording a 21st distinct name evicts the earliest-inserted
        // one.
        if (recentScripts.size() > 20) {
            var iter = recentScripts.keySet().iterator();
            recentScripts.remove(iter.next());
        }
        setDirty();
    }

    public String getRecentContent(String name) {
        return recentScripts.getOrDefault(name, "");
    }

    public Map<String, String> getRecentScripts() {
        return Collections.unmodifiableMap(recentScripts);
    }

    // ── Load / Save ─────────────────────────────────────────────────────────

    public static PlayerScriptData load(CompoundTag tag, HolderLookup.Provider registries) {
        PlayerScriptData data = new PlayerScriptData();
        // A missing "scripts" tag reads as empty, so the data loads as an empty cache. The
        // 20-entry cap is not re-applied on load.
        CompoundTag scripts = tag.getCompound("scripts");
        // The saved order comes first, so eviction still takes the earliest-inserted script.
        for (Tag t : tag.getList("order", Tag.TAG_STRING)) data.recentScripts.put(t.getAsString(), scripts.getString(t.getAsString()));
        for (String key : scripts.getAllKeys()) {
            data.recentScripts.putIfAbsent(key, scripts.getString(key));
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        CompoundTag scripts = new CompoundTag();
        recentScripts.forEach(scripts::putString);
        tag.put("scripts", scripts);
        ListTag order = new ListTag();
        recentScripts.keySet().forEach(name -> order.add(StringTag.valueOf(name)));
        tag.put("order", order);
        return tag;
    }

    // ── Access ──────────────────────────────────────────────────────────────

    /**
     * Get (or create) the PlayerScriptData for the given player UUID,
     * stored in the world's data folder.
     */
    public static PlayerScriptData get(ServerLevel level, UUID playerUUID) {
        // One file per player, named from the prefix plus the UUID string. Existing data is
        // loaded, or new data is created.
        return level.getDataStorage().computeIfAbsent(FACTORY, DATA_PREFIX + playerUUID);
    }
}
