/*
 * Binds one global named math, an anonymous wrapper that serves the constants PI and E as fields
 * and dispatches numeric functions by method name. Arguments are read by position, and most
 * functions convert them with asFloat and return floats, while floor, ceil, round, randomInt and
 * parseInt return ints.
 */
package belrovio.wwfmod.library;

import belrovio.wwfmod.lang.interpreter.Environment;
import belrovio.wwfmod.lang.interpreter.NativeObjectWrapper;
import belrovio.wwfmod.lang.interpreter.WerewolfRuntimeException;
import belrovio.wwfmod.lang.interpreter.WerewolfValue;
import belrovio.wwfmod.library.api.WerewolfLibrary;
import belrovio.wwfmod.runtime.ScriptContext;

import java.util.List;
import java.util.Random;

/**
 * werewolf:math -- mathematical operations for the Werewolf scripting language.
 */
public class MathLibrary implements WerewolfLibrary {

    @Override public String getId() { return "math"; }

    /**
     * Static, so every injected math object draws from one shared, unseeded sequence.
     */
    private static final Random RNG = new Random();

    @Override
    public void inject(String qualifiedName, Environment env, ScriptContext context) {
        NativeObjectWrapper mathObj = new NativeObjectWrapper() {
            @Override
            public WerewolfValue getField(String field) {
                return switch (field) {
                    case "PI"  -> WerewolfValue.ofFloat(Math.PI);
                    case "E"   -> WerewolfValue.ofFloat(Math.E);
                    // Any other field name falls back to the wrapper's default handling.
                    default    -> super.getField(field);
                };
            }

            @Override
            public WerewolfValue callMethod(String method, List<WerewolfValue> args) {
                return switch (method) {
                    // abs keeps the argument's kind: an int stays an int and a float stays a
                    // float.
                    case "abs"    -> args.get(0).isFloat()
                                     ? WerewolfValue.ofFloat(Math.abs(args.get(0).asFloat()))
                                     : WerewolfValue.ofInt(Math.abs(args.get(0).asInt()));
                    // floor and ceil round toward negative and positive infinity before the cast:
                    // floor(-1.5) is -2, ceil(-1.5) is -1.
                    case "floor"  -> WerewolfValue.ofInt((long) Math.floor(args.get(0).asFloat()));
                    case "ceil"   -> WerewolfValue.ofInt((long) Math.ceil(args.get(0).asFloat()));
                    // Math.round rounds halves up, so round(2.5) is 3 and round(-2.5) is -2.
                    case "round"  -> WerewolfValue.ofInt(Math.round(args.get(0).asFloat()));
                    case "sqrt"   -> WerewolfValue.ofFloat(Math.sqrt(args.get(0).asFloat()));
                    case "pow"    -> WerewolfValue.ofFloat(Math.pow(args.get(0).asFloat(), args.get(1).asFloat()));
                    case "sin"    -> WerewolfValue.ofFloat(Math.sin(args.get(0).asFloat()));
                    case "cos"    -> WerewolfValue.ofFloat(Math.cos(args.get(0).asFloat()));
                    case "tan"    -> WerewolfValue.ofFloat(Math.tan(args.get(0).asFloat()));
                    case "log"    -> WerewolfValue.ofFloat(Math.log(args.get(0).asFloat()));
                    case "log10"  -> WerewolfValue.ofFloat(Math.log10(args.get(0).asFloat()));
                    // The int path is taken only when neither argument is a float; min(2, 3.5)
                    // takes the float path and returns 2.0.
                    case "min"    -> (!args.get(0).isFloat() && !args.get(1).isFloat())
                                     ? WerewolfValue.ofInt(Math.min(args.get(0).asInt(), args.get(1).asInt()))
                                     : WerewolfValue.ofFloat(Math.min(args.get(0).asFloat(), args.get(1).asFloat()));
                    case "max"    -> (!args.get(0).isFloat() && !args.get(1).isFloat())
                                     ? WerewolfValue.ofInt(Math.max(args.get(0).asInt(), args.get(1).asInt()))
                                     : WerewolfValue.ofFloat(Math.max(args.get(0).asFloat(), args.get(1).asFloat()));
                    case "clamp"  -> {
                        double v = args.get(0).asFloat(), lo = args.get(1).asFloat(), hi = args.get(2).asFloat();
                        // When lo is above hi the result is lo: clamp(5, 10, 0) gives min(0, 5) =
                        // 0, then max(10, 0) = 10.
                        yield WerewolfValue.ofFloat(Math.max(lo, Math.min(hi, v)));
                    }
                    case "random"    -> WerewolfValue.ofFloat(RNG.nextDouble());
                    case "randomInt" -> {
                        int bound = (int) args.get(0).asInt();
                        // Random.nextInt returns 0 up to bound minus one, so randomInt(6) gives 0
                        // to 5, and it throws IllegalArgumentException for a bound of zero or
                        // less.
                        yield WerewolfValue.ofInt(RNG.nextInt(bound));
                    }
                    case "parseInt" -> {
                        // Whole numbers parse directly; otherwise the text is parsed as a double
                        // and truncated toward zero, so "3.9" gives 3, "-3.9" gives -3, and text
                        // that is no number gives 0.
                        String s = args.get(0).asString().trim();
                        try { yield WerewolfValue.ofInt(Long.parseLong(s)); }
                        catch (NumberFormatException e) {
                            try { yield WerewolfValue.ofInt((long) Double.parseDouble(s)); }
                            catch (NumberFormatException e2) { yield WerewolfValue.ofInt(0L); }
                        }
                    }
                    case "parseFloat" -> {
                        // Unparsable text yields 0.0 instead of a script error.
                        try { yield WerewolfValue.ofFloat(Double.parseDouble(args.get(0).asString().trim())); }
                        catch (NumberFormatException e) { yield WerewolfValue.ofFloat(0.0); }
                    }
                    default -> throw new WerewolfRuntimeException("math." + method + "() not found.");
                };
            }
        };
        env.define("math", WerewolfValue.ofNative(mathObj));
    }
}
