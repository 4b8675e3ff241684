/*
 * Tests the mod script library and the rules that decide whether a script gets it. The first test
 * turns on the wwf_allowModLib game rule and drives entity management, block placement, logging
 * and script stopping. The second toggles the config flag, both game rules and the acting player
 * to show when the mod variable exists. Both tests restore the game rules, config and changed
 * blocks in finally.
 */
package belrovio.wwfmod.library;

import belrovio.wwfmod.config.WerewolfConfig;
import host.Console;
import host.Host;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import org.junit.jupiter.api.Test;

import static belrovio.wwfmod.lang.ScriptRunner.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ModLibraryTest {

    @Test
    void scriptManagesAnEntityPlacesABlockAndStopsItsScripts() throws Exception {
        // Without this rule the mod variable is undefined, as the second test shows.
        Console.run("/gamerule wwf_allowModLib true");
        try {
            // A ManagedEntity keeps keyed values through set and get, and also free fields such as
            // mood. After teleport, getEntity by name reports the new x of 1503.0, and an unknown
            // name gives null. After remove, isAlive is false.
            assertEquals("""
                    rex minecraft:pig 1501.0 true 10 calm ManagedEntity[rex]
                    1503.0 true null
                    false""", run("""
                    ManagedEntity rex = mod.createEntity("rex", "minecraft:pig", 1501, 64, 2);
                    rex.set("aggression", 10);
                    rex.mood = "calm";
                    print(rex.getName(), rex.getType(), rex.getX(), rex.isAlive(), rex.get("aggression"), rex.mood, rex.toString());
                    rex.teleport(1503, 64, 2);
                    print(mod.getEntity("rex").getX(), mod.getAllEntities().size() > 0, mod.getEntity("nobody"));
                    mod.placeBlock("b", "minecraft:stone", 1504, 64, 0);
                    mod.log("placed");
                    rex.remove();
                    print(rex.isAlive());
                    """));
            assertEquals("minecraft:stone", BuiltInRegistries.BLOCK.getKey(Host.level().getBlockState(new BlockPos(1504, 64, 0)).getBlock()).toString());
            // A script that only declares a @listener stays running in the background instead of
            // completing. The following run of stopMyScript leaves no scripts listed.
            assertTrue(run("@listener fn onBreak(BlockBreakEvent e) { }").startsWith("[INFO] Script 'test.wwf' is running in the background."));
            run("mod.stopMyScript();");
            assertTrue(Console.run("/wwf scripts list").contains("(none)"));
            // An unknown entity type fails with the type id in the message.
            assertTrue(run("mod.createEntity(\"x\", \"minecraft:dragon\", 0, 64, 0);").startsWith("[RUNTIME ERROR] Unknown entity type: minecraft:dragon"));
        } finally {
            Console.run("/gamerule wwf_allowModLib false", "/setblock 1504 64 0 minecraft:air");
        }
    }

    @Test
    void givenOnlyWhenConfigAndBothGameRulesAllow() throws Exception {
        // The probe prints null once mod exists; otherwise it fails as an undefined variable.
        String probe = "print(mod.getEntity(\"nobody\"));";
        String undefined = "[RUNTIME ERROR] Undefined variable: 'mod'";
        try {
            // With the game rule still off, the variable is missing.
            assertTrue(run(probe).startsWith(undefined));
            Console.run("/gamerule wwf_allowModLib true");
            assertEquals("null", run(probe));
            // Turning the config flag off hides the library even while the game rule is on.
            WerewolfConfig.ENABLE_MOD_LIBRARY.set(false);
            assertTrue(run(probe).startsWith(undefined));
            WerewolfConfig.ENABLE_MOD_LIBRARY.set(true);
            // A newly joined second player acting as the runner is refused while wwf_opOnlyModLib
            // holds. They are accepted once the first player turns that rule off.
            Console.run("join Libby", "as Libby");
            assertTrue(run(probe).startsWith(undefined));
            Console.run("as Dev", "/gamerule wwf_opOnlyModLib false", "as Libby");
            assertEquals("null", run(probe));
            // Strict mode still keeps entity creation to ops.
            assertTrue(run("mod.createEntity(\"x\", \"minecraft:pig\", 1500, 64, 3);")
                    .startsWith("[RUNTIME ERROR] §c[Restricted] mod.createEntity() is OP-only in strict mode."));
        } finally {
            // Puts the config flag and both game rules back to the values the tests assume at the
            // start.
            WerewolfConfig.ENABLE_MOD_LIBRARY.set(true);
            Console.run("as Dev", "leave Libby", "/gamerule wwf_allowModLib false", "/gamerule wwf_opOnlyModLib true");
        }
    }
}
