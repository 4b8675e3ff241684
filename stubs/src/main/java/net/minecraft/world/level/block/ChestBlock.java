// Stand-in for the host (Minecraft): a chest; right-click opens its menu.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class ChestBlock extends BaseEntityBlock {
    public ChestBlock(Properties properties) { super(properties); }

    @Override protected MapCodec<? extends BaseEntityBlock> codec() { return simpleCodec(ChestBlock::new); }

    @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new ChestBlockEntity(pos, state); }

    /** Single chests only here: the container is the chest's own block entity. */
    public static Container getContainer(ChestBlock block, BlockState state, Level level, BlockPos pos, boolean ignoreBlocked) {
        // ignoreBlocked is unused, so a chest opens even under a solid block or a sitting cat,
        // which Minecraft's blocked check refuses.
        return level.getBlockEntity(pos) instanceof ChestBlockEntity c ? c : null;
    }

    @Override protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (level.isClientSide) return InteractionResult.SUCCESS;
        Container c = getContainer(this, state, level, pos, false);
        if (c != null) player.openMenu(new ChestMenu(c));
        return InteractionResult.CONSUME;
    }
}
