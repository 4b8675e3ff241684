/*
 * Console-driven tests of the computer block: loading files and directories, spending and charging
 * energy, upgraders, the sneak status view, redstone runs, the code reader, /wwf computer commands
 * and persistence over reload. The static helpers build file items, put stacks in slots and load a
 * script into a fresh computer. The @AfterEach step resets sneaking, the held slot and the 36 main
 * inventory slots, so one test's items and stance do not leak into the next. Each test uses its
 * own x coordinates in one shared world, which keeps their blocks apart.
 */
package belrovio.wwfmod.block;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import belrovio.wwfmod.filesystem.WerewolfDirectory;
import belrovio.wwfmod.filesystem.WerewolfFile;
import belrovio.wwfmod.item.DirectoryItem;
import belrovio.wwfmod.item.FileItem;
import belrovio.wwfmod.item.UpgraderItem;
import belrovio.wwfmod.item.WerewolfItems;
import host.Console;
import host.Host;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** Issue 5: the computer block as a player works it from the console. */
public class ComputerBlockTest {

    /** A File item holding the script, as an IDE export fills it. */
    public static ItemStack file(String name, String source) {
        ItemStack stack = new ItemStack(WerewolfItems.FILE_ITEM.get());
        FileItem.setFile(stack, new WerewolfFile(name, source));
        return stack;
    }

    /** Puts the stack in the acting player's hotbar slot. */
    public static void give(int slot, ItemStack stack) {
        // Overwrites whatever the slot held, without merging stacks.
        Host.actingPlayer().getInventory().setItem(slot, stack);
    }

    static ComputerBlockEntity computer(int x) {
        return (ComputerBlockEntity) Host.level().getBlockEntity(new BlockPos(x, 64, 0));
    }

    /** Places a computer at (x, 64, 0) and loads the script into it with a right-click. */
    public static ComputerBlockEntity computerWith(int x, String source) throws Exception {
        // A right-click while holding a file item loads it. Switching to slot 7, which the tests
        // never fill, makes the next empty-handed right-click run the script instead of loading
        // again.
        Console.run("/setblock " + x + " 64 0 wwfmod:computer");
        give(8, file("prog.wwf", source));
        Console.run("hold 8", "use " + x + " 64 0", "hold 7");
        return computer(x);
    }

    @AfterEach
    void leaveThePlayerAsFound() throws Exception {
        Console.run("sneak off", "hold 0");
        // Only the 36 main slots are cleared, meaning the hotbar and the storage rows.
        for (int i = 0; i < 36; i++) give(i, ItemStack.EMPTY);
    }

    @Test
    void loadsAnExportedFileAndRunsItOrADirectory() throws Exception {
        // The exported file lands in the held slot 0. The first "use" loads it, and after "hold 5"
        // the next "use" runs it.
        String out = Console.run("/setblock 1100 64 0 wwfmod:typewriter", "/setblock 1102 64 0 wwfmod:computer",
                "/give Dev wwfmod:file_item 2", "use 1100 64 0", "type print(\"hello \" + math.abs(-2));",
                "key s ctrl", "click 20 38 right", "key escape", "use 1102 64 0", "hold 5", "use 1102 64 0");
        assertTrue(out.contains("[chat Dev] §a[Computer] Loaded: untitled_1.wwf"), out);
        // math.abs(-2) is 2, so the script prints "hello 2".
        assertTrue(out.contains("[chat Dev] hello 2\n"), out);
        // A copy is loaded: the player keeps the exported file.
        assertTrue(FileItem.hasFile(Host.actingPlayer().getInventory().getItem(0)));

        WerewolfDirectory dir = new WerewolfDirectory("proj");
        dir.addFile(new WerewolfFile("util.wwf", "fn twice(int n) -> int { return n * 2; }"));
        WerewolfDirectory src = new WerewolfDirectory("src");
        // Main.wwf is inside src while util.wwf is at the top level, and the import of util still
        // resolves, so that twice(4) = 8 prints "dir 8".
        src.addFile(new WerewolfFile("Main.wwf", "import util; print(\"dir \" + twice(4));"));
        dir.addSubDirectory(src);
        ItemStack stack = new ItemStack(WerewolfItems.DIRECTORY_ITEM.get());
        DirectoryItem.setDirectory(stack, dir);
        give(1, stack);
        out = Console.run("hold 1", "use 1102 64 0", "hold 5", "use 1102 64 0");
        assertTrue(out.contains("Loaded: proj"), out);
        assertTrue(out.contains("[chat Dev] dir 8\n"), out);

        // Without a main file, loading fails, and the message lists the directory: files marked "-
        // " and subdirectories marked "[+]".
        src.removeFile("Main.wwf");
        DirectoryItem.setDirectory(stack, dir);
        out = Console.run("hold 1", "use 1102 64 0", "hold 5", "use 1102 64 0");
        assertTrue(out.contains("No 'main' file found in directory 'proj'.\n[chat Dev] §7- §futil.wwf\n"
                + "[chat Dev] §6[+] src\n"), out);
    }

    @Test
    void energyIsSpentChargedRaisedAndFreeInCreative() throws Exception {
        ComputerBlockEntity be = computerWith(1105, "int i = 0; while (i < 100) { i = i + 1; } print(\"done\");");
        String out = Console.run("use 1105 64 0");
        assertTrue(out.contains("[chat Dev] done"), out);
        // A new computer starts with 50000 energy, the maximum that the status view also shows.
        int spent = 50000 - be.getEnergyCurrent();
        assertTrue(spent > 100, "spent " + spent);

        // This leaves exactly 50 energy, since 50000 − spent − (50000 − spent − 50) = 50. The full
        // run costs more than 100, so it stops partway and the energy drops to 0.
        be.consumeEnergy(50000 - spent - 50);
        out = Console.run("use 1105 64 0");
        assertTrue(out.contains("Computer ran out of energy"), out);
        assertEquals(0, be.getEnergyCurrent());
        // With no energy left, the script does not start at all.
        out = Console.run("use 1105 64 0");
        assertTrue(out.contains("§c[Computer] No energy."), out);
        assertFalse(out.contains("done"), out);

        give(2, new ItemStack(Items.REDSTONE, 3));
        out = Console.run("hold 2", "use 1105 64 0");
        // Three redstone add 3000, which is 1000 each, and the whole stack is used up.
        assertTrue(out.contains("§a[Computer] Battery: +3000 (3000/50000)"), out);
        assertTrue(Host.actingPlayer().getInventory().getItem(2).isEmpty());

        give(2, new ItemStack(WerewolfItems.UPG_BATTERY.get()));
        out = Console.run("inv", "use 1105 64 0");
        assertTrue(out.contains("+100000 energy capacity for the Computer."), out);
        assertTrue(out.contains("Battery upgraded: +100000 max energy (now 150000)"), out);
        // The battery upgrader raises both the maximum and the current energy: 3000 + 100000 =
        // 103000.
        assertEquals(103000, be.getEnergyCurrent());

        give(2, new ItemStack(WerewolfItems.UPG_CREATIVE.get()));
        Console.run("use 1105 64 0", "hold 7");
        HolderLookup.Provider reg = HolderLookup.Provider.EMPTY;
        // The empty registry provider is enough here, since only the plain "energy" int is read
        // from the saved tag.
        int stored = be.saveWithFullMetadata(reg).getInt("energy");
        out = Console.run("use 1105 64 0");
        assertTrue(out.contains("[chat Dev] done"), out);
        // In creative mode a full run leaves the stored energy unchanged.
        assertEquals(stored, be.saveWithFullMetadata(reg).getInt("energy"));
    }

    @Test
    void upgradersUnlockLibrariesAndLockedOnesFail() throws Exception {
        ComputerBlockEntity be = computerWith(1108,
                "print(\"t \" + math.abs(-1) + \" \" + filesystem); print(redstone.getPower(\"up\"));");
        String out = Console.run("use 1108 64 0");
        assertTrue(out.contains("[chat Dev] t 1 "), out);
        // A locked library is not defined at all, so using it fails as an undefined variable. The
        // set checked at the end of this test shows that math, time and filesystem start unlocked.
        assertTrue(out.contains("[RUNTIME ERROR] Undefined variable: 'redstone'"), out);

        give(2, new ItemStack(WerewolfItems.UPG_LIB_REDSTONE.get()));
        // The first "use" consumes the upgrader and unlocks the library. The second runs the
        // script, and with nothing powering the computer, getPower("up") prints 0.
        out = Console.run("hold 2", "use 1108 64 0", "hold 7", "use 1108 64 0");
        assertTrue(out.contains("Library 'redstone' UNLOCKED."), out);
        assertTrue(out.contains("[chat Dev] 0\n"), out);

        ItemStack odd = new ItemStack(WerewolfItems.UPG_LIB_WORLD.get());
        // The computer goes by the type stored on the stack, not by the item. An unknown type is
        // refused, the item is not used up, and the unlocked set stays as it was.
        UpgraderItem.setType(odd, "turbo");
        give(2, odd);
        out = Console.run("hold 2", "use 1108 64 0");
        assertTrue(out.contains("§c[Computer] Unknown upgrader type: turbo"), out);
        assertEquals(1, Host.actingPlayer().getInventory().getItem(2).getCount());
        assertEquals(java.util.Set.of("math", "time", "filesystem", "redstone"), be.getUnlockedLibraries());
    }

    @Test
    void sneakClickShowsTheStatusWithPeers() throws Exception {
        Console.run("/setblock 1111 64 0 wwfmod:computer", "/setblock 1112 64 0 wwfmod:cable",
                "/setblock 1113 64 0 wwfmod:computer", "look 1113 64 0", "/wwf computer rename peer2");
        String out = Console.run("sneak on", "use 1111 64 0");
        String address = computer(1111).getAddress();
        // The libraries are listed as filesystem, math, time, and peers appear by their addresses.
        assertTrue(out.contains("[chat Dev] §eAddress  : §f" + address + "\n[chat Dev] §eEnergy   : §f50000 §7/ §f50000\n"
                + "[chat Dev] §eLibraries: §ffilesystem, math, time\n[chat Dev] §ePeers    : §fpeer2\n"), out);
    }

    @Test
    void aRisingEdgeRunsTheScriptAndTheSignalIsItsOutput() throws Exception {
        computerWith(1116, "print(\"edge\"); worldSpace.setComputerSignal(1116, 64, 0, 7);");
        give(2, new ItemStack(WerewolfItems.UPG_CREATIVE.get()));
        // Installs the creative upgrade by right-clicking with it, then goes back to the empty
        // slot 7.
        Console.run("hold 2", "use 1116 64 0", "hold 7");
        // A redstone block on the computer's east side gives it a rising edge, which runs the
        // script.
        String out = Console.run("/setblock 1117 64 0 redstone_block");
        assertTrue(out.contains("[chat Dev] edge"), out);
        // The computer's west neighbour reads the signal the script set.
        assertEquals(7, Host.level().getBestNeighborSignal(new BlockPos(1115, 64, 0)));
        // A steady signal (another source while powered) does not run it again.
        out = Console.run("/setblock 1116 65 0 redstone_block");
        assertFalse(out.contains("edge"), out);
        // Removing both sources leaves the computer unpowered, so the next placement is a new
        // rising edge.
        Console.run("/setblock 1116 65 0 air", "/setblock 1117 64 0 air");
        // With nobody within 32 blocks a rising edge runs nothing.
        Host.actingPlayer().teleportTo(1116.5, 64, 40.5);
        // The player now stands 40 blocks away along z, which is beyond the 32-block range.
        out = Console.run("/setblock 1117 64 0 redstone_block");
        assertFalse(out.contains("edge"), out);
        Console.run("/setblock 1117 64 0 air");
    }

    /** A solid block as the game has it (the stand-in's stone passes no signal on): it sends on the direct signal a computer gives it. */
    static class Solid extends Block {
        /**
         * Registered once, when the class is first used. getSignal returns the strongest direct
         * signal that any adjacent computer gives toward this block, so the block passes the
         * computer's own output back to it.
         */
        static final Solid BLOCK = BuiltInRegistries.BLOCK.register(ResourceLocation.parse("test:solid"), new Solid());
        Solid() { super(Properties.of()); }
        @Override protected boolean isSignalSource(BlockState state) { return true; }
        @Override protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction dir) {
            int best = 0;
            for (Direction d : Direction.values()) {
                BlockState n = level.getBlockState(pos.relative(d));
                if (n.getBlock() instanceof ComputerBlock c) best = Math.max(best, c.getDirectSignal(n, level, pos.relative(d), d));
            }
            return best;
        }
    }

    @Test
    void aBlockTheComputerPowersDoesNotRunItAgain() throws Exception {
        computerWith(1118, "print(\"edge\"); worldSpace.setComputerSignal(1118, 64, 0, 7);");
        give(2, new ItemStack(WerewolfItems.UPG_CREATIVE.get()));
        Console.run("hold 2", "use 1118 64 0", "hold 7");
        // UPDATE_ALL notifies the neighbours, so the computer sees the new block at once.
        Host.level().setBlock(new BlockPos(1119, 64, 0), Solid.BLOCK.defaultBlockState(), Block.UPDATE_ALL);
        // This run sets the computer's output to 7, which the solid block then sends back.
        assertTrue(Console.run("use 1118 64 0").contains("[chat Dev] edge"));
        // Another neighbour changes: the solid block's signal is the computer's own, so no rising edge.
        String out = Console.run("/setblock 1118 65 0 stone");
        assertFalse(out.contains("edge"), out);
        // Confirms that the solid block really carries the computer's 7, so the check above tested
        // a powered neighbour and not an unpowered one.
        assertEquals(7, Host.level().getSignal(new BlockPos(1119, 64, 0), Direction.EAST));
    }

    @Test
    void theCodeReaderCopiesTheLoadedItem() throws Exception {
        Console.run("/setblock 1120 64 0 wwfmod:computer");
        give(3, new ItemStack(WerewolfItems.CODE_READER.get()));
        String out = Console.run("hold 3", "sneak on", "use 1120 64 0");
        // A sneak right-click with the code reader on an empty computer only reports that nothing
        // is loaded.
        assertTrue(out.contains("§e[CodeReader] This Computer has no code loaded."), out);

        // Sneaking must be off before loading, since a sneak right-click shows the status instead
        // of loading the file.
        Console.run("sneak off");
        computerWith(1120, "print(1);");
        out = Console.run("hold 3", "sneak on", "use 1120 64 0");
        assertTrue(out.contains("§a[CodeReader] Copied file 'prog.wwf' from Computer"), out);
        // The copy ends up in slot 0 with the script's exact text.
        assertEquals("print(1);", FileItem.getFileContent(Host.actingPlayer().getInventory().getItem(0)));
    }

    @Test
    void computerCommandsActOnTheLookedAtComputerOnly() throws Exception {
        // The stone block at 1124 serves as a target that is not a computer.
        Console.run("/setblock 1123 64 0 wwfmod:computer", "/setblock 1124 64 0 stone");
        String out = Console.run("look 1123 64 0", "/wwf computer rename lab", "/wwf computer info");
        assertTrue(out.contains(" -> lab"), out);
        assertTrue(out.contains("§6=== Computer Info ===\n[chat Dev] §eAddress  : §flab\n"), out);
        // A rename with no name gives the computer a generated address starting "wwf:". While the
        // stone is looked at, both info and rename refuse with their messages.
        out = Console.run("/wwf computer rename", "look 1124 64 0", "/wwf computer info", "/wwf computer rename x");
        assertTrue(out.contains("lab -> wwf:"), out);
        assertTrue(out.contains("[chat Dev] Look at a Computer block.\n[chat Dev] Look at a Computer block to rename."), out);
    }

    @Test
    void theComputerKeepsItsStateOverReload() throws Exception {
        ComputerBlockEntity be = computerWith(1126, "print(\"back\");");
        give(2, new ItemStack(WerewolfItems.UPG_LIB_STORAGE.get()));
        give(3, new ItemStack(WerewolfItems.UPG_BATTERY.get()));
        give(4, new ItemStack(WerewolfItems.UPG_CREATIVE.get()));
        Console.run("look 1126 64 0", "/wwf computer rename keep", "hold 2", "use 1126 64 0", "hold 3",
                "use 1126 64 0", "hold 7");
        be.consumeEnergy(1234);
        Console.run("reload");
        ComputerBlockEntity after = computer(1126);
        assertNotSame(be, after);
        assertEquals("keep", after.getAddress());
        // The reload builds a new block entity from saved data. The battery's 150000 maximum minus
        // the 1234 drained must both survive it.
        assertEquals(150000 - 1234, after.getEnergyCurrent());
        assertEquals(150000, after.getEnergyMax());
        assertTrue(after.isLibraryUnlocked("storage"));
        assertTrue(Console.run("use 1126 64 0").contains("[chat Dev] back"));
        // Creative mode is applied just before a second reload, to check that this flag is saved
        // as well.
        Console.run("hold 4", "use 1126 64 0", "reload");
        assertTrue(computer(1126).isCreativeMode());
    }
}
