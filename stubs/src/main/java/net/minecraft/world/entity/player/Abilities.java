// Stand-in for the host (Minecraft): what a player's game mode lets it do.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean instabuild;
}
