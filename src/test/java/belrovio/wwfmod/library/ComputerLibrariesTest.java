/*
 * Exercises the redstone and storage script libraries on a computer block, driven from the
 * console. Each test places blocks with commands and supplies a script through ComputerBlockTest's
 * computerWith and file helpers. It then uses the block while holding the library upgrade, and
 * again while holding slot 7, after which the script's output appears in chat. The checks read
 * that output and the world state. The after-each hook selects slot 0 and empties all 36 inventory
 * slots, so items given in one test do not reach the next.
 */
package belrovio.wwfmod.library;

import static belrovio.wwfmod.block.ComputerBlockTest.computerWith;
import static belrovio.wwfmod.block.ComputerBlockTest.file;
import static belrovio.wwfmod.block.ComputerBlockTest.give;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import belrovio.wwfmod.item.WerewolfItems;
import host.Console;
import host.Host;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.ChestBlockEntity;

/** Issue 10: the redstone and storage libraries, run on a computer from the console. */
class ComputerLibrariesTest {

    /**
     * Reads the strongest redstone signal any neighbour sends into the block at y 64. This is how
     * outputs on the computer's faces are observed.
     */
    private static int signalAt(int x, int z) {
        return Host.level().getBestNeighborSignal(new BlockPos(x, 64, z));
    }

    /**
     * The cast is unchecked, so the position must hold a chest or a ClassCastException is thrown.
     */
    private static ChestBlockEntity chest(int x, int y, int z) {
        return (ChestBlockEntity) Host.level().getBlockEntity(new BlockPos(x, y, z));
    }

    @AfterEach
    void leaveThePlayerAsFound() throws Exception {
        // Only slot 0 is reselected and slots 0 to 35 cleared; the hook does not touch the blocks
        // placed at the test positions.
        Console.run("hold 0");
        for (int i = 0; i < 36; i++) give(i, ItemStack.EMPTY);
    }

    @Test
    void redstoneReadsSidesSetsClearsAndPulsesOutputs() throws Exception {
        // The redstone block at x 1131 sits against the computer's east face and is the only input
        // the script reads.
        Console.run("/setblock 1130 64 0 wwfmod:computer", "/setblock 1131 64 0 redstone_block");
        computerWith(1130, """
                print(redstone.getPower("east"), redstone.hasSignal("E"), redstone.hasSignal("up"));
                redstone.setOutput("west", 20); redstone.setOutput("north", 4);
                """);
        give(2, new ItemStack(WerewolfItems.UPG_LIB_REDSTONE.get()));
        String out = Console.run("hold 2", "use 1130 64 0", "hold 7", "use 1130 64 0");
        // getPower("east") reads 15 from the redstone block, and hasSignal accepts the short side
        // name "E". The up face has no signal, so it reports false.
        assertTrue(out.contains("[chat Dev] 15 true false\n"), out);
        // Each face powers only its own neighbour; 20 is clamped to 15.
        assertEquals(15, signalAt(1129, 0));
        // North is negative z, so the north output of 4 reaches the block at z -1, while the south
        // neighbour at z 1 stays at 0.
        assertEquals(4, signalAt(1130, -1));
        assertEquals(0, signalAt(1130, 1));

        give(8, file("clear.wwf", "redstone.clearOutput(\"west\"); print(\"west off\");"));
        Console.run("hold 8", "use 1130 64 0", "hold 7", "use 1130 64 0");
        // clearOutput drops only the west face. The north output set by the first script is still
        // 4, so outputs outlast the run that set them.
        assertEquals(0, signalAt(1129, 0));
        assertEquals(4, signalAt(1130, -1));

        give(8, file("pulse.wwf", "redstone.clearAll(); redstone.pulse(\"south\", 3); redstone.setOutput(\"sideways\", 1);"));
        out = Console.run("hold 8", "use 1130 64 0", "hold 7", "use 1130 64 0");
        // The invalid side name is reported as output. The earlier calls have already taken
        // effect, as the next asserts show: clearAll turned north off and the pulse lit south.
        assertTrue(out.contains("Invalid side 'sideways'. Use up, down, north, south, east, west."), out);
        assertEquals(0, signalAt(1130, -1));
        assertEquals(15, signalAt(1130, 1));
        // The pulse of length 3 is still on after two ticks and gone after one more.
        Console.run("tick 2");
        assertEquals(15, signalAt(1130, 1));
        Console.run("tick");
        assertEquals(0, signalAt(1130, 1));
        // Removes the redstone block so it does not feed the east face in later runs at this spot.
        Console.run("/setblock 1131 64 0 air");
    }

    @Test
    void storageFindsContainersAndMovesItemsBetweenThem() throws Exception {
        // Chests sit south (z 1) and north (z -1) of the computer at x 1140. Two cables run east
        // toward a third chest at 1142,65,0, which the script reaches through storage.linked().
        // The south chest gets 10 stone in slot 0 and 5 dirt in slot 3.
        Console.run("/setblock 1140 64 1 chest", "/setblock 1140 64 -1 chest", "/setblock 1141 64 0 wwfmod:cable",
                "/setblock 1142 64 0 wwfmod:cable", "/setblock 1142 65 0 chest",
                "/item replace block 1140 64 1 container.0 with stone 10", "/item replace block 1140 64 1 container.3 with dirt 5");
        computerWith(1140, """
                print(storage.adjacent());
                let far = storage.linked()[0];
                print(far.toString(), storage.contents("south")[1].item, storage.itemCount("south", "stone"));
                print(storage.transfer("south", "north", "stone", 4), storage.transferSlot("south", 3, far),
                      storage.transferAll("south", "north"));
                print(storage.itemCount("north", "minecraft:stone"), storage.itemCount(far, "dirt"), storage.contents("south"));
                print(storage.contents("up"), storage.itemCount("east", "stone"), storage.transfer("up", "north", "stone", 1),
                      storage.transferSlot("north", 5, far));
                storage.transferAll("north", "north");
                print(storage.itemCount("north", "stone"));
                """);
        give(2, new ItemStack(WerewolfItems.UPG_LIB_STORAGE.get()));
        String out = Console.run("hold 2", "use 1140 64 0", "hold 7", "use 1140 64 0");
        // contents("south")[1] is the dirt although it sits in slot 3, so contents lists only
        // occupied stacks. Moving 4 stone returns 4, moving dirt slot 3 to the linked chest
        // returns true, and transferAll moves the remaining 6. North then counts 10 (the
        // "minecraft:" prefix is optional), the far chest 5, and south is empty. Sides without a
        // container give [], 0, 0 and false. Moving north into itself leaves 10.
        assertTrue(out.contains("[chat Dev] [north, south]\n[chat Dev] (1142,65,0) minecraft:dirt 10\n"
                + "[chat Dev] 4 true 6\n[chat Dev] 10 5 []\n[chat Dev] [] 0 0 false\n[chat Dev] 10\n"), out);
        // The 10 stone moved north end up stacked together in slot 0 of the north chest.
        assertEquals(10, chest(1140, 64, -1).getItem(0).getCount());
    }

    @Test
    void bothLibrariesRefuseOffAComputer() throws Exception {
        // Each library call is typed into a typewriter and followed by ctrl+r. Both are refused at
        // runtime with an error naming the Computer block.
        String out = Console.run("/setblock 1150 64 0 wwfmod:typewriter", "use 1150 64 0",
                "type redstone.getPower(\"up\");", "key r ctrl", "key n ctrl", "key enter",
                "type storage.adjacent();", "key r ctrl", "screen", "key escape");
        assertTrue(out.contains("[RUNTIME ERROR] redstone library only works on a Computer block."), out);
        assertTrue(out.contains("[RUNTIME ERROR] storage library only works on a Computer block."), out);
    }
}
