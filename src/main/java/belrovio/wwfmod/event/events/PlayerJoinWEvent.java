/*
 * Exposes the joining player's name and UUID to scripts. The name is read both as a method and as
 * a field; the UUID only through its method.
 */
package belrovio.wwfmod.event.events;

import belrovio.wwfmod.lang.interpreter.WerewolfValue;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;

public class PlayerJoinWEvent extends WerewolfEvent {
    private final ServerPlayer player;

    public PlayerJoinWEvent(ServerPlayer player) {
        this.player = player;
    }

    @Override
    public String getEventType() {
        return "PlayerJoinEvent";
    }

    @Override
    public WerewolfValue callMethod(String method, List<WerewolfValue> args) {
        return switch (method) {
            // The display component is turned to plain text with getString on each call.
            case "getPlayerName" -> WerewolfValue.ofString(player.getName().getString());
            // UUID is returned in its standard hyphenated string form.
            case "getPlayerUUID" -> WerewolfValue.ofString(player.getUUID().toString());
            default -> super.callMethod(method, args);
        };
    }

    @Override
    public WerewolfValue getField(String f) {
        return switch (f) {
            // playerName is the only field; there is no UUID field, so scripts must call
            // getPlayerUUID.
            case "playerName" -> WerewolfValue.ofString(player.getName().getString());
            default -> super.getField(f);
        };
    }
}
