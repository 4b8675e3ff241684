// Stand-in for the host (Minecraft): a block's map colour.
package net.minecraft.world.level.material;

public class MapColor {
    public static final MapColor COLOR_GRAY = new MapColor(), COLOR_BLUE = new MapColor();
}
