// Stand-in for the host (Minecraft): the id of a registry entry.
package net.minecraft.resources;

public record ResourceKey<T>(ResourceLocation location) {
    @Override public String toString() { return "ResourceKey[" + location + "]"; }
}
