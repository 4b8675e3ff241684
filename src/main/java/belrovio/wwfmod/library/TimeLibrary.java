/*
 * Gives scripts a global named time whose methods and fields read the current level's game clock
 * and convert between ticks and seconds at 20 ticks per second. inject builds one anonymous native
 * object over the script context and binds it. Each clock read goes back to context.getLevel() at
 * call time, so the values follow the running game rather than the moment of injection.
 */
package belrovio.wwfmod.library;

import belrovio.wwfmod.lang.interpreter.Environment;
import belrovio.wwfmod.lang.interpreter.NativeObjectWrapper;
import belrovio.wwfmod.lang.interpreter.WerewolfRuntimeException;
import belrovio.wwfmod.lang.interpreter.WerewolfValue;
import belrovio.wwfmod.library.api.WerewolfLibrary;
import belrovio.wwfmod.runtime.ScriptContext;

import java.util.List;

public class TimeLibrary implements WerewolfLibrary {

    @Override
    public String getId() {
        return "time";
    }

    @Override
    public void inject(String qualifiedName, Environment env, ScriptContext context) {
        NativeObjectWrapper timeObj = new NativeObjectWrapper() {
            @Override
            public WerewolfValue callMethod(String method, List<WerewolfValue> args) {
                return switch (method) {
                    case "getGameTick" -> WerewolfValue.ofInt(context.getLevel().getGameTime());
                    case "getWorldAge" -> WerewolfValue.ofInt(context.getLevel().getServer().getTickCount());
                    // Divides by 20 ticks per second in floating point: 50 ticks gives 2.5
                    // seconds.
                    case "ticksToSeconds" -> WerewolfValue.ofFloat(args.get(0).asFloat() / 20.0);
                    // The long cast truncates toward zero: 1.26 seconds is 25.2 ticks, stored as
                    // 25.
                    case "secondsToTicks" -> WerewolfValue.ofInt((long) (args.get(0).asFloat() * 20.0));
                    default -> throw new WerewolfRuntimeException("time." + method + "() not found.");
                };
            }

            @Override
            public WerewolfValue getField(String field) {
                return switch (field) {
                    case "tick" -> WerewolfValue.ofInt(context.getLevel().getGameTime());
                    // These field values are tick counts per unit: minute is 1200 and hour is
                    // 72000.
                    case "second" -> WerewolfValue.ofInt(20);
                    case "minute" -> WerewolfValue.ofInt(20 * 60);
                    case "hour" -> WerewolfValue.ofInt(20 * 3600);
                    default -> super.getField(field);
                };
            }
        };
        env.define("time", WerewolfValue.ofNative(timeObj));
    }
}
