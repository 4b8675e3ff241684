// Stand-in for the host (Minecraft): a block's sounds (none here).
package net.minecraft.world.level.block;

public class SoundType {
    public static final SoundType METAL = new SoundType();
}
