/*
 * Runs the math library once from the typewriter IDE and otherwise through ScriptRunner.run. The
 * checks compare printed values for constants, rounding, trigonometry, logarithms, clamping,
 * random ranges and string parsing.
 */
package belrovio.wwfmod.library;

import host.Console;
import org.junit.jupiter.api.Test;

import static belrovio.wwfmod.lang.ScriptRunner.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MathLibraryTest {

    @Test
    void scriptRunFromTheIdeComputes() throws Exception {
        String out = Console.run("/setblock 1500 64 0 wwfmod:typewriter", "use 1500 64 0",
                "type print(math.PI, math.E, math.abs(-3), math.abs(-2.5));", "key enter",
                "type print(math.min(2, 5), math.max(2.5, 1), math.floor(2.7), math.ceil(2.1), math.round(2.5));", "key enter",
                "type print(math.sqrt(16), math.pow(2, 10), math.sin(0), math.cos(0), math.tan(0));", "key enter",
                "type print(math.log(math.E), math.log10(1000), math.clamp(15, 0, 10));",
                "key r ctrl", "screen", "key escape");
        // Integer arguments keep integer results, so abs(-3) prints 3, while abs(-2.5) stays the
        // float 2.5.
        assertTrue(out.contains(") 3.141592653589793 2.718281828459045 3 2.5\n"), out);
        // floor, ceil and round print integers, with round(2.5) giving 3; max(2.5, 1) keeps the
        // float.
        assertTrue(out.contains(") 2 2.5 2 3 3\n"), out);
        // sqrt, pow and the trig functions print floats here even for whole results, such as 4.0
        // and 1024.0.
        assertTrue(out.contains(") 4.0 1024.0 0.0 1.0 0.0\n"), out);
        // clamp(15, 0, 10) prints 10.0, a float even though all its arguments are ints.
        assertTrue(out.contains(") 1.0 3.0 10.0\n"), out);
    }

    @Test
    void randomRangesParseFallbacksAndUnknownMethod() {
        // Fifty draws check that random() lies in [0, 1) and randomInt(3) in 0 to 2. ok stays true
        // only if every draw fits.
        assertEquals("true", run("""
                bool ok = true;
                for (int i = 0; i < 50; i++) {
                    float f = math.random();
                    int n = math.randomInt(3);
                    ok = ok && f >= 0 && f < 1 && n >= 0 && n < 3;
                }
                print(ok);
                """));
        // parseInt trims spaces, truncates "3.9" to 3, and gives 0 for non-numeric text;
        // parseFloat gives 0.0 for such text.
        assertEquals("42 3 0 2.5 0.0", run("""
                print(math.parseInt(" 42 "), math.parseInt("3.9"), math.parseInt("x"), math.parseFloat("2.5"), math.parseFloat("x"));"""));
        assertTrue(run("math.cbrt(8);").startsWith("[RUNTIME ERROR] math.cbrt() not found."));
    }
}
