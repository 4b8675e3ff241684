// Stand-in for the host (NeoForge).
package net.neoforged.neoforge.event.entity.player;

public class PlayerEvent extends net.neoforged.bus.api.Event {
}
