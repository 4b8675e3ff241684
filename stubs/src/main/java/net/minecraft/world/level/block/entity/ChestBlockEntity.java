// Stand-in for the host (Minecraft).
package net.minecraft.world.level.block.entity;

public class ChestBlockEntity extends BlockEntity implements net.minecraft.world.Container {
}
