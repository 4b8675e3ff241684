// Stand-in for the host (NeoForge).
package net.neoforged.neoforge.event.entity.player;

public class PlayerContainerEvent extends net.neoforged.bus.api.Event {
}
