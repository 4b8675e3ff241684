/*
 * Drives the /wwf command tree through the host console, as the op player and as a joined non-op
 * player, and checks the chat replies, the saved config file and what scripts can reach
 * afterwards. Scripts run either in a typewriter's IDE (typed, run with Ctrl+R, screen dumped) or
 * on a computer block through ScriptManager with a callback that collects printed lines. Every
 * test that changes the allowed-library list, a game rule, the script cap or the set of joined
 * players undoes it in a finally block, so a failed assertion still leaves the defaults in place.
 * Each test places its blocks at its own x.
 */
package belrovio.wwfmod.command;

import static host.Console.run;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import belrovio.wwfmod.block.ComputerBlockEntity;
import belrovio.wwfmod.config.WerewolfConfig;
import belrovio.wwfmod.runtime.ScriptManager;
import host.Host;
import net.minecraft.core.BlockPos;

/** Issue 7: the /wwf commands, the config file and the game-rule gates, as Dev and as the non-op Alice. */
class WerewolfCommandsTest {

    /**
     * The saved TOML file; assertions read it as plain text to see what a command actually wrote.
     */
    private static final Path CONFIG = Path.of("target", "test-run", "config", "wwfmod-common.toml");

    /** Places a fresh typewriter at x (as Dev), opens its IDE, types the script, runs it (Ctrl+R) and shows the screen. */
    private static String ide(int x, String script) throws Exception {
        // The block is placed as the op player, so this works even while a non-op is acting; the
        // console actions below then run as whichever player is acting.
        Host.command(Host.player("Dev"), "/setblock " + x + " 64 0 wwfmod:typewriter");
        // Escape closes the IDE after the dump, so the next console actions start with no screen
        // open.
        return run("use " + x + " 64 0", "type " + script, "key r ctrl", "screen", "key escape");
    }

    /** Runs the saved file of the typewriter at x again. */
    private static String rerun(int x) throws Exception {
        // Used after a config or rule change, so the output of one script can be compared before
        // and after.
        return run("use " + x + " 64 0", "key r ctrl", "screen", "key escape");
    }

    @Test
    void allowAndDenyWriteTheConfigAndGateIdeAndComputerRuns() throws Exception {
        run(); // starts the host, which loads the config
        // An immutable snapshot of the list, which the finally block writes back.
        List<? extends String> before = List.copyOf(WerewolfConfig.ALLOWED_LIBRARIES.get());
        try {
            // "bogus" is not a known library, so allow only answers with the list of valid ids.
            String out = run("/wwf library deny math", "/wwf library list", "/wwf library allow bogus");
            assertTrue(out.contains("[chat Dev] §cDenied library: §fmath"), out);
            assertTrue(out.contains("[chat Dev]   §c[DENIED] §fmath"), out);
            assertTrue(out.contains("[chat Dev] Unknown library: bogus. Valid: [world, worldspace,"), out);
            // The line holding the allowedLibraries key; orElseThrow fails the test if the key was
            // not written.
            String allowed = Files.readAllLines(CONFIG).stream().filter(l -> l.contains("allowedLibraries")).findFirst().orElseThrow();
            assertFalse(allowed.contains("\"math\""), allowed);
            assertTrue(allowed.contains("\"worldspace\""), allowed);

            // With math denied, the IDE run has no math global, so the script fails at its first
            // use of it.
            assertTrue(ide(1300, "print(math.abs(-2));").contains("[RUNTIME ERROR] Undefined variable: 'math'"));
            // math is free on every computer, so only the config keeps it out of a computer run.
            run("/setblock 1302 64 -2 wwfmod:computer");
            ComputerBlockEntity computer = (ComputerBlockEntity) Host.level().getBlockEntity(new BlockPos(1302, 64, -2));
            List<String> printed = new ArrayList<>();
            // The print callback collects each output line, so the error shows up as the first
            // entry.
            ScriptManager.getInstance().runScriptOnComputer("print(math.abs(-2));", "c.wwf",
                    Host.actingPlayer(), Host.level(), Map.of(), computer, printed::add);
            assertTrue(printed.get(0).contains("Undefined variable: 'math'"), printed.toString());

            assertTrue(run("/wwf library allow math").contains("[chat Dev] §aAllowed library: §fmath"));
            // The printed value follows a prefix that ends in ")", so ") 2" followed by a newline
            // matches only the script's own output.
            assertTrue(rerun(1300).contains(") 2\n"));
            printed.clear();
            ScriptManager.getInstance().runScriptOnComputer("print(math.abs(-2));", "c.wwf",
                    Host.actingPlayer(), Host.level(), Map.of(), computer, printed::add);
            // A computer run prints the bare value, with no prefix.
            assertEquals("2", printed.get(0));
            // worldspace is given once the config is loaded (its id is the config's name).
            assertTrue(ide(1304, "print(worldSpace == null);").contains(") false\n"));
        } finally {
            WerewolfConfig.ALLOWED_LIBRARIES.set(before);
            // set changes only the value in memory; save writes it back to CONFIG, so the file
            // matches again.
            WerewolfConfig.SPEC.save();
        }
    }

    @Test
    void opAndUnopSetTheOpOnlyRuleSoNonOpsLoseTheLibrary() throws Exception {
        try {
            // op on world turns its op-only rule on, chest has no such rule and only gets a note,
            // unop on worldspace turns its rule off, and then the non-op joins and acts.
            String out = run("/wwf library op world", "/wwf library op chest", "/wwf library unop bogus", "/wwf library unop worldspace", "join Alice", "as Alice");
            assertTrue(out.contains("[chat Dev] Gamerule wwf_opOnlyWorldLib set to true"), out);
            assertTrue(out.contains("[chat Dev] §eNote: op-only gamerule not available for 'chest'."), out);
            assertTrue(out.contains("[chat Dev] Unknown library: bogus"), out);
            // The rule is named as registered, also where the library id's case differs from it.
            assertTrue(out.contains("[chat Dev] Gamerule wwf_opOnlyWorldSpaceLib set to false"), out);
            // Typed and run by the non-op while wwf_opOnlyWorldLib is true, so world is withheld.
            assertTrue(ide(1306, "print(world == null);").contains("[RUNTIME ERROR] Undefined variable: 'world'"));
            run("as Dev");
            // The same saved script, rerun by the op player.
            assertTrue(rerun(1306).contains(") false\n"), "an op keeps the library");

            run("/wwf library unop world", "as Alice");
            // With the rule off again, the non-op's rerun sees world too.
            assertTrue(rerun(1306).contains(") false\n"));
        } finally {
            // Puts world's rule back to false and worldspace's back to true, undoing the op and
            // unop calls above.
            run("as Dev", "/gamerule wwf_opOnlyWorldLib false", "/gamerule wwf_opOnlyWorldSpaceLib true", "leave Alice");
        }
    }

    @Test
    void scriptsListStopAndStopAll() throws Exception {
        // A @listener function keeps the script running in the background after the run ends, so
        // it shows up in /wwf scripts list.
        String listener = "@listener fn onJoin(PlayerJoinEvent e) { print(e.playerName); }";
        try {
            run("join Alice", "as Alice");
            ide(1308, listener);
            run("as Dev");
            // The op reruns the same typewriter, so each owner has one script with the same file
            // name.
            rerun(1308);
            // "Nobody" is not a joined player, so that stop only reports it; stopping the non-op
            // ends one script and leaves the op's.
            String out = run("/wwf scripts list", "/wwf scripts stop Nobody", "/wwf scripts stop Alice");
            assertTrue(out.contains("| owner: " + Host.player("Alice").getUUID() + " | file: untitled_1.wwf"), out);
            assertTrue(out.contains("| owner: " + Host.player("Dev").getUUID() + " | file: untitled_1.wwf"), out);
            assertTrue(out.contains("[chat Dev] Player not found: Nobody"), out);
            assertTrue(out.contains("[chat Dev] §aStopped 1 script(s) for Alice."), out);

            // stopall ends the one script that is left, so the list that follows is empty.
            out = run("/wwf scripts stopall", "/wwf scripts list");
            assertTrue(out.contains("[chat Dev] §aStopped 1 background script(s)."), out);
            assertTrue(out.contains("[chat Dev]   §7(none)"), out);
            // Events no longer reach a stopped script.
            out = run("use 1308 64 0", "join Bob", "screen", "key escape");
            assertFalse(out.contains(") Bob\n"), out);
        } finally {
            run("as Dev", "/wwf scripts stopall", "leave Alice", "leave Bob");
        }
    }

    @Test
    void maxScriptsReadsSetsSavesAndCapsNewScripts() throws Exception {
        try {
            // Reads the default of 5, sets 1, then reads it back.
            String out = run("/wwf max_scripts", "/wwf max_scripts 1", "/wwf max_scripts");
            assertTrue(out.contains("[chat Dev] §e[wwf] Max background scripts: 5"), out);
            assertTrue(out.contains("[chat Dev] §a[wwf] Max background scripts set to 1"), out);
            assertTrue(out.contains("[chat Dev] §e[wwf] Max background scripts: 1"), out);
            assertTrue(Files.readString(CONFIG).contains("maxBackgroundScripts = 1"));

            // The first listener takes the only slot.
            assertTrue(ide(1310, "@listener fn onJoin(PlayerJoinEvent e) { }").contains("is running in the background"));
            // The earlier run is still counted, so the rerun is refused with the cap in the
            // message.
            assertTrue(rerun(1310).contains("[ERROR] You have reached the maximum number of running scripts (1)."));
        } finally {
            run("/wwf scripts stopall", "/wwf max_scripts 5");
        }
    }

    @Test
    void helpForOpsAndTheWholeTreeRefusedToNonOps() throws Exception {
        // The non-op gets the same reply as for a command that does not exist, both for help and
        // for stopall.
        String out = run("/wwf help", "join Alice", "as Alice", "/wwf help", "/wwf scripts stopall", "as Dev", "leave Alice");
        assertTrue(out.contains("[chat Dev] §6=== Werewolf Commands (op required) ==="), out);
        assertTrue(out.contains("[chat Dev] §e/wwf scripts stopall §7— Stop all background scripts"), out);
        assertTrue(out.contains("[chat Alice] Unknown or incomplete command: wwf help"), out);
        assertTrue(out.contains("[chat Alice] Unknown or incomplete command: wwf scripts stopall"), out);
    }

    @Test
    void gameRulesGateLibrariesAndStrictModeGuardsOpOnlyCalls() throws Exception {
        try {
            run("/gamerule wwf_allowChestLib false");
            // The allow rule applies to every player, op included.
            assertTrue(ide(1312, "print(chest == null);").contains("Undefined variable: 'chest'"), "an op loses it too");
            run("/gamerule wwf_allowChestLib true");
            assertTrue(rerun(1312).contains(") false\n"));

            run("join Alice", "as Alice");
            // With wwf_strictMode on, a non-op's setHealth call is refused before the print runs.
            assertTrue(ide(1314, "player.setHealth(5); print(player.getHealth());")
                    .contains("[Restricted] player.setHealth() is OP-only in strict mode."));
            run("as Dev", "/gamerule wwf_strictMode false", "as Alice");
            // With strict mode off, setHealth(5) goes through and getHealth returns 5.0.
            assertTrue(rerun(1314).contains(") 5.0\n"));
        } finally {
            run("as Dev", "/gamerule wwf_allowChestLib true", "/gamerule wwf_strictMode true", "leave Alice");
        }
    }
}
