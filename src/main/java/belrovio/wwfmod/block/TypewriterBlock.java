package belrovio.wwfmod.block;

import com.mojang.serialization.MapCodec;

import belrovio.wwfmod.client.ClientScreenHelper;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Typewriter block: holds a file system of .wwf scripts in its block entity.
 * Right-click opens the IDE on the client; the IDE talks to the server through packets.
 */
public class TypewriterBlock extends BaseEntityBlock {

    public TypewriterBlock() {
        super(BlockBehaviour.Properties.of()
                .mapColor(MapColor.COLOR_GRAY)
                .strength(2.0f, 3.0f)
                .sound(SoundType.METAL)
                .noOcclusion());
    }

    @Override
    public MapCodec<? extends BaseEntityBlock> codec() {
        // The typewriter always uses its own properties, so the decoded ones are not needed.
        return simpleCodec(props -> new TypewriterBlock());
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new TypewriterBlockEntity(pos, state);
    }

    /** Right-click: open the IDE for this typewriter (client only). */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
            Player player, BlockHitResult hit) {
        // The screen opens on the client; the server has nothing to do until the IDE sends packets.
        if (level.isClientSide) {
            ClientScreenHelper.openIDEScreen(pos);
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.CONSUME;
    }
}
