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
 * Model station block: holds a 16×16 texture and a list of cuboids in its block entity.
 * Right-click opens the model editor on the client; the texture editor is reached from there.
 */
public class ModelStationBlock extends BaseEntityBlock {

    public ModelStationBlock() {
        super(BlockBehaviour.Properties.of()
                .mapColor(MapColor.COLOR_BLUE)
                .strength(2.0f, 3.0f)
                .sound(SoundType.METAL)
                .noOcclusion());
    }

    @Override
    public MapCodec<? extends BaseEntityBlock> codec() {
        // The station always uses its own properties, so the decoded ones are not needed.
        return simpleCodec(props -> new ModelStationBlock());
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ModelStationBlockEntity(pos, state);
    }

    /** Right-click: open the model editor for this station (client only). */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
            Player player, BlockHitResult hit) {
        if (level.isClientSide) {
            ClientScreenHelper.openModelEditorScreen(pos);
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.CONSUME;
    }
}
