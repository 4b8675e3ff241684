// Stand-in for the host (NeoForge).
package net.neoforged.neoforge.event.tick;

public class ServerTickEvent extends net.neoforged.bus.api.Event {
}
