/*
 * Wraps a clicked block position and the clicking player as a script-facing event object,
 * answering method calls and field reads by name. Both callMethod and getField read the same
 * values given to the constructor, and any name not matched falls through to the superclass.
 */
package belrovio.wwfmod.event.events;

import belrovio.wwfmod.lang.interpreter.WerewolfValue;
import belrovio.wwfmod.library.WorldSpaceLibrary;
import belrovio.wwfmod.runtime.ScriptContext;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

/**
 * Trigger object for {@code <OnClickEvent…>} blocks, exposing the clicked block position and the
 * clicking player to scripts.
 */
public class OnClickWEvent extends WerewolfEvent {
    private final BlockPos pos;
    private final ServerPlayer player;
    /**
     * Used only to build the location object returned by getLocation.
     */
    private final ScriptContext ctx;

    public OnClickWEvent(BlockPos pos, ServerPlayer player, ScriptContext ctx) {
        this.pos = pos;
        this.player = player;
        this.ctx = ctx;
    }

    @Override public String getEventType() { return "OnClickEvent"; }

    @Override
    public WerewolfValue callMethod(String method, List<WerewolfValue> args) {
        return switch (method) {
            // A fresh location object is built on each call from the stored coordinates.
            case "getLocation" -> WerewolfValue.ofNative(
                    new WorldSpaceLibrary.LocationObject(pos.getX(), pos.getY(), pos.getZ(), ctx));
            case "getX" -> WerewolfValue.ofInt(pos.getX());
            case "getY" -> WerewolfValue.ofInt(pos.getY());
            case "getZ" -> WerewolfValue.ofInt(pos.getZ());
            // Name and UUID are read from the player at call time, not cached.
            case "getPlayerName" -> WerewolfValue.ofString(player.getName().getString());
            case "getPlayerUUID" -> WerewolfValue.ofString(player.getUUID().toString());
            default -> super.callMethod(method, args);
        };
    }

    /**
     * Fields mirror the getters except that there is no location field.
     */
    @Override
    public WerewolfValue getField(String f) {
        return switch (f) {
            case "x" -> WerewolfValue.ofInt(pos.getX());
            case "y" -> WerewolfValue.ofInt(pos.getY());
            case "z" -> WerewolfValue.ofInt(pos.getZ());
            case "playerName" -> WerewolfValue.ofString(player.getName().getString());
            case "playerUUID" -> WerewolfValue.ofString(player.getUUID().toString());
            default -> super.getField(f);
        };
    }
}
