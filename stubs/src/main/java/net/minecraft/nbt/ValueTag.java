// Stand-in for the host (Minecraft): a number or array NBT value (byte, int, long, float, double, arrays).
package net.minecraft.nbt;

import net.kyori.adventure.nbt.BinaryTag;
import net.kyori.adventure.nbt.NumberBinaryTag;

public final class ValueTag implements Tag {
    final BinaryTag value;

    ValueTag(BinaryTag value) { this.value = value; }

    public Number number() {
        if (value instanceof net.kyori.adventure.nbt.FloatBinaryTag f) return f.value();
        if (value instanceof net.kyori.adventure.nbt.DoubleBinaryTag d) return d.value();
        return value instanceof NumberBinaryTag n ? n.longValue() : 0;
    }

    @Override public byte getId() { return value.type().id(); }

    @Override public Tag copy() { return this; }

    /**
     * This stub gives a bare number, so a byte 5 reads "5", where Minecraft's getAsString keeps
     * the SNBT suffix ("5b"). Int tags read the same in both.
     */
    @Override public String getAsString() { return value instanceof NumberBinaryTag ? String.valueOf(number()) : toString(); }

    @Override public BinaryTag toBinary() { return value; }

    @Override public String toString() { return CompoundTag.snbt(this); }

    @Override public boolean equals(Object o) { return o instanceof ValueTag v && v.value.equals(value); }

    @Override public int hashCode() { return value.hashCode(); }
}
