/*
 * Wraps a broken block's position and state so scripts can read where it was and which block it
 * was. Each value is available both as a method and as a field, computed on every access from the
 * stored position and state. Method names it does not know go to WerewolfEvent, which throws;
 * unknown field names go to the superclass getField.
 */
package belrovio.wwfmod.event.events;

import belrovio.wwfmod.lang.interpreter.WerewolfValue;
import belrovio.wwfmod.library.WorldSpaceLibrary;
import belrovio.wwfmod.runtime.ScriptContext;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockState;

public class BlockBreakWEvent extends WerewolfEvent {
    private final BlockPos pos;
    private final BlockState state;
    /**
     * Held only to bind the LocationObject returned by getLocation to the breaking player's
     * context.
     */
    private final ScriptContext ctx;

    public BlockBreakWEvent(BlockPos pos, BlockState state, ScriptContext ctx) {
        this.pos = pos;
        this.state = state;
        this.ctx = ctx;
    }

    @Override
    public String getEventType() {
        return "BlockBreakEvent";
    }

    @Override
    public WerewolfValue callMethod(String method, List<WerewolfValue> args) {
        return switch (method) {
            // A block broken at (10, 64, -3) yields LocationObject(10, 64, -3, ctx).
            case "getLocation" ->
                WerewolfValue.ofNative(new WorldSpaceLibrary.LocationObject(
                        pos.getX(), pos.getY(), pos.getZ(), ctx));
            // The id is the block's registry key as a string, such as "minecraft:stone", looked up
            // fresh on each call.
            case "getBlockId" ->
                WerewolfValue
                        .ofString(BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
            default -> super.callMethod(method, args);
        };
    }

    @Override
    public WerewolfValue getField(String f) {
        return switch (f) {
            case "x" -> WerewolfValue.ofInt(pos.getX());
            case "y" -> WerewolfValue.ofInt(pos.getY());
            case "z" -> WerewolfValue.ofInt(pos.getZ());
            // Same string as getBlockId, offered as a field.
            case "blockId" ->
                WerewolfValue
                        .ofString(BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
            // Any other field name is resolved by the superclass.
            default -> super.getField(f);
        };
    }
}
