/*
 * Drives the world, worldSpace, chest, entity, player, players, inventory and container script
 * libraries through ScriptManager.runScript with a real player. It asserts on the whole text
 * captured from System.out, where script prints and server chat are interleaved. Each test uses
 * its own x range (1400–1490) so placed blocks and mobs do not meet. Afterwards each test puts
 * back what it changed: day time, blocks, player data, inventory, gamerules and joined players. A
 * script that stops on an error prints a "[RUNTIME ERROR]" line and no completion line, so those
 * cases are checked with startsWith.
 */
package belrovio.wwfmod.library;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import belrovio.wwfmod.block.ComputerBlock;
import belrovio.wwfmod.runtime.ScriptManager;
import host.Console;
import host.Host;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/** Issue 9: the world, worldspace, chest, entity, player, players and inventory libraries, run as RunScriptPacket runs them. */
class WorldLibrariesTest {

    /** What the script printed and what the server printed (chat) meanwhile. */
    private static String run(ServerPlayer player, String source) throws Exception {
        // Called before every script, and dev() calls it as well, so it runs several times in one
        // test.
        Host.start(Path.of("target", "test-run"));
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream capture = new PrintStream(printed, true);
        // Script output goes to capture::println and chat goes to System.out, so both land in one
        // stream in the order they happened.
        System.setOut(capture);
        try {
            // The script has finished when this returns, because the assertions read the captured
            // text straight away.
            ScriptManager.getInstance().runScript(source, "lib9.wwf", player, Host.level(), Map.of(), capture::println);
        } finally {
            // Restored in finally so a failing script does not leave System.out redirected for the
            // remaining tests.
            System.setOut(out);
        }
        // Echoes the captured text to the real console so it can still be seen in the test log.
        out.print(printed);
        return printed.toString();
    }

    private static ServerPlayer dev() throws Exception {
        Host.start(Path.of("target", "test-run"));
        return Host.player("Dev");
    }

    /**
     * The last line of every run that ends without a runtime error.
     */
    private static final String DONE = "[INFO] Script 'lib9.wwf' completed.\n";

    @Test
    void worldReadsAndChangesTimeWeatherAndRunsCommands() throws Exception {
        ServerPlayer dev = dev();
        // The day time before the test, put back at the end, because the script moves it to 13000
        // and then to 1000.
        long time = Host.level().getDayTime();
        // Properties can be read as a field or as a getter (world.isRaining and
        // world.isRaining()). Broadcast chat comes from Dev, the running player. The gamerule is
        // set true and then false, so it ends where it started.
        assertEquals("""
                13000 true true normal true minecraft:overworld 0 64 2
                [chat Dev] hello all
                [chat Server] Gamerule wwf_allowModLib is now set to: true
                [chat Server] Gamerule wwf_allowModLib is now set to: false
                1000 true false
                """ + DONE, run(dev, """
                world.setTime(13000);
                world.setWeather("Rain");
                print(world.getTime(), world.isNight(), world.isRaining, world.difficulty, world.getPlayerCount() == world.playerCount,
                      world.getName(), world.getSpawnX(), world.getSpawnY(), world.getSpawnZ());
                world.broadcast("hello all");
                world.executeCommand("gamerule wwf_allowModLib true");
                world.executeCommand("gamerule wwf_allowModLib false");
                world.setWeather("clear");
                world.setTime(1000);
                print(world.time, world.isDay(), world.isRaining());
                """));
        // Restores the day time saved above.
        Host.level().setDayTime(time);
    }

    @Test
    void worldSpaceSetsFillsAndReadsBlocksByCoordinatesOrLocation() throws Exception {
        // "stone" without a namespace resolves to minecraft:stone. l.add returns a new Location:
        // setting m.y to 65 leaves l at y 64. Both distances are 3-4-5 triangles (the second runs
        // from (1402.5, 64, 0) to (1402.5, 68, 3)). fill takes its corners in either order:
        // (1405,65,1)-(1404,64,0) covers (1404.5, 65, 1) but not z = 2.
        assertEquals("""
                minecraft:stone minecraft:dirt true true false
                5.0 5.0 Location(1402.5, 64.0, 0.0) Location(1403.5, 65.0, 0.0) 3.0
                minecraft:stone minecraft:stone minecraft:air
                """ + DONE, run(dev(), """
                worldSpace.setBlock(1401, 64, 0, "stone");
                Location l = Location.new(1402.5, 64, 0);
                worldSpace.setBlock(l, "minecraft:dirt");
                print(worldSpace.getBlock(1401, 64, 0), l.getBlock(), worldSpace.isAir(1403, 64, 0), worldSpace.isSolid(l), worldSpace.isAir(l));
                Location m = l.add(1, 0, 0);
                m.y = 65;
                print(worldSpace.distance(0, 0, 0, 3, 4, 0), l.distanceTo(Location.create(1402.5, 68, 3)), l.toString(), m.toString(),
                      worldSpace.newLocation(1, 2, 3).z);
                worldSpace.fill(1405, 65, 1, 1404, 64, 0, "stone");
                print(worldSpace.getBlock(1404, 64, 0), worldSpace.getBlock(m.add(1, 0, 1)), worldSpace.getBlock(1404, 64, 1 + 1));
                worldSpace.fill(1401, 64, 0, 1405, 65, 1, "air");
                worldSpace.setBlock(1406, 64, 0, "wwfmod:computer");
                worldSpace.setComputerSignal(1406, 64, 0, 20);
                """));
        BlockPos computer = new BlockPos(1406, 64, 0);
        // The script asked for signal 20, and the block state holds 15.
        assertEquals(15, Host.level().getBlockState(computer).getValue(ComputerBlock.SIGNAL));
        // A corner of the box that the second fill cleared with air.
        assertTrue(Host.level().isEmptyBlock(new BlockPos(1405, 65, 1)));
        // Removes the computer so later tests do not see it.
        Host.level().removeBlock(computer, false);
    }

    @Test
    void worldSpaceTakesTheBlockContainingANegativeFractionalPosition() throws Exception {
        // Location(-1400.5, 64, -0.5) selects block (-1401, 64, -1), so coordinates are floored,
        // not truncated toward zero; (-1400, 64, 0) stays air. Fractional x, y, z arguments to
        // isSolid pick the same block.
        assertEquals("minecraft:stone minecraft:air minecraft:stone true\n" + DONE, run(dev(), """
                Location l = Location.new(-1400.5, 64, -0.5);
                worldSpace.setBlock(l, "stone");
                print(worldSpace.getBlock(-1401, 64, -1), worldSpace.getBlock(-1400, 64, 0), l.getBlock(), worldSpace.isSolid(-1400.5, 64, -0.5));
                worldSpace.setBlock(l, "air");
                """));
    }

    @Test
    void chestReadsAndClearsAPlacedChest() throws Exception {
        // Five diamonds go in slot 0 and one paper in slot 2, leaving slot 1 empty.
        Console.run("/setblock 1410 64 0 chest", "/item replace block 1410 64 0 container.0 with diamond 5",
                "/item replace block 1410 64 0 container.2 with paper");
        // An empty slot reads as "air" with count 0. clearSlot(0) leaves the paper, so isEmpty
        // stays false until clear() runs.
        assertEquals("""
                true false 27 false minecraft:diamond 5 air 0
                air false minecraft:paper
                air true
                """ + DONE, run(dev(), """
                var c = chest.getAt(1410, 64, 0);
                print(chest.isChest(1410, 64, 0), chest.isChest(1411, 64, 0), c.getSize(), c.isEmpty(), c.getItemAt(0), c.getCountAt(0), c.getItemAt(1), c.getCountAt(1));
                c.clearSlot(0);
                print(c.getItemAt(0), c.isEmpty(), c.getItemAt(2));
                c.clear();
                print(c.getItemAt(2), c.isEmpty());
                worldSpace.setBlock(1410, 64, 0, "air");
                """));
    }

    @Test
    void entitySpawnsFindsMovesAndRemovesMobs() throws Exception {
        // Both mobs are within 2 of (1421, 64, 0), so near is 2. After the teleport only the
        // zombie is left there. The pig still reads x 1430.0 (1430.0 - 1429.5 = 0.5), so the
        // velocity has not moved it within this run. The zombie keeps the exact z 0.0 of its
        // Location. After remove() the pig reports not alive and neither mob is within 6 of 1425.
        assertEquals("""
                minecraft:pig Pig true true Entity[Pig] 1420.5 64.0 0.0 minecraft:zombie
                2 1430.0 4.0 1 0.5
                false 0
                """ + DONE, run(dev(), """
                var p = entity.spawn("pig", 1420.5, 64, 0.5);
                var z = entity.spawnAt("minecraft:zombie", Location.new(1422, 64, 0));
                print(p.getType(), p.name, p.isMob(), p.isAlive(), p.toString(), p.getX(), p.y, z.getZ(), z.getType());
                int near = entity.getNearby(1421, 64, 0, 2).size();
                p.teleport(1430, 64, 0);
                p.setVelocity(0.5, 0, 0);
                p.setHealth(4);
                print(near, p.x, p.getHealth(), entity.getNearby(1421, 64, 0, 2).size(), entity.getNearby(1430, 64, 0, 1).get(0).getX() - 1429.5);
                p.remove();
                z.remove();
                print(p.isAlive(), entity.getNearby(1425, 64, 0, 6).size());
                """));
    }

    @Test
    void playerActsOnTheRunningPlayer() throws Exception {
        ServerPlayer dev = dev();
        // Three diamonds in the selected slot give the getItemInHand and inventory count lines
        // something to show.
        dev.getInventory().setItem(dev.getInventory().selected, new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse("diamond")), 3));
        // db and meta are separate stores: the same key "score" keeps 5 in one and "x" in the
        // other. kill() posts a death message, and health then reads 20.0.
        String out = run(dev, """
                player.teleport(1460.5, 64, 0.5);
                print(player.getName(), player.name, player.isOp(), player.isCreative(), player.isSurvival(), player.getUUID() == player.getUUID());
                print(player.getX(), player.y, player.getZ(), player.getHealth(), player.getMaxHealth(), player.getFoodLevel(), player.getItemInHand());
                player.sendMessage("hi me");
                player.db.set("score", 5);
                player.meta.set("score", "x");
                print(player.db.get("score"), player.meta.get("score"), player.inventory.get(player.inventory.size() - 36).getCount());
                player.setHealth(7);
                player.teleportToLocation(player.getLocation().add(1, 0, 0));
                player.addEffect("speed", 200, 1);
                player.addEffect("minecraft:regeneration", 100);
                print(player.health, player.x, player.getLocation().toString());
                player.kill();
                print(player.health);
                """);
        assertEquals("""
                Dev Dev true false true true
                1460.5 64.0 0.5 20.0 20.0 20 minecraft:diamond
                [chat Dev] hi me
                5 x 3
                7.0 1461.5 Location(1461.5, 64.0, 0.5)
                [chat Dev] Dev died
                20.0
                """ + DONE, out);
        // True only if the script's addEffect calls left effects on the player; the call also
        // clears them.
        assertTrue(dev.removeAllEffects());
        // player.db is written to the player's persistent data under wwf_player_db, with the
        // number stored as an int.
        assertEquals(5, dev.getPersistentData().getCompound("wwf_player_db").getInt("score"));
        // Both stores are removed so the next run does not start with this test's values.
        dev.getPersistentData().remove("wwf_player_db");
        dev.getPersistentData().remove("wwf_player_meta");
        // Empties the slot filled before the script.
        dev.getInventory().setItem(dev.getInventory().selected, ItemStack.EMPTY);
    }

    @Test
    void playersFindsAndActsOnTheOtherPlayers() throws Exception {
        // A second player, so the players library has someone other than the running player to
        // find.
        ServerPlayer wolf = Host.join("Wolf9");
        try {
            // byName ignores case ("wolf9" finds Wolf9) and returns null for the running player
            // Dev. Wolf stands 3 east and 4 south of Dev, exactly 5.0 away, so within(5) counts it
            // and within(4.9) does not. Health 20 - 5 + 2 = 17.0. addEffect, setGameMode and
            // giveItem return false for unknown names instead of stopping the script.
            String out = run(dev(), """
                    player.teleport(1470.5, 64, 0.5);
                    var b = players.byName("wolf9");
                    print(players.count() == players.all().size(), players.online().size() == players.count(), b.getName(), b.name,
                          players.byUUID(b.uuid).getName(), players.byName("Dev"), players.byUUID("zzz"), b.isOp, b.dimension, b.isOnline());
                    b.teleport(1473.5, 64, 4.5);
                    print(players.within(5).size(), players.within(4.9).size(), b.distanceFrom(), b.getX());
                    b.sendMessage("psst");
                    b.sendActionBar("bar");
                    b.damage(5);
                    b.heal(2);
                    b.setFoodLevel(10);
                    b.addExperience(5);
                    b.addLevel(2);
                    print(b.getHealth(), b.food, b.getExperience(), b.level);
                    print(b.addEffect("speed", 100, 1), b.addEffect("nope"));
                    b.removeAllEffects();
                    print(b.setGameMode("creative"), b.isCreative, b.setGameMode("flying"), b.setGameMode("survival"), b.isSurvival());
                    print(b.giveItem("diamond", 2), b.giveItem("minecraft:nope"), players.broadcast("to all") >= 1);
                    """);
            assertEquals("""
                    true true Wolf9 Wolf9 Wolf9 null null false minecraft:overworld true
                    1 0 5.0 1473.5
                    [chat Wolf9] psst
                    [chat Wolf9] bar
                    17.0 10 5 2
                    true false
                    true true false true true
                    [chat Wolf9] to all
                    true false true
                    """ + DONE, out);
            // The script already removed Wolf9's effects, so there is nothing left to remove.
            assertFalse(wolf.removeAllEffects());
            // giveItem put the two diamonds in Wolf9's first slot.
            assertEquals("2 minecraft:diamond", wolf.getInventory().getItem(0).toString());
        } finally {
            // Wolf9 leaves even if an assertion fails, so other tests can join a player with the
            // same name.
            Host.leave(wolf);
        }
    }

    @Test
    void inventoryItemsContainersAndThePlayersInventory() throws Exception {
        ServerPlayer dev = dev();
        // The first 36 slots are saved, because the script clears them and then fills them with
        // stone.
        ItemStack[] saved = new ItemStack[36];
        for (int i = 0; i < 36; i++) saved[i] = dev.getInventory().getItem(i);
        try {
            // Adding 70 stone fills slot 0 with 64 and slot 1 with 6; removing 65 leaves 5. The
            // nbt set on d before inventory.set(6, d) is read back from slot 6. With every slot at
            // 64 stone there is no room for anything; slot 3 at 63 takes one more stone but not a
            // diamond, and emptying slot 4 makes room for d. The final c.set hits the locked
            // container, so the run ends on that error and has no completion line.
            assertEquals("""
                    minecraft:diamond 3 3 minecraft:diamond false true minecraft:air
                    9 3 true Box true
                    true 70 6 65 5
                    true 36 36 Dev Dev
                    false false
                    true false
                    true
                    [RUNTIME ERROR] Container is locked.""", run(dev, """
                    var d = item.create("minecraft:diamond", 3);
                    print(d.getId(), d.getCount(), d.count, d.id, d.isEmpty(), item.empty().isEmpty(), item.empty().getId());
                    var c = container.new(9);
                    c.set(0, d);
                    c.setTitle("Box");
                    c.setLocked(true);
                    print(c.size(), c.get(0).getCount(), c.get(1).isEmpty(), c.getTitle(), c.isLocked());
                    inventory.clear();
                    print(inventory.add(item.create("minecraft:stone", 70)), inventory.count("minecraft:stone"), inventory.get(1).getCount(),
                          inventory.removeItem("minecraft:stone", 65), inventory.count("minecraft:stone"));
                    d.nbt.putString("owner", "Dev");
                    inventory.set(6, d);
                    print(inventory.hasSpaceFor(d), inventory.getItems().size(), inventory.size(), d.nbt.getString("owner"), inventory.get(6).nbt.getString("owner"));
                    for (int i = 0; i < 36; i++) { inventory.set(i, item.create("stone", 64)); }
                    print(inventory.hasSpaceFor(d), inventory.hasSpaceFor(item.create("stone")));
                    inventory.set(3, item.create("stone", 63));
                    print(inventory.hasSpaceFor(item.create("stone")), inventory.hasSpaceFor(d));
                    inventory.set(4, item.empty());
                    print(inventory.hasSpaceFor(d));
                    c.set(1, d);
                    """).strip());
        } finally {
            // Restores the saved slots even if the script or an assertion failed.
            for (int i = 0; i < 36; i++) dev.getInventory().setItem(i, saved[i]);
        }
    }

    @Test
    void opOnlyCallsAreRefusedToNonOpsWhileStrictModeHolds() throws Exception {
        ServerPlayer dev = dev();
        ServerPlayer wolf = Host.join("Wolf9");
        BlockPos box = new BlockPos(1480, 64, 0);
        long time = Host.level().getDayTime();
        try {
            // Dev, an op, places the chest and pig that the refused calls below would change.
            run(dev, "worldSpace.setBlock(1480, 64, 0, \"chest\"); entity.spawn(\"pig\", 1482.5, 64, 0.5);");
            // worldspace is left out for non-ops while wwf_opOnlyWorldSpaceLib holds (its default)
            assertTrue(run(wolf, "worldSpace.getBlock(1480, 64, 0);").startsWith("[RUNTIME ERROR] Undefined variable: 'worldSpace'"));
            // With worldSpace now defined for non-ops, each listed call must be refused by the op
            // check rather than fail as an undefined name.
            Host.command(dev, "gamerule wwf_opOnlyWorldSpaceLib false");
            for (String call : List.of("world.setTime(5)", "worldSpace.setBlock(1480, 64, 0, \"stone\")",
                    "chest.getAt(1480, 64, 0).clear()", "entity.spawn(\"pig\", 1481, 64, 0)",
                    "entity.getNearby(1482, 64, 0, 1).get(0).remove()", "player.kill()", "players.byName(\"Dev\").heal(1)")) {
                String out = run(wolf, call + ";");
                assertTrue(out.startsWith("[RUNTIME ERROR] §c[Restricted] "), call + ": " + out);
            }
            // Time is unchanged, so world.setTime was refused before it did anything.
            assertEquals(time, Host.level().getDayTime());
            // The pig and the chest are still there. Only the printed line is compared, because
            // the completion line follows it.
            assertEquals("1 true", run(wolf, "print(entity.getNearby(1481, 64, 0, 2).size(), chest.isChest(1480, 64, 0));").lines().findFirst().get());

            // With strict mode off, the same non-op may change blocks and remove mobs.
            Host.command(dev, "gamerule wwf_strictMode false");
            assertEquals("true 0\n" + DONE, run(wolf, """
                    worldSpace.setBlock(1480, 64, 0, "air");
                    entity.getNearby(1482, 64, 0, 1).get(0).remove();
                    print(worldSpace.isAir(1480, 64, 0), entity.getNearby(1481, 64, 0, 2).size());
                    """));
        } finally {
            // Both gamerules go back to true, and the chest is removed, even if an assertion
            // failed.
            Host.command(dev, "gamerule wwf_strictMode true");
            Host.command(dev, "gamerule wwf_opOnlyWorldSpaceLib true");
            Host.level().removeBlock(box, false);
            Host.leave(wolf);
        }
    }

    @Test
    void unknownIdsAndWrongArgumentsStopTheScript() throws Exception {
        ServerPlayer dev = dev();
        // Each case runs as its own script, so the unspecified iteration order of Map.of does not
        // matter.
        Map<String, String> cases = Map.of(
                "world.setWeather(\"snow\");", "Unknown weather: snow",
                "worldSpace.fill(1490, 64, 0, 1491, 64, 0, \"nope\");", "Unknown block: nope",
                "worldSpace.setBlock(Location.new(1490, 64, 0), \"nope\");", "Unknown block: nope",
                "worldSpace.isAir(\"here\");", "Expected x,y,z or Location argument.",
                "chest.getAt(1490, 64, 0);", "No chest at (1490,64,0)",
                "entity.spawn(\"creeper\", 1490, 64, 0);", "Unknown entity type: creeper",
                "player.addEffect(\"bogus\", 10);", "Unknown effect: bogus",
                "container.new(55);", "container size must be 1-54");
        for (Map.Entry<String, String> c : cases.entrySet()) {
            String out = run(dev, c.getKey());
            assertTrue(out.startsWith("[RUNTIME ERROR] " + c.getValue()), c.getKey() + ": " + out);
        }
        // Neither the fill nor the setBlock with the unknown block placed anything at (1490, 64,
        // 0).
        assertTrue(Host.level().isEmptyBlock(new BlockPos(1490, 64, 0)));
    }
}
