/*
 * Same layout as the global store, but kept per dimension. get looks up wwf_world_db in the given
 * ServerLevel's own data storage, so each level holds its own compound. load restores the "data"
 * entry, or starts empty when it is missing, and save writes that compound back.
 */
package belrovio.wwfmod.library.db;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Saved data for the WorldDB — attached to each ServerLevel.
 */
public class WorldDbSavedData extends SavedData {

    private static final String NAME = "wwf_world_db";

    private CompoundTag data = new CompoundTag();

    // ── access ────────────────────────────────────────────────────────────
    public static WorldDbSavedData get(ServerLevel level) {
        return level.getDataStorage()
                .computeIfAbsent(factory(), NAME);
    }

    private static Factory<WorldDbSavedData> factory() {
        return new Factory<>(WorldDbSavedData::new, WorldDbSavedData::load, null);
    }

    // ── NBT ───────────────────────────────────────────────────────────────
    private static WorldDbSavedData load(CompoundTag tag, HolderLookup.Provider reg) {
        WorldDbSavedData d = new WorldDbSavedData();
        d.data = tag.contains("data") ? tag.getCompound("data") : new CompoundTag();
        return d;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider reg) {
        // Stores the live compound that getData hands out, so edits made in place are what gets
        // saved.
        tag.put("data", data);
        return tag;
    }

    public CompoundTag getData() { return data; }
}
