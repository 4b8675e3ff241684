/*
 * Checks scripts that keep running after their run ends because they declare @listener functions:
 * which block, chest and join events reach them and with what values, how the IDE's Stop button
 * and the owner leaving end them, and how the instruction budget is counted per tick. Two tests
 * call ScriptManager directly: one calls a script function from outside, the other runs a computer
 * script whose redstone pulse is ended by ticks. Tests that leave listeners behind remove them
 * with /wwf scripts stopall in finally.
 */
package belrovio.wwfmod.event;

import static host.Console.run;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import belrovio.wwfmod.block.ComputerBlockEntity;
import belrovio.wwfmod.lang.interpreter.WerewolfFunction;
import belrovio.wwfmod.runtime.ScriptManager;
import host.Host;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/** Issue 8: background scripts hear events, end when stopped, get a budget per tick; scheduled tasks run when due. */
class BackgroundScriptsTest {

    /** Places a fresh typewriter at x (as Dev), opens its IDE and types the lines (Enter between them), then Ctrl+R. */
    private static String runInIde(int x, String... lines) throws Exception {
        Host.command(Host.player("Dev"), "/setblock " + x + " 64 0 wwfmod:typewriter");
        // Collected into a list so each line becomes a type action followed by Enter, keeping each
        // listener on its own line, then passed to run as varargs.
        List<String> actions = new ArrayList<>(List.of("use " + x + " 64 0"));
        for (String line : lines) actions.addAll(List.of("type " + line, "key enter"));
        actions.add("key r ctrl");
        return run(actions.toArray(String[]::new));
    }

    @Test
    void listenersHearBreakChestAndJoinWithTheirValues() throws Exception {
        try {
            // A stone to break and a chest to open, for the events below.
            run("/setblock 1322 64 0 stone", "/setblock 1324 64 0 chest");
            String out = runInIde(1320,
                    "@listener fn onBreak(BlockBreakEvent e) { print(\"broke \" + e.blockId + \" \" + e.getBlockId() + \" at \" + e.x + \",\" + e.y + \",\" + e.z); }",
                    "@listener fn onChest(ChestOpenEvent e) { print(\"chest \" + e.x + \" \" + e.getY() + \" \" + e.z + \" \" + e.getLocation().toString()); }",
                    "@listener fn onJoin(PlayerJoinEvent e) { print(\"join \" + e.playerName + \" \" + e.getPlayerName()); }");
            // Appended to the IDE output, so all the assertions search one string.
            out += run("break 1322 64 0", "use 1324 64 0", "join Bob", "screen", "key escape");
            assertTrue(out.contains("[INFO] Script 'untitled_1.wwf' is running in the background. ID: "), out);
            // The blockId field and getBlockId() give the same id.
            assertTrue(out.contains(") broke minecraft:stone minecraft:stone at 1322,64,0\n"), out);
            // getLocation() prints its coordinates as decimals, unlike the int fields.
            assertTrue(out.contains(") chest 1324 64 0 Location(1324.0, 64.0, 0.0)\n"), "the chest's position: " + out);
            assertTrue(out.contains(") join Bob Bob\n"), out);
        } finally {
            run("/wwf scripts stopall", "leave Bob");
        }
    }

    @Test
    void theIdesStopAndTheOwnerLeavingEndTheScript() throws Exception {
        try {
            run("/setblock 1332 64 0 stone", "/setblock 1333 64 0 stone");
            String out = runInIde(1330, "@listener fn onBreak(BlockBreakEvent e) { print(\"broke \" + e.x); }");
            // Stop, the IDE's button, stops all the player's scripts.
            out += run("break 1332 64 0", "click 168 208", "break 1333 64 0", "screen", "key escape");
            assertTrue(out.contains(") broke 1332\n"), out);
            assertTrue(out.contains(") [INFO] All scripts stopped.\n"), out);
            assertFalse(out.contains(") broke 1333\n"), out);

            run("join Alice", "as Alice");
            runInIde(1334, "@listener fn onJoin(PlayerJoinEvent e) { }");
            // Looked up by the owner's UUID: the one listener script that player started.
            assertEquals(1, ScriptManager.getInstance().getScriptsForPlayer(Host.player("Alice").getUUID()).size());
            // Escape closes the leaving player's IDE first; Bob's join is the event that follows
            // the leave.
            out = run("key escape", "leave Alice", "join Bob", "/wwf scripts list");
            assertTrue(out.contains("[chat Dev]   §7(none)"), "the stopped script is dropped at the next event: " + out);
        } finally {
            run("key escape", "as Dev", "/wwf scripts stopall", "leave Bob");
        }
    }

    @Test
    void eachBackgroundScriptGetsItsInstructionBudgetEveryTick() throws Exception {
        try {
            // One stone for each break below.
            run("/setblock 1340 64 0 stone", "/setblock 1341 64 0 stone", "/setblock 1342 64 0 stone", "/setblock 1343 64 0 stone");
            // About 6,000 of the 10,000 instructions a tick allows.
            String out = runInIde(1338,
                    "@listener fn onBreak(BlockBreakEvent e) { int n = 0; while (n < 3000) { n++; } print(\"ok \" + e.x); }");
            // Each event costs about 6,000 instructions. The breaks of 1340 and 1341 each follow a
            // tick and fit; 1342 comes in the same tick as 1341, so the two need about 12,000 of
            // 10,000 and the second fails; after the next tick 1343 fits again.
            out += run("tick", "break 1340 64 0", "tick", "break 1341 64 0", "break 1342 64 0", "tick", "break 1343 64 0",
                    "screen", "key escape");
            assertTrue(out.contains(") ok 1340\n"), out);
            assertTrue(out.contains(") ok 1341\n"), "a new tick, a new budget: " + out);
            assertTrue(out.contains(") [ERROR] Script exceeded maximum instruction count. Possible infinite loop.\n"),
                    "two events in one tick share it: " + out);
            assertFalse(out.contains(") ok 1342\n"), out);
            assertTrue(out.contains(") ok 1343\n"), "the script lives on: " + out);
        } finally {
            run("/wwf scripts stopall");
        }
    }

    @Test
    void aCalledFunctionGetsTheInstructionBudgetToo() throws Exception {
        // An empty run only starts the host.
        run();
        ScriptManager manager = ScriptManager.getInstance();
        List<String> printed = new ArrayList<>();
        // Only defines spin at the top level; nothing calls it during this run.
        var handle = manager.runScript("fn spin() { int n = 0; while (n < 20000) { n++; } print(\"done\"); }", "spin.wwf",
                Host.actingPlayer(), Host.level(), Map.of(), printed::add);
        // The function value is taken from the script's globals and unwrapped to the interpreter's
        // function object.
        var spin = (WerewolfFunction) handle.getInterpreter().getGlobalEnv().get("spin").asNative();
        // Cleared so only the output of the call below is checked.
        printed.clear();
        manager.callFunction(spin, Host.actingPlayer(), Host.level(), List.of(), printed::add);
        // 20,000 loop passes go over the budget in a call made from outside too, so the error is
        // the only line and "done" never prints.
        assertEquals(List.of("[ERROR] Script exceeded maximum instruction count. Possible infinite loop."), printed);
    }

    @Test
    void aRedstonePulseIsClearedOnTheTickItIsDue() throws Exception {
        run("/setblock 1350 64 0 wwfmod:computer");
        ComputerBlockEntity computer = (ComputerBlockEntity) Host.level().getBlockEntity(new BlockPos(1350, 64, 0));
        // The redstone library has to be unlocked on this computer before the script can use it.
        computer.unlockLibrary("redstone");
        List<String> printed = new ArrayList<>();
        ScriptManager.getInstance().runScriptOnComputer("redstone.pulse(\"north\", 3);", "pulse.wwf",
                Host.actingPlayer(), Host.level(), Map.of(), computer, printed::add);
        // The script ends at once; the pulse's end is left to a later tick.
        assertEquals(List.of("[INFO] Script 'pulse.wwf' completed."), printed);
        // Full strength, 15, is set on the north side right away.
        assertEquals(15, computer.getRedstoneOutput(Direction.NORTH));
        run("tick 2");
        // After 2 of the 3 ticks the output is still on.
        assertEquals(15, computer.getRedstoneOutput(Direction.NORTH));
        run("tick");
        // Turned off on the third tick, the one the pulse is due.
        assertEquals(0, computer.getRedstoneOutput(Direction.NORTH));
    }
}
