// Stand-in for the host (Minecraft): a level's saved data by name; a saved world keeps each one's saved NBT.
package net.minecraft.world.level.storage;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> loaded = new LinkedHashMap<>();
    /** NBT of the data saved before a reload, read back through each one's own loader on first use. */
    private final Map<String, CompoundTag> saved;

    public DimensionDataStorage(Map<String, CompoundTag> saved) { this.saved = saved; }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        SavedData d = loaded.get(name);
        if (d == null) {
            CompoundTag tag = saved.get(name);
            d = tag != null ? factory.deserializer().apply(tag.getCompound("data"), HolderLookup.Provider.EMPTY) : factory.constructor().get();
            loaded.put(name, d);
        }
        return (T) d;
    }

    /** Each dirty data through its own save code; the rest keeps what was saved before. */
    public Map<String, CompoundTag> saveAll() {
        Map<String, CompoundTag> out = new LinkedHashMap<>(saved);
        loaded.forEach((name, d) -> {
            if (!d.isDirty()) return;
            CompoundTag t = new CompoundTag();
            t.put("data", d.save(new CompoundTag(), HolderLookup.Provider.EMPTY));
            out.put(name, t);
            d.setDirty(false);
        });
        return out;
    }
}
