/*
 * Checks the data stores a script can reach, plus WorldScriptData. The stores are player_db,
 * player_meta, session, world_db, mod_db, Db scopes taken from world_db, and computerData. Most
 * checks run scripts through ScriptRunner.run with the console command "reload" between a write
 * and a read, to see which values persist. Keys carry a "corelibs_" prefix, and the scripts remove
 * what they wrote because the stores outlive a single run.
 */
package belrovio.wwfmod.library;

import belrovio.wwfmod.data.WorldScriptData;
import belrovio.wwfmod.filesystem.WerewolfFile;
import belrovio.wwfmod.item.FileItem;
import belrovio.wwfmod.item.WerewolfItems;
import host.Console;
import host.Host;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

import static belrovio.wwfmod.lang.ScriptRunner.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DataLibraryTest {

    @Test
    void storesKeepValuesOverReload() throws Exception {
        // Writes one typed value into each store. The read after reload expects every one back,
        // the session value included.
        run("""
                player_db.setString("corelibs_s", "p"); player_meta.setBool("corelibs_b", true); session.setLong("corelibs_n", 4);
                world_db.setFloat("corelibs_f", 0.5); mod_db.setInt("corelibs_m", 3);
                """);
        Console.run("reload");
        // The second script removes each key after reading it, so later runs start without them.
        assertEquals("p true 4 0.5 3", run("""
                print(player_db.getString("corelibs_s"), player_meta.getBool("corelibs_b"), session.getLong("corelibs_n"),
                      world_db.getFloat("corelibs_f"), mod_db.getInt("corelibs_m"));
                player_db.remove("corelibs_s"); player_meta.remove("corelibs_b"); session.remove("corelibs_n");
                world_db.remove("corelibs_f"); mod_db.remove("corelibs_m");
                """));
    }

    @Test
    void worldScriptDataKeepsGenericDataOverReload() throws Exception {
        // Called with no commands before Host.level() is read, as the render tests' helper does
        // too.
        Console.run();
        CompoundTag tag = new CompoundTag();
        tag.putString("v", "kept");
        // Stores a compound directly in the level's WorldScriptData. After reload, a fresh get for
        // the same level must still return the "v" string.
        WorldScriptData.get(Host.level()).setGenericData("corelibs_g", tag);
        Console.run("reload");
        assertEquals("kept", WorldScriptData.get(Host.level()).getGenericData("corelibs_g").getString("v"));
    }

    @Test
    void untypedValuesScopesKeysAndUnknownMethod() {
        // get on a missing key gives null. Untyped get returns 7, 0.25, 1 for true, and txt. Typed
        // getters on a missing key give 0 and a string of length 0. has("corelibs_scope") is false
        // right after scope(), and true once values are set. keys("a") returns only the keys
        // starting with a, namely a1 and a2. remove turns has("b") false.
        assertEquals("""
                null 7 0.25 1 txt 0 0
                false [a1, a2] true true
                false""", run("""
                Db d = world_db.scope("corelibs_scope");
                bool created = world_db.has("corelibs_scope");
                d.set("a1", 7); d.set("a2", 0.25); d.set("b", true); d.set("t", "txt");
                print(d.get("none"), d.get("a1"), d.get("a2"), d.get("b"), d.get("t"), d.getInt("none"), d.getString("none").length());
                print(created, d.keys("a"), world_db.has("corelibs_scope"), d.has("b"));
                d.remove("b");
                print(d.has("b"));
                world_db.remove("corelibs_scope");
                """));
        // A value stored with setFloat reads back through untyped get as 0.5.
        assertEquals("0.5", run("world_db.setFloat(\"corelibs_f2\", 0.5); print(world_db.get(\"corelibs_f2\")); world_db.remove(\"corelibs_f2\");"));
        // An unknown method on a store is a runtime error that names db.
        assertTrue(run("world_db.drop(\"x\");").startsWith("[RUNTIME ERROR] db has no method 'drop'"));
    }

    @Test
    void computerDataNeedsTheUnlockAndSurvivesReload() throws Exception {
        // Puts the script file and the data upgrade straight into the acting player's inventory
        // and remembers the selected slot. The finally block empties slots 6 to 8, restores the
        // selection, and removes the computer.
        Inventory inv = Host.actingPlayer().getInventory();
        ItemStack file = new ItemStack(WerewolfItems.FILE_ITEM.get());
        FileItem.setFile(file, new WerewolfFile("count.wwf", """
                print(computerData.getInt("runs"), computerData.getString("who"));
                computerData.setInt("runs", computerData.getInt("runs") + 1);
                computerData.setString("who", "dev");
                """));
        inv.setItem(7, file);
        inv.setItem(8, new ItemStack(WerewolfItems.UPG_LIB_DATA.get()));
        int selected = inv.selected;
        try {
            // The file in slot 7 is used on the computer, then a use from the empty slot 6 runs
            // it. Without the data upgrade, computerData is undefined.
            String locked = Console.run("/setblock 1502 64 0 wwfmod:computer", "hold 7", "use 1502 64 0", "hold 6", "use 1502 64 0");
            assertTrue(locked.contains("[chat Dev] [RUNTIME ERROR] Undefined variable: 'computerData'"), locked);
            // Using the upgrade from slot 8 installs it. The next two runs print "0 " and then "1
            // dev"; only the second is asserted.
            String before = Console.run("hold 8", "use 1502 64 0", "hold 6", "use 1502 64 0", "use 1502 64 0");
            assertTrue(before.contains("[chat Dev] 1 dev\n"), before);
            // The count survives a reload, so the next run prints 2.
            String after = Console.run("reload", "use 1502 64 0");
            assertTrue(after.contains("[chat Dev] 2 dev\n"), after);
        } finally {
            for (int slot = 6; slot <= 8; slot++) inv.setItem(slot, ItemStack.EMPTY);
            inv.selected = selected;
            Console.run("/setblock 1502 64 0 minecraft:air");
        }
    }
}
