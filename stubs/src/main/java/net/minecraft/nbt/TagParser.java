// Stand-in for the host (Minecraft): reads SNBT text into a compound through adventure-nbt.
package net.minecraft.nbt;

import java.io.IOException;

import net.kyori.adventure.nbt.TagStringIO;

public class TagParser {
    public static CompoundTag parseTag(String snbt) throws IOException {
        return (CompoundTag) Tag.fromBinary(TagStringIO.get().asCompound(snbt));
    }
}
