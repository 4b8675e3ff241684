/*
 * Binds a global world object that reads and changes the script context's level: its clock,
 * weather, difficulty, chat, spawn point and server commands. Every call and field read fetches
 * the level from the context afresh, then dispatches on the method or field name. Methods that
 * change the world or reach other players call AdminGuard.requireOp first, before any argument is
 * read. The read-only queries and sendMessage have no such check.
 */
package belrovio.wwfmod.library;

import belrovio.wwfmod.lang.interpreter.Environment;
import belrovio.wwfmod.lang.interpreter.NativeObjectWrapper;
import belrovio.wwfmod.lang.interpreter.WerewolfRuntimeException;
import belrovio.wwfmod.lang.interpreter.WerewolfValue;
import belrovio.wwfmod.library.api.WerewolfLibrary;
import belrovio.wwfmod.runtime.AdminGuard;
import belrovio.wwfmod.runtime.ScriptContext;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;

public class WorldLibrary implements WerewolfLibrary {

    @Override
    public String getId() {
        return "world";
    }

    @Override
    public void inject(String qualifiedName, Environment env, ScriptContext context) {
        env.define("world", WerewolfValue.ofNative(new WorldObject(context)));
    }

    /**
     * The native 'world' object lets scripts interact with the level —
     * time, weather, difficulty, etc. Privileged methods are guarded by AdminGuard.
     */
    public static class WorldObject extends NativeObjectWrapper {

        private final ScriptContext ctx;

        public WorldObject(ScriptContext ctx) {
            this.ctx = ctx;
        }

        @Override
        public WerewolfValue callMethod(String method, List<WerewolfValue> args) {
            ServerLevel level = ctx.getLevel();

            return switch (method) {
                // getDayTime is the day-cycle clock that setTime writes, unlike the game tick
                // counter that the time library reports.
                case "getTime" -> WerewolfValue.ofInt(level.getDayTime());
                case "setTime" -> {
                    AdminGuard.requireOp(ctx, "world", "setTime");
                    level.setDayTime(args.get(0).asInt());
                    yield WerewolfValue.NULL;
                }
                case "getDifficulty" -> WerewolfValue.ofString(
                        level.getDifficulty().getKey());
                case "isDay" -> WerewolfValue.ofBool(level.isDay());
                case "isNight" -> WerewolfValue.ofBool(level.isNight());
                case "isRaining" -> WerewolfValue.ofBool(level.isRaining());
                case "setWeather" -> {
                    AdminGuard.requireOp(ctx, "world", "setWeather");
                    // Lowercasing lets "Rain" or "THUNDER" match.
                    String weather = args.get(0).asString().toLowerCase();
                    level.getGameRules();
                    switch (weather) {
                        // The arguments are clear duration, weather duration, raining and
                        // thundering; 6000 ticks is five minutes at 20 ticks per second.
                        case "clear" -> level.setWeatherParameters(6000, 0, false, false);
                        case "rain" -> level.setWeatherParameters(0, 6000, true, false);
                        case "thunder" -> level.setWeatherParameters(0, 6000, true, true);
                        // An unknown name throws after the op check and before any weather change.
                        default -> throw new WerewolfRuntimeException("Unknown weather: " + weather);
                    }
                    yield WerewolfValue.NULL;
                }
                case "broadcast" -> {
                    AdminGuard.requireOp(ctx, "world", "broadcast");
                    String msg = args.get(0).asString();
                    // The false flag sends the text to chat rather than the action bar overlay,
                    // for every player on the server.
                    level.getServer().getPlayerList().broadcastSystemMessage(
                            Component.literal(msg), false);
                    yield WerewolfValue.NULL;
                }
                case "sendMessage" -> {
                    // No op check runs here: the text goes through the context's print, not the
                    // server-wide broadcast.
                    ctx.print(args.get(0).asString());
                    yield WerewolfValue.NULL;
                }
                // Counts only the players in this level, not the whole server.
                case "getPlayerCount" -> WerewolfValue.ofInt(level.players().size());
                // Gives the dimension id as namespace:path, such as minecraft:overworld.
                case "getName" -> WerewolfValue.ofString(level.dimension().location().toString());
                case "getSeed" -> {
                    yield WerewolfValue.ofInt(level.getSeed());
                }
                case "getSpawnX" -> WerewolfValue.ofInt(level.getSharedSpawnPos().getX());
                case "getSpawnY" -> WerewolfValue.ofInt(level.getSharedSpawnPos().getY());
                case "getSpawnZ" -> WerewolfValue.ofInt(level.getSharedSpawnPos().getZ());
                case "executeCommand" -> {
                    AdminGuard.requireOp(ctx, "world", "executeCommand");
                    String cmd = args.get(0).asString();
                    // The command runs with the server's own command source, not the player's, and
                    // its result is discarded.
                    level.getServer().getCommands().performPrefixedCommand(
                            level.getServer().createCommandSourceStack(), cmd);
                    yield WerewolfValue.NULL;
                }

                default -> throw new WerewolfRuntimeException("world." + method + "() not found.");
            };
        }

        @Override
        public WerewolfValue getField(String field) {
            ServerLevel level = ctx.getLevel();
            return switch (field) {
                case "time" -> WerewolfValue.ofInt(level.getDayTime());
                case "difficulty" -> WerewolfValue.ofString(level.getDifficulty().getKey());
                case "isRaining" -> WerewolfValue.ofBool(level.isRaining());
                case "playerCount" -> WerewolfValue.ofInt(level.players().size());
                default -> super.getField(field);
            };
        }
    }
}
