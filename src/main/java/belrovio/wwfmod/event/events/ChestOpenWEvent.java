/*
 * Exposes an opened chest's position to scripts as a location object, as getX/getY/getZ methods
 * and as x/y/z fields. The position is the chest block's when the dispatcher could find one,
 * otherwise the player's. Unknown method names reach WerewolfEvent and throw; unknown fields go to
 * the superclass.
 */
package belrovio.wwfmod.event.events;

import belrovio.wwfmod.lang.interpreter.WerewolfValue;
import belrovio.wwfmod.library.WorldSpaceLibrary;
import belrovio.wwfmod.runtime.ScriptContext;

import java.util.List;

import net.minecraft.core.BlockPos;

public class ChestOpenWEvent extends WerewolfEvent {
    private final BlockPos pos;
    /**
     * Used only to bind the location built by getLocation to the opening player's context.
     */
    private final ScriptContext ctx;

    public ChestOpenWEvent(BlockPos pos, ScriptContext ctx) {
        this.pos = pos;
        this.ctx = ctx;
    }

    @Override
    public String getEventType() {
        return "ChestOpenEvent";
    }

    @Override
    public WerewolfValue callMethod(String method, List<WerewolfValue> args) {
        return switch (method) {
            // A chest at (5, 70, 12) gives LocationObject(5, 70, 12, ctx).
            case "getLocation" ->
                WerewolfValue.ofNative(new WorldSpaceLibrary.LocationObject(
                        pos.getX(), pos.getY(), pos.getZ(), ctx));
            // These three methods return the same ints as the x, y and z fields.
            case "getX" -> WerewolfValue.ofInt(pos.getX());
            case "getY" -> WerewolfValue.ofInt(pos.getY());
            case "getZ" -> WerewolfValue.ofInt(pos.getZ());
            default -> super.callMethod(method, args);
        };
    }

    @Override
    public WerewolfValue getField(String f) {
        return switch (f) {
            case "x" -> WerewolfValue.ofInt(pos.getX());
            case "y" -> WerewolfValue.ofInt(pos.getY());
            case "z" -> WerewolfValue.ofInt(pos.getZ());
            // Any other field name is resolved by the superclass.
            default -> super.getField(f);
        };
    }
}
