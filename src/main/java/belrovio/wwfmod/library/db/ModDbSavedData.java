/*
 * Holds one global key-value compound in the Overworld's data storage under wwf_mod_db. get
 * returns the stored instance and creates it through factory() on first use. load rebuilds it from
 * the saved "data" entry, and save writes the same compound back. Callers change getData() in
 * place, and SavedData only writes to disk once it has been marked dirty.
 */
package belrovio.wwfmod.library.db;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Saved data attached to the Overworld data storage.
 * Holds a single CompoundTag used as the global mod key-value store.
 */
public class ModDbSavedData extends SavedData {

    private static final String NAME = "wwf_mod_db";

    private CompoundTag data = new CompoundTag();

    // ── access ────────────────────────────────────────────────────────────
    public static ModDbSavedData get(MinecraftServer server) {
        return server.overworld().getDataStorage()
                .computeIfAbsent(factory(), NAME);
    }

    private static Factory<ModDbSavedData> factory() {
        return new Factory<>(ModDbSavedData::new, ModDbSavedData::load, null);
    }

    // ── NBT ───────────────────────────────────────────────────────────────
    private static ModDbSavedData load(CompoundTag tag, HolderLookup.Provider reg) {
        ModDbSavedData d = new ModDbSavedData();
        // A save with no "data" entry loads as an empty store.
        d.data = tag.contains("data") ? tag.getCompound("data") : new CompoundTag();
        return d;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider reg) {
        tag.put("data", data);
        return tag;
    }

    /**
     * Returns the live compound, so changes made through it are the ones save writes.
     */
    public CompoundTag getData() { return data; }
}
