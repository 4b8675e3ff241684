// Stand-in for the host (NeoForge): a player opens a container menu.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;

public abstract class PlayerContainerEvent extends PlayerEvent {
    private final ChestMenu container;

    protected PlayerContainerEvent(Player player, ChestMenu container) { super(player); this.container = container; }

    /**
     * Typed ChestMenu here; NeoForge returns any AbstractContainerMenu.
     */
    public ChestMenu getContainer() { return container; }

    public static class Open extends PlayerContainerEvent {
        public Open(Player player, ChestMenu container) { super(player, container); }
    }
}
