// Stand-in for the host (Minecraft): an NBT list.
package net.minecraft.nbt;

import java.util.ArrayList;

import net.kyori.adventure.nbt.BinaryTag;
import net.kyori.adventure.nbt.ListBinaryTag;

/**
 * This stub lets one list hold tags of mixed types, unlike Minecraft's ListTag of this API, which
 * throws when an added tag's type differs from the list's element type.
 */
public class ListTag extends ArrayList<Tag> implements Tag {
    public CompoundTag getCompound(int i) {
        return i >= 0 && i < size() && get(i) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public String getString(int i) {
        return i >= 0 && i < size() && get(i) instanceof StringTag s ? s.getAsString() : "";
    }

    /** The type of the elements, 0 when empty. */
    public int getElementType() { return isEmpty() ? 0 : get(0).getId(); }

    @Override public byte getId() { return TAG_LIST; }

    @Override public ListTag copy() {
        ListTag l = new ListTag();
        for (Tag t : this) l.add(t.copy());
        return l;
    }

    @Override public String getAsString() { return toString(); }

    @Override public BinaryTag toBinary() {
        ListBinaryTag.Builder<BinaryTag> b = ListBinaryTag.builder();
        for (Tag t : this) b.add(t.toBinary());
        return isEmpty() ? ListBinaryTag.empty() : b.build();
    }

    @Override public String toString() { return CompoundTag.snbt(this); }
}
