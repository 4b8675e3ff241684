// Stand-in for the host (Minecraft): an item that places its block.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) { super(properties); this.block = block; }

    public Block getBlock() { return block; }

    /** A block's item is named as its block. */
    @Override public String getDescriptionId() {
        var id = net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(block);
        return "block." + id.getNamespace() + "." + id.getPath();
    }

    /** Places the block on the clicked face when that spot is air. */
    @Override public InteractionResult useOn(UseOnContext ctx) {
        Level level = ctx.getLevel();
        BlockPos at = ctx.getClickedPos().relative(ctx.getClickedFace());
        if (!level.getBlockState(at).isAir()) return InteractionResult.FAIL;
        if (!level.isClientSide) {
            level.setBlockAndUpdate(at, block.defaultBlockState());
            if (ctx.getPlayer() == null || !ctx.getPlayer().getAbilities().instabuild) ctx.getItemInHand().shrink(1);
        }
        return InteractionResult.SUCCESS;
    }
}
