/*
 * Checks the script time library by running snippets with ScriptRunner.run and comparing what they
 * print. One test samples the tick counters, advances the server five ticks and samples again; the
 * other checks conversions, constants and the error from an unknown method.
 */
package belrovio.wwfmod.library;

import host.Console;
import org.junit.jupiter.api.Test;

import java.util.Arrays;

import static belrovio.wwfmod.lang.ScriptRunner.run;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TimeLibraryTest {

    /**
     * Returns {tick, gameTick, worldAge}, parsed from the single space-separated line the script
     * prints.
     */
    private static long[] clock() {
        return Arrays.stream(run("print(time.tick, time.getGameTick(), time.getWorldAge());").split(" "))
                .mapToLong(Long::parseLong).toArray();
    }

    @Test
    void gameTickAndWorldAgeAdvanceWithServerTicks() throws Exception {
        long[] before = clock();
        Console.run("tick 5");
        // Each counter must rise by exactly the five ticks run, so {100, 100, 100} must become
        // {105, 105, 105}.
        assertArrayEquals(Arrays.stream(before).map(t -> t + 5).toArray(), clock());
    }

    @Test
    void conversionsConstantsAndUnknownMethod() {
        // 30 ticks / 20 = 1.5 s; 1.99 s × 20 = 39.8 ticks, expected as 39, so the fraction is
        // dropped rather than rounded; second × 2 = 40 ticks gives 2.0.
        assertEquals("1.5 39 2.0 20 1200 72000", run(
                "print(time.ticksToSeconds(30), time.secondsToTicks(1.99), time.ticksToSeconds(time.second * 2), time.second, time.minute, time.hour);"));
        assertTrue(run("time.now();").startsWith("[RUNTIME ERROR] time.now() not found."));
    }
}
