package belrovio.wwfmod.block;

import com.mojang.serialization.MapCodec;

import belrovio.wwfmod.network.NetworkManager;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Digital cable. Joins computers (and network monitors) into one network; the network search
 * recognises it by its class. Placing or removing one drops the cached peers of its level.
 */
public class CableBlock extends Block {

    public CableBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    @Override
    public MapCodec<? extends Block> codec() {
        return simpleCodec(CableBlock::new);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        NetworkManager.get().invalidateAt(pos, level);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        super.onRemove(state, level, pos, newState, movedByPiston);
        NetworkManager.get().invalidateAt(pos, level);
    }
}
