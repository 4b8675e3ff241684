// Stand-in for the host (NeoForge): entries registered when their registry's RegisterEvent fires.
package net.neoforged.neoforge.registries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;

public class DeferredRegister<T> {
    private final Registry<T> registry;
    private final String namespace;
    private final List<Runnable> entries = new ArrayList<>();
    private boolean attached;

    private DeferredRegister(Registry<T> registry, String namespace) { this.registry = registry; this.namespace = namespace; }

    public static <T> DeferredRegister<T> create(Registry<T> registry, String namespace) { return new DeferredRegister<>(registry, namespace); }

    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> factory) {
        DeferredHolder<T, I> holder = new DeferredHolder<>(ResourceLocation.fromNamespaceAndPath(namespace, name));
        // Duplicate names and calls after the RegisterEvent are not checked here; NeoForge throws
        // for both.
        entries.add(() -> holder.bind(registry.register(holder.getId(), factory.get())));
        return holder;
    }

    /** Attaches to the mod bus; the entries are registered when this registry's RegisterEvent fires. */
    public void register(IEventBus modBus) {
        if (attached) throw new IllegalStateException("Cannot register DeferredRegister to more than one event bus.");
        attached = true;
        modBus.addListener(RegisterEvent.class, e -> {
            if (e.getRegistry() == registry) entries.forEach(Runnable::run);
        });
    }
}
