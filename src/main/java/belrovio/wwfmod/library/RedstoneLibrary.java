/*
 * Exposes redstone sensing and output to scripts as a native namespace defined under the alias
 * given at injection. Every call first resolves the executing Computer block entity and its server
 * level, then dispatches on the method name, with side names mapped to directions by parseSide.
 * Reads query the world for the signal from the neighbouring block. Writes go through the
 * computer's setRedstoneOutput. A pulse hands its later clear to ScheduledTasks, keyed by game
 * time.
 */
package belrovio.wwfmod.library;

import belrovio.wwfmod.block.ComputerBlockEntity;
import belrovio.wwfmod.event.ScheduledTasks;
import belrovio.wwfmod.lang.interpreter.Environment;
import belrovio.wwfmod.lang.interpreter.NativeObjectWrapper;
import belrovio.wwfmod.lang.interpreter.WerewolfRuntimeException;
import belrovio.wwfmod.lang.interpreter.WerewolfValue;
import belrovio.wwfmod.library.api.WerewolfLibrary;
import belrovio.wwfmod.runtime.ScriptContext;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;

/**
 * {@code redstone} library — sense and emit redstone faces.
 */
public class RedstoneLibrary implements WerewolfLibrary {

    @Override
    public String getId() {
        return "redstone";
    }

    @Override
    public void inject(String alias, Environment env, ScriptContext ctx) {
        env.define(alias, WerewolfValue.ofNative(new RedstoneNamespace(ctx)));
    }

    // ----------------------------------------------------------------
    // Namespace
    // ----------------------------------------------------------------

    public static class RedstoneNamespace extends NativeObjectWrapper {

        /**
         * The namespace keeps the script context rather than a computer, so the executor is looked
         * up afresh on every call.
         */
        private final ScriptContext ctx;

        RedstoneNamespace(ScriptContext ctx) {
            this.ctx = ctx;
        }

        /**
         * Raises a script error instead of returning null, so callMethod can use the result
         * without checks; when the context has no executor, every method fails here.
         */
        private ComputerBlockEntity exec() {
            ComputerBlockEntity e = ctx.getExecutor();
            if (e == null) throw new WerewolfRuntimeException("redstone library only works on a Computer block.");
            return e;
        }

        /**
         * Matching ignores case through toLowerCase, so "North" and "N" both give NORTH; any other
         * name raises a script error that lists the full names.
         */
        private static Direction parseSide(String side) {
            return switch (side.toLowerCase()) {
                case "up", "top", "u"       -> Direction.UP;
                case "down", "bottom", "d"  -> Direction.DOWN;
                case "north", "n"           -> Direction.NORTH;
                case "south", "s"           -> Direction.SOUTH;
                case "east", "e"            -> Direction.EAST;
                case "west", "w"            -> Direction.WEST;
                default -> throw new WerewolfRuntimeException(
                    "Invalid side '" + side + "'. Use up, down, north, south, east, west.");
            };
        }

        @Override
        public WerewolfValue callMethod(String method, List<WerewolfValue> args) {
            ComputerBlockEntity comp = exec();
            // The cast assumes the executor sits in a server level; the null check that follows
            // covers a block entity that is not yet in any level.
            ServerLevel level = (ServerLevel) comp.getLevel();
            if (level == null) throw new WerewolfRuntimeException("redstone: no level loaded");
            BlockPos pos = comp.getBlockPos();

            return switch (method) {

                // getPower(side) -> int power
                case "getPower" -> {
                    Direction d = parseSide(args.get(0).asString());
                    BlockPos neighbor = pos.relative(d);
                    // Reads the power arriving from the block on side d, pairing the neighbour's
                    // position with the direction d; the value runs from 0 to 15.
                    int power = level.getSignal(neighbor, d);
                    yield WerewolfValue.ofInt(power);
                }

                // hasSignal(side) -> bool
                case "hasSignal" -> {
                    Direction d = parseSide(args.get(0).asString());
                    BlockPos neighbor = pos.relative(d);
                    int power = level.getSignal(neighbor, d);
                    // Any non-zero power counts, so even a level-1 signal gives true.
                    yield WerewolfValue.ofBool(power > 0);
                }

                // setOutput(side, strength)
                case "setOutput" -> {
                    Direction d = parseSide(args.get(0).asString());
                    // Clamped before the int cast, so 20 becomes 15 and -3 becomes 0, and a large
                    // script integer cannot wrap into a negative strength.
                    int strength = (int) Math.max(0, Math.min(15, args.get(1).asInt()));
                    comp.setRedstoneOutput(d, strength);
                    yield WerewolfValue.NULL;
                }

                // clearOutput(side)
                case "clearOutput" -> {
                    Direction d = parseSide(args.get(0).asString());
                    comp.setRedstoneOutput(d, 0);
                    yield WerewolfValue.NULL;
                }

                // clearAll()
                case "clearAll" -> {
                    // Writes 0 to all six faces, whether or not they were set.
                    for (Direction d : Direction.values()) comp.setRedstoneOutput(d, 0);
                    yield WerewolfValue.NULL;
                }

                // pulse(side, ticks) — set output for N ticks then clear
                case "pulse" -> {
                    Direction d = parseSide(args.get(0).asString());
                    long ticks = args.get(1).asInt();
                    // Pulses always emit full strength 15; with game time 1000 and ticks 20, the
                    // clear is scheduled for tick 1020, and the task writes 0 to that face of this
                    // computer even if a later setOutput has changed it.
                    comp.setRedstoneOutput(d, 15);
                    long expires = level.getGameTime() + ticks;
                    ScheduledTasks.schedule(level, expires, () -> comp.setRedstoneOutput(d, 0));
                    yield WerewolfValue.NULL;
                }

                // The executor and level checks above run before this, so without a Computer those
                // errors come first.
                default -> throw new WerewolfRuntimeException(
                    "redstone." + method + "() not found.");
            };
        }
    }
}
