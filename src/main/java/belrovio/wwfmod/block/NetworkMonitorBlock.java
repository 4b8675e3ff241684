/*
 * A block whose placed instances each get a NetworkMonitorBlockEntity. On the server, an
 * empty-hand right-click toggles the clicking player's subscription on that entity. When the
 * player subscribes, the block also reports how many packets have been captured and shows the last
 * five entries.
 */
package belrovio.wwfmod.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

public class NetworkMonitorBlock extends Block implements EntityBlock {

    public NetworkMonitorBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    @Override
    public MapCodec<? extends Block> codec() {
        // The codec rebuilds the block from its properties alone, because the block has no other
        // state.
        return simpleCodec(NetworkMonitorBlock::new);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new NetworkMonitorBlockEntity(pos, state);
    }

    /** Right-click: toggle subscription; shows recent history when subscribing */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level,
                                               BlockPos pos, Player player, BlockHitResult hit) {
        // The client only reports success. The subscription toggle and all the messages happen on
        // the server.
        if (level.isClientSide) return InteractionResult.SUCCESS;
        if (!(level.getBlockEntity(pos) instanceof NetworkMonitorBlockEntity be)) {
            // Without a monitor entity at this position the click is passed on and nothing
            // changes.
            return InteractionResult.PASS;
        }
        boolean wasSubscribed = be.isSubscribed(player.getUUID());
        if (wasSubscribed) {
            be.unsubscribe(player.getUUID());
            player.sendSystemMessage(Component.literal("§7[Monitor] You have stopped listening to this network."));
        } else {
            be.subscribe(player.getUUID());
            int captured = be.getCapturedCount();
            // The plural follows the count: 1 gives "1 packet", while 0 or 2 give "0 packets" or
            // "2 packets".
            player.sendSystemMessage(Component.literal("§a[Monitor] Now listening. " + captured + " packet" + (captured != 1 ? "s" : "") +  " captured so far."));
            be.showHistory(player, 5);
        }
        // Both branches consume the interaction once the toggle has run.
        return InteractionResult.CONSUME;
    }
}
