// Stand-in for the host (Minecraft): a registry of ids to entries.
package net.minecraft.core;

import java.util.*;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Registry<T> implements Iterable<T> {
    private final String name;
    private final ResourceLocation defaultKey;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();

    /** defaultKey: the entry an unknown id gives (air for blocks and items), or null. */
    public Registry(String name, String defaultKey) {
        this.name = name;
        this.defaultKey = defaultKey == null ? null : ResourceLocation.parse(defaultKey);
    }

    /**
     * Registration works at any time here, and only duplicate ids are rejected, unlike Minecraft's
     * registries, which throw once frozen and also on a value registered twice.
     */
    public <V extends T> V register(ResourceLocation id, V value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate " + name + " entry: " + id);
        Holder.Reference<T> ref = new Holder.Reference<>(new ResourceKey<>(id), value);
        byId.put(id, ref);
        byValue.put(value, ref);
        return value;
    }

    public ResourceLocation getKey(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref.key().location() : defaultKey;
    }

    public T get(ResourceLocation id) {
        Holder.Reference<T> ref = id == null ? null : byId.get(id);
        if (ref == null) ref = defaultKey == null ? null : byId.get(defaultKey);
        return ref == null ? null : ref.value();
    }

    public Optional<T> getOptional(ResourceLocation id) {
        return Optional.ofNullable(id == null ? null : byId.get(id)).map(Holder.Reference::value);
    }

    public Optional<Holder.Reference<T>> getHolder(ResourceLocation id) { return Optional.ofNullable(id == null ? null : byId.get(id)); }

    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref : () -> value;
    }

    public boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }

    public Set<ResourceLocation> keySet() { return Collections.unmodifiableSet(byId.keySet()); }

    /** Host helper: the registry entry's holder (Item.builtInRegistryHolder). */
    public Holder.Reference<T> holderOf(T value) { return byValue.get(value); }

    /**
     * This stub iterates in IdentityHashMap order, not in registration order as Minecraft's
     * registries do.
     */
    @Override public Iterator<T> iterator() { return byValue.keySet().iterator(); }

    @Override public String toString() { return "Registry[" + name + "]"; }
}
