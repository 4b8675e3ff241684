// Stand-in for the host (Minecraft): shared block-state properties.
package net.minecraft.world.level.block.state.properties;

public class BlockStateProperties {
    public static final BooleanProperty POWERED = BooleanProperty.create("powered");
}
