// Stand-in for the host (Minecraft): an NBT compound that keeps what is put, written as SNBT through adventure-nbt.
package net.minecraft.nbt;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.nbt.*;

public class CompoundTag implements Tag {
    /**
     * This stub keeps insertion order. Minecraft's compound is backed by a HashMap, so the order
     * of getAllKeys can differ between them.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    /**
     * This stub accepts a null value, unlike Minecraft, which throws IllegalArgumentException for
     * a null tag.
     */
    public Tag put(String key, Tag value) { return tags.put(key, value); }

    public void putString(String key, String v) { put(key, StringTag.valueOf(v)); }
    public void putInt(String key, int v) { put(key, new ValueTag(IntBinaryTag.intBinaryTag(v))); }
    public void putLong(String key, long v) { put(key, new ValueTag(LongBinaryTag.longBinaryTag(v))); }
    public void putFloat(String key, float v) { put(key, new ValueTag(FloatBinaryTag.floatBinaryTag(v))); }
    public void putDouble(String key, double v) { put(key, new ValueTag(DoubleBinaryTag.doubleBinaryTag(v))); }
    public void putByte(String key, byte v) { put(key, new ValueTag(ByteBinaryTag.byteBinaryTag(v))); }
    public void putBoolean(String key, boolean v) { putByte(key, (byte) (v ? 1 : 0)); }
    public void putIntArray(String key, int[] v) { put(key, new ValueTag(IntArrayBinaryTag.intArrayBinaryTag(v))); }
    public void putByteArray(String key, byte[] v) { put(key, new ValueTag(ByteArrayBinaryTag.byteArrayBinaryTag(v))); }
    public void putUUID(String key, UUID id) {
        long m = id.getMostSignificantBits(), l = id.getLeastSignificantBits();
        putIntArray(key, new int[] {(int) (m >> 32), (int) m, (int) (l >> 32), (int) l});
    }

    public Tag get(String key) { return tags.get(key); }

    public boolean contains(String key) { return tags.containsKey(key); }

    /** 99 means any number type. */
    public boolean contains(String key, int type) {
        Tag t = tags.get(key);
        if (t == null) return false;
        return t.getId() == type || type == 99 && t instanceof ValueTag v && v.value instanceof NumberBinaryTag;
    }

    private Number num(String key) { return tags.get(key) instanceof ValueTag v ? v.number() : 0; }

    public String getString(String key) { return tags.get(key) instanceof StringTag s ? s.getAsString() : ""; }
    public int getInt(String key) { return num(key).intValue(); }
    public long getLong(String key) { return num(key).longValue(); }
    public float getFloat(String key) { return num(key).floatValue(); }
    public double getDouble(String key) { return num(key).doubleValue(); }
    public byte getByte(String key) { return num(key).byteValue(); }
    public boolean getBoolean(String key) { return getByte(key) != 0; }
    public int[] getIntArray(String key) {
        return tags.get(key) instanceof ValueTag v && v.value instanceof IntArrayBinaryTag a ? a.value() : new int[0];
    }
    public byte[] getByteArray(String key) {
        return tags.get(key) instanceof ValueTag v && v.value instanceof ByteArrayBinaryTag a ? a.value() : new byte[0];
    }
    public boolean hasUUID(String key) { return getIntArray(key).length == 4; }
    public UUID getUUID(String key) {
        int[] a = getIntArray(key);
        if (a.length != 4) throw new IllegalArgumentException("Expected UUID-Array to be of length 4, but found " + a.length + ".");
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }

    public CompoundTag getCompound(String key) { return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }

    public ListTag getList(String key, int elementType) {
        if (tags.get(key) instanceof ListTag l && (l.isEmpty() || l.getElementType() == elementType)) return l;
        return new ListTag();
    }

    public void remove(String key) { tags.remove(key); }

    public Set<String> getAllKeys() { return tags.keySet(); }

    public int size() { return tags.size(); }

    public boolean isEmpty() { return tags.isEmpty(); }

    /** Copies every entry of the other compound into this one, merging nested compounds. */
    public CompoundTag merge(CompoundTag other) {
        for (String k : other.tags.keySet()) {
            Tag t = other.tags.get(k);
            if (t instanceof CompoundTag c && tags.get(k) instanceof CompoundTag mine) mine.merge(c);
            else put(k, t.copy());
        }
        return this;
    }

    @Override public byte getId() { return TAG_COMPOUND; }

    @Override public CompoundTag copy() {
        CompoundTag c = new CompoundTag();
        tags.forEach((k, v) -> c.put(k, v.copy()));
        return c;
    }

    @Override public String getAsString() { return toString(); }

    @Override public BinaryTag toBinary() {
        CompoundBinaryTag.Builder b = CompoundBinaryTag.builder();
        tags.forEach((k, v) -> b.put(k, v.toBinary()));
        return b.build();
    }

    @Override public String toString() {
        try {
            return TagStringIO.get().asString((CompoundBinaryTag) toBinary());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** SNBT text of any tag (adventure-nbt writes compounds, so the tag is wrapped and cut out). */
    static String snbt(Tag t) {
        CompoundTag c = new CompoundTag();
        c.put("v", t);
        String s = c.toString();
        return s.substring(3, s.length() - 1);
    }

    @Override public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }

    @Override public int hashCode() { return tags.hashCode(); }
}
