// Stand-in for the host (Minecraft): one NBT value.
package net.minecraft.nbt;

import net.kyori.adventure.nbt.BinaryTag;

public interface Tag {
    int TAG_BYTE = 1, TAG_INT = 3, TAG_LONG = 4, TAG_FLOAT = 5, TAG_DOUBLE = 6, TAG_BYTE_ARRAY = 7,
        TAG_STRING = 8, TAG_LIST = 9, TAG_COMPOUND = 10, TAG_INT_ARRAY = 11;

    byte getId();

    Tag copy();

    String getAsString();

    /** Host helper: the adventure-nbt form, used for SNBT text. */
    BinaryTag toBinary();

    /** Host helper: back from the adventure-nbt form. */
    static Tag fromBinary(BinaryTag b) {
        if (b instanceof net.kyori.adventure.nbt.CompoundBinaryTag c) {
            CompoundTag tag = new CompoundTag();
            for (String k : c.keySet()) tag.put(k, fromBinary(c.get(k)));
            return tag;
        }
        if (b instanceof net.kyori.adventure.nbt.ListBinaryTag l) {
            ListTag list = new ListTag();
            for (BinaryTag e : l) list.add(fromBinary(e));
            return list;
        }
        if (b instanceof net.kyori.adventure.nbt.StringBinaryTag s) return StringTag.valueOf(s.value());
        return new ValueTag(b);
    }
}
