package belrovio.wwfmod.client.gui.ide;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import belrovio.wwfmod.block.ComputerBlockTest;
import belrovio.wwfmod.block.TypewriterBlockEntity;
import belrovio.wwfmod.client.ClientScreenHelper;
import belrovio.wwfmod.filesystem.WerewolfDirectory;
import belrovio.wwfmod.filesystem.WerewolfFile;
import belrovio.wwfmod.item.DirectoryItem;
import belrovio.wwfmod.item.FileItem;
import belrovio.wwfmod.item.WerewolfItems;
import belrovio.wwfmod.network.WerewolfNetwork;
import host.Console;
import host.Host;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;

/**
 * The typewriter's IDE on the 427x240 screen, driven as a player does from the console. Whoever
 * is given items is the player Ivy, who leaves at the end and takes them along.
 */
class IDEScreenTest {
    // Toolbar buttons (y 200-216), a spot in the editor, the name dialog's box and its OK.
    static final String RUN = "click 120 208", STOP = "click 170 208", CHECK = "click 215 208",
            SAVE = "click 265 208", REN = "click 355 208", DIR = "click 400 208",
            EDITOR = "click 300 60", NAME_BOX = "click 150 115", NAME_OK = "click 260 115";

    static WerewolfDirectory files(int x) {
        return ((TypewriterBlockEntity) Host.level().getBlockEntity(new BlockPos(x, 64, 0))).getFileSystem();
    }

    static String content(int x, String name) {
        var f = files(x).getFile(name);
        return f == null ? null : f.getContent();
    }

    /** The strings the last `screen` action drew. */
    static String lastFrame(String out) {
        return out.substring(out.lastIndexOf("[screen] IDEScreen"));
    }

    /** Places the typewriter at (x, 64, 0); Ivy joins with the items given ("file_item 2", ...) and acts. */
    static void ivyAt(int x, String... items) throws Exception {
        Console.run("/setblock " + x + " 64 0 wwfmod:typewriter", "join Ivy");
        for (String item : items) Console.run("/give Ivy wwfmod:" + item);
        Console.run("as Ivy");
    }

    static void ivyLeaves() throws Exception {
        Console.run("key escape", "as Dev", "leave Ivy");
    }

    @Test
    void openingShowsTheFilesAsTabsAndTheAllowedLibraries() throws Exception {
        ivyAt(1000, "file_item 2");
        try {
            String out = Console.run("use 1000 64 0", "key n ctrl", "key a ctrl", "type two", "key enter",
                    "key escape", "use 1000 64 0", "screen");
            // The empty typewriter opened a new untitled file; both files come back as tabs.
            assertNotNull(content(1000, "untitled_1.wwf"));
            assertTrue(out.contains("(6,4) untitled_1.wwf") && out.contains("(117,4) two.wwf"));
            assertFalse(out.contains("untitled_3"));
        } finally {
            ivyLeaves();
        }
        // Badges follow what the server allowed at login: a relog after a deny shows it denied.
        assertTrue(ClientScreenHelper.isLibraryAllowed("math") && ClientScreenHelper.isLibraryAllowed("storage"));
        try {
            Console.run("/wwf library deny math", "leave Dev", "join Dev");
            assertFalse(ClientScreenHelper.isLibraryAllowed("math"));
            assertTrue(ClientScreenHelper.isLibraryAllowed("time"));
        } finally {
            Console.run("/wwf library allow math", "leave Dev", "join Dev");
        }
        assertTrue(ClientScreenHelper.isLibraryAllowed("math"));
    }

    @Test
    void editingKeysClipboardAndTabs() throws Exception {
        String out = Console.run("/setblock 1002 64 0 wwfmod:typewriter", "use 1002 64 0",
                "type if (ok) {", "key enter", "type print(\"a\");", "key enter", "type xy",
                "key backspace", "key home", "key delete", "key end", "type z",
                "key left shift", "key left shift", "key x ctrl", "key v ctrl", "key up",
                "key right shift", "key c ctrl", "key down", "key end", "key v ctrl", "screen");
        // Enter indents 4 after "{" and keeps it after; Delete, Backspace, cut and paste of "xz",
        // copy of the "r" selected on the line above.
        assertTrue(out.contains("(172,32)     print(\"a\");") && out.contains("(172,42)    xzr"));

        // Ctrl+A, Ctrl+X empties; pasting it back indents each pasted line again.
        out = Console.run("key a ctrl", "key x ctrl", "screen", "key v ctrl", "screen");
        assertFalse(out.substring(0, out.lastIndexOf("[screen]")).contains("(172,22)"));
        assertTrue(lastFrame(out).contains("(172,32)         print(\"a\");"));

        // A second tab; clicking the first shows its text; its x closes it, Ctrl+W the other.
        out = Console.run("key n ctrl", "key enter", "type second", "click 20 8", "screen");
        assertTrue(lastFrame(out).contains("(172,22) if (ok) {") && lastFrame(out).contains("untitled_2.wwf"));
        out = Console.run("click 112 8", "screen");
        assertTrue(lastFrame(out).contains("(172,22) second"));
        assertFalse(lastFrame(out).contains("if (ok)"));
        out = Console.run("key w ctrl", "screen", "key escape");
        assertFalse(lastFrame(out).contains("(172,22)") || lastFrame(out).contains("(6,4)"));
    }

    @Test
    void typingAfterShiftingBackToTheAnchorKeepsTheText() throws Exception {
        // Shift moves back onto the anchor select nothing; what is typed, Enter and Backspace then
        // leave no selection behind for the next key to delete.
        String out = Console.run("/setblock 1014 64 0 wwfmod:typewriter", "use 1014 64 0", "type abc",
                "key left shift", "key right shift", "type X", "type Y", "key left shift", "key right shift",
                "key enter", "type Z", "key left shift", "key right shift", "key backspace", "type W", "screen", "key escape");
        assertTrue(lastFrame(out).contains("(172,22) abcXY") && lastFrame(out).contains("(172,32) W"));
    }

    @Test
    void tabBarPlusMakesANewFileAndClosingATabOnTheLeftKeepsTheActiveOne() throws Exception {
        // The tab bar's + opens the new-file dialog; then three tabs, the third active, and the
        // first one's x closes it.
        String out = Console.run("/setblock 1018 64 0 wwfmod:typewriter", "use 1018 64 0", "click 118 8", "key enter",
                "key n ctrl", "key enter", "type three", "click 100 8", "screen", "key escape");
        assertTrue(lastFrame(out).contains("(6,4) untitled_2.wwf") && lastFrame(out).contains("untitled_3.wwf"));
        assertTrue(lastFrame(out).contains("(172,22) three"));
    }

    @Test
    void saveLandsOnTheServerAndANewFileCostsAFileItemUnlessCreative() throws Exception {
        ivyAt(1004);
        BlockPos pos = new BlockPos(1004, 64, 0);
        try {
            Console.run("use 1004 64 0", "type print(1);");
            // A file the typewriter does not hold yet needs a File item: refused without one.
            WerewolfNetwork.sendSaveFile(pos, "", "c.wwf", "x");
            WerewolfNetwork.sendSaveFile(pos, "", "a/b", "x");
            String out = Console.run("screen");
            assertTrue(lastFrame(out).contains("[ERROR] Need a File item to create a new file."));
            assertTrue(lastFrame(out).contains("[ERROR] Invalid file name: a/b"));
            assertNull(content(1004, "c.wwf"));
            Console.run("as Dev", "/give Ivy wwfmod:file_item", "as Ivy");
            WerewolfNetwork.sendSaveFile(pos, "", "c.wwf", "x");
            out = Console.run("inv");
            assertEquals("x", content(1004, "c.wwf"));
            assertFalse(out.contains("file_item"));
            // An exported file or folder is not a blank item: both stay, and the new file and folder are refused.
            var inv = Host.player("Ivy").getInventory();
            ItemStack folder = new ItemStack(WerewolfItems.DIRECTORY_ITEM.get());
            DirectoryItem.setDirectory(folder, new WerewolfDirectory("kept"));
            inv.setItem(0, ComputerBlockTest.file("kept.wwf", "k"));
            inv.setItem(1, folder);
            WerewolfNetwork.sendSaveFile(pos, "", "e.wwf", "z");
            WerewolfNetwork.sendCreateFolder(pos, "f");
            assertNull(content(1004, "e.wwf"));
            assertFalse(files(1004).hasSubDirectory("f"));
            assertTrue(FileItem.hasFile(inv.getItem(0)) && DirectoryItem.hasDirectory(inv.getItem(1)));

            // In creative a new file is free; the Save button and Ctrl+S store the editor's text.
            Host.player("Ivy").setGameMode(GameType.CREATIVE);
            WerewolfNetwork.sendSaveFile(pos, "", "d.wwf", "y");
            assertEquals("y", content(1004, "d.wwf"));
            Console.run(SAVE);
            assertEquals("print(1);", content(1004, "untitled_1.wwf"));
            Console.run(EDITOR, "key end", "type print(2);", "key s ctrl");
            assertEquals("print(1);print(2);", content(1004, "untitled_1.wwf"));
        } finally {
            ivyLeaves();
        }
    }

    @Test
    void unsavedEditsReachTheServerWhenTheTabOrTheScreenCloses() throws Exception {
        ivyAt(1020, "file_item");
        try {
            // Escape, Ctrl+W, and Check followed by Escape, each after edits that were not saved.
            Console.run("use 1020 64 0", "type esc", "key escape");
            assertEquals("esc", content(1020, "untitled_1.wwf"));
            // The IDE opened again shows what was sent.
            String out = Console.run("use 1020 64 0", "screen");
            assertTrue(lastFrame(out).contains("(172,22) esc"));
            Console.run("key a ctrl", "type ctrlw", "key w ctrl", "key escape");
            assertEquals("ctrlw", content(1020, "untitled_1.wwf"));
            Console.run("use 1020 64 0", "key a ctrl", "type check", CHECK, "key escape");
            assertEquals("check", content(1020, "untitled_1.wwf"));
        } finally {
            ivyLeaves();
        }
    }

    @Test
    void aFileDeletedWithUnsavedEditsStaysDeleted() throws Exception {
        ivyAt(1026);
        Host.player("Ivy").setGameMode(GameType.CREATIVE);
        try {
            // untitled_1 is left with edits for untitled_2, then shift + right-click deletes it.
            Console.run("use 1026 64 0", "type gone", "key n ctrl", "key enter", "click 30 40 right shift", "key escape");
            assertNull(content(1026, "untitled_1.wwf"));
            assertNotNull(content(1026, "untitled_2.wwf"));
        } finally {
            ivyLeaves();
        }
    }

    @Test
    void aResizeKeepsTheTabsAndTheEditorsText() throws Exception {
        ivyAt(1022, "file_item");
        try {
            Console.run("use 1022 64 0", "type kept");
            // A resize builds the screen's widgets again, as the game does.
            Minecraft.getInstance().setScreen(Minecraft.getInstance().screen);
            String out = Console.run("screen", "key s ctrl");
            assertTrue(lastFrame(out).contains("(6,4) ● untitled_1.wwf") && lastFrame(out).contains("(172,22) kept"));
            assertEquals("kept", content(1022, "untitled_1.wwf"));
        } finally {
            ivyLeaves();
        }
    }

    @Test
    void runImportsTheTypewritersFilesAndStopEndsAListener() throws Exception {
        ivyAt(1006, "file_item 2");
        try {
            String out = Console.run("use 1006 64 0", "key n ctrl", "key a ctrl", "type util", "key enter",
                    "type fn greet() { print(\"hi from util\"); }", "key s ctrl", "click 20 8", EDITOR,
                    "type import util; greet();", RUN, "screen");
            String frame = lastFrame(out);
            assertTrue(frame.contains("[RUN] Running 'untitled_1.wwf'..."));
            assertTrue(frame.contains("hi from util") && frame.contains("[INFO] Script 'untitled_1.wwf' completed."));

            out = Console.run(EDITOR, "key a ctrl", "type nope();", "key r ctrl", "screen");
            assertTrue(lastFrame(out).contains("[RUNTIME ERROR] Undefined function: 'nope'"));

            out = Console.run("key a ctrl",
                    "type @listener(\"PlayerJoinEvent\") fn onJoin(PlayerJoinEvent e) { print(\"joined\"); }",
                    "key r ctrl", "join Bob", STOP, "leave Bob", "join Bob", "screen", "leave Bob");
            frame = lastFrame(out);
            assertTrue(frame.contains("is running in the background") && frame.contains("[INFO] All scripts stopped."));
            assertEquals(1, frame.split("\\) joined", -1).length - 1);
        } finally {
            ivyLeaves();
        }
    }

    @Test
    void checkListsTheLintersProblems() throws Exception {
        String out = Console.run("/setblock 1008 64 0 wwfmod:typewriter", "use 1008 64 0",
                "type fn f() { } fn f() { } @listener fn g(int a) { }", CHECK, "screen");
        String frame = lastFrame(out);
        assertTrue(frame.contains("[CHECK] 1 error(s), 1 warning(s), 0 info"));
        assertTrue(frame.contains("ERROR untitled_1.wwf:1  Duplicate function 'f'"));
        assertTrue(frame.contains("WARN  untitled_1.wwf:1  @listener on 'g' should name an event"));

        out = Console.run(EDITOR, "key a ctrl", "type print(;", CHECK, "screen");
        assertTrue(lastFrame(out).contains("ERROR untitled_1.wwf:1  Unexpected token"));
        out = Console.run(EDITOR, "key a ctrl", "type print(1);", CHECK, "screen", "key escape");
        assertTrue(lastFrame(out).contains("  No problems found."));
    }

    @Test
    void nameDialogFoldersAndTheFileBrowser() throws Exception {
        ivyAt(1010, "file_item 4", "directory_item 1");
        try {
            // Names: empty and duplicate refused; "lib" becomes lib.wwf, renamed to tools.wwf.
            String out = Console.run("use 1010 64 0", "key n ctrl", "key a ctrl", "key backspace", "key enter",
                    "type untitled_1", "key enter", "key a ctrl", "type lib", "key enter",
                    "screen", REN, NAME_BOX, "key a ctrl", "type tools", NAME_OK, "screen");
            assertTrue(out.contains("[ERROR] File name cannot be empty."));
            assertTrue(out.contains("[ERROR] A file named 'untitled_1.wwf' already exists."));
            assertTrue(out.contains("[INFO] Renamed 'lib.wwf' to 'tools.wwf'."));
            assertNotNull(content(1010, "tools.wwf"));
            assertNull(content(1010, "lib.wwf"));

            // +Dir takes the Directory item; a second folder of that name is refused.
            out = Console.run(DIR, NAME_BOX, "type sub", "key enter", DIR, NAME_BOX, "type sub", "key enter", "screen");
            assertTrue(lastFrame(out).contains("[ERROR] Folder 'sub' already exists."));
            assertTrue(files(1010).hasSubDirectory("sub"));

            // The browser: into the folder and back out.
            out = Console.run("key escape", "use 1010 64 0", "click 30 40", "screen", "click 30 40", "screen");
            String[] frames = out.split("\\[screen\\] IDEScreen");
            assertTrue(frames[2].contains("(4,21) / sub") && frames[2].contains("(4,35) <- .."));
            assertTrue(frames[3].contains("(4,35) [+] sub") && frames[3].contains("(4,63)  o  tools.wwf"));

            // Its tab and Ctrl+W close tools.wwf, a click in the browser opens it again; shift + right-click deletes it.
            out = Console.run("click 130 8", "key w ctrl", "click 30 68", "screen", "click 30 68 right shift");
            assertTrue(lastFrame(out).contains("(117,4) tools.wwf"));
            assertNull(content(1010, "tools.wwf"));

            // Right-click exports into a blank item: the folder is refused until Ivy has a blank one.
            out = Console.run("click 30 54 right", "click 30 40 right", "as Dev", "/give Ivy wwfmod:directory_item",
                    "as Ivy", "click 30 40 right", "screen", "key escape", "inv");
            assertTrue(out.contains("[INFO] Exported 'untitled_1.wwf' as FileItem."));
            assertTrue(out.contains("[ERROR] You need a blank Directory Item in your inventory to export."));
            assertTrue(out.contains("[INFO] Exported folder 'sub' as DirectoryItem."));
            assertTrue(out.contains("    untitled_1.wwf") && out.contains("    [+] sub"));
            assertTrue(out.contains("    File\n") && out.contains("    Directory\n"), "named by the mod's language file");
        } finally {
            ivyLeaves();
        }
    }

    @Test
    void browserClicksHitTheRowsDrawn() throws Exception {
        // Six files, five rows drawn: a shift + right-click in the hint strip below them deletes nothing.
        ivyAt(1016);
        Host.player("Ivy").setGameMode(GameType.CREATIVE);
        try {
            Console.run("use 1016 64 0");
            for (int i = 0; i < 5; i++) Console.run("key n ctrl", "key enter");
            Console.run("click 30 110 right shift");
            assertNotNull(content(1016, "untitled_6.wwf"));
        } finally {
            ivyLeaves();
        }
        // Scrolled to the end, then the list shrinks: a click on the first drawn row opens that row.
        var dir = new WerewolfDirectory("Scripts");
        for (int i = 1; i <= 7; i++) dir.addFile(new WerewolfFile("f" + i + ".wwf", ""));
        var browser = new FileBrowserWidget(0, 18, 140, 100);
        browser.setDirectory(dir);
        List<String> opened = new ArrayList<>();
        browser.setOnFileSelect(opened::add);
        browser.render(new GuiGraphics(), 30, 40, 0);
        browser.mouseScrolled(30, 40, 0, -10);
        dir.removeFile("f7.wwf");
        browser.refresh();
        var frame = new GuiGraphics();
        browser.render(frame, 30, 40, 0);
        browser.mouseClicked(30, 40, 0);
        assertTrue(frame.strings.contains(new GuiGraphics.DrawnString(4, 35, " o  f2.wwf")));
        assertEquals(List.of("f2.wwf"), opened);
    }

    @Test
    void aTabSavesIntoItsOwnFolderAndRenameKeepsOtherFiles() throws Exception {
        ivyAt(1024, "file_item 5", "directory_item");
        try {
            // A root file saved while the browser shows a subfolder stays in the root.
            Console.run("use 1024 64 0", "type root", "key s ctrl", DIR, NAME_BOX, "type sub", "key enter",
                    "click 30 40", EDITOR, "key end", "type 33", "key s ctrl");
            assertEquals("root33", content(1024, "untitled_1.wwf"));
            assertNull(files(1024).getSubDirectory("sub").getFile("untitled_1.wwf"));
            // Renaming onto a file of the folder that has no tab open is refused.
            String out = Console.run("click 30 40", "key n ctrl", "key a ctrl", "type a", "key enter", "type keep",
                    "key s ctrl", "key w ctrl", REN, NAME_BOX, "key a ctrl", "type a", NAME_OK, "screen");
            assertTrue(lastFrame(out).contains("[ERROR] A file named 'a.wwf' already exists in this folder."));
            assertEquals("keep", content(1024, "a.wwf"));
            assertEquals("root33", content(1024, "untitled_1.wwf"));
            // An a.wwf in sub is its own tab, and right-click exports that one, not the root's; the root's row opens the root's.
            Console.run("key escape", "click 30 40", "key n ctrl", "key a ctrl", "type a", "key enter", "type inner",
                    "key s ctrl", "click 30 54 right", "click 30 40");
            assertEquals("inner", files(1024).getSubDirectory("sub").getFile("a.wwf").getContent());
            var inv = Host.player("Ivy").getInventory();
            assertTrue(java.util.stream.IntStream.range(0, 36).anyMatch(i -> "inner".equals(FileItem.getFileContent(inv.getItem(i)))));
            out = Console.run("click 30 68", "screen");
            assertTrue(lastFrame(out).contains("(172,22) keep"), lastFrame(out));
        } finally {
            ivyLeaves();
        }
    }

    @Test
    void filesSurviveReloadAsTheServerTookThem() throws Exception {
        ivyAt(1012, "file_item 3", "directory_item 2");
        try {
            // Three new files take the three File items; the fourth, in the folder, is refused.
            String out = Console.run("use 1012 64 0", "type print(\"kept\");", "key s ctrl", "key n ctrl", "key a ctrl",
                    "type two", "key enter", DIR, NAME_BOX, "type sub", "key enter", "click 30 40",
                    "key n ctrl", "key a ctrl", "type inner", "key enter", "key n ctrl", "key a ctrl", "type four", "key enter", "screen");
            assertTrue(out.contains("[ERROR] Need a File item to create a new file."), out);
            assertNotNull(files(1012).getSubDirectory("sub").getFile("inner.wwf"));
            // Deleting inside the folder names its path from the root.
            Console.run("click 30 54 right shift", "key escape", "reload");
            out = Console.run("use 1012 64 0", "screen");
            assertTrue(lastFrame(out).contains("(6,4) untitled_1.wwf") && lastFrame(out).contains("(172,22) print(\"kept\");"));
            assertTrue(lastFrame(out).contains("(117,4) two.wwf"), out);
            assertEquals("print(\"kept\");", content(1012, "untitled_1.wwf"));
            assertEquals(0, files(1012).getSubDirectory("sub").getFileCount());
            // A folder made inside the folder lands there on the server, not at the root.
            Console.run("click 30 40", DIR, NAME_BOX, "type deep", "key enter");
            assertTrue(files(1012).getSubDirectory("sub").hasSubDirectory("deep"));
            assertFalse(files(1012).hasSubDirectory("deep"));
        } finally {
            ivyLeaves();
        }
    }
}
