// Stand-in for the host (Minecraft): the open chest screen's server side.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;

public class ChestMenu {
    private final Container container;

    public ChestMenu(Container container) { this.container = container; }

    public Container getContainer() { return container; }
}
