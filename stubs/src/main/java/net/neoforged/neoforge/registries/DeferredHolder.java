// Stand-in for the host (NeoForge).
package net.neoforged.neoforge.registries;

public class DeferredHolder <R, T extends R> {
}
