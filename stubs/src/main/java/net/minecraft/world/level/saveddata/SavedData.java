// Stand-in for the host (Minecraft).
package net.minecraft.world.level.saveddata;

public class SavedData  {
}
