/*
 * Builds small networks of computers and cables and checks which peers each computer sees, packet
 * delivery to a listening script, and network monitor subscriptions. A script is written into a
 * File item and used on a computer to load it, then the computer is used with an empty hand to run
 * it. All output, including the listener's background prints and monitor lines, is read from the
 * console text of that use.
 */
package belrovio.wwfmod.network;

import static org.junit.jupiter.api.Assertions.*;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import belrovio.wwfmod.block.ComputerBlockEntity;
import belrovio.wwfmod.item.FileItem;
import belrovio.wwfmod.item.WerewolfItems;
import belrovio.wwfmod.runtime.ScriptManager;
import host.Console;
import host.Host;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/** Computers joined by cables, scripts loaded from File items, the network monitor (x 1200-1239). */
class NetworkTest {

    /** Right-clicks the block holding the stack in slot 8, then empties the slot again. */
    private static String useWith(ItemStack stack, String pos) throws Exception {
        // Slot 8 and the selected slot are put back in finally, so the player's hand is as before.
        Inventory inv = Host.actingPlayer().getInventory();
        int was = inv.selected;
        inv.setItem(8, stack);
        try {
            return Console.run("hold 8", "use " + pos);
        } finally {
            inv.setItem(8, ItemStack.EMPTY);
            inv.selected = was;
        }
    }

    /** Loads the script into the computer from a File item, then runs it with an empty hand. */
    private static String run(String pos, String source) throws Exception {
        // The first use loads the source from the File item into the computer; only the second
        // use, empty-handed, runs it and returns its output.
        ItemStack file = new ItemStack(WerewolfItems.FILE_ITEM.get());
        FileItem.setFileContent(file, "net.wwf", source);
        useWith(file, pos);
        return useWith(ItemStack.EMPTY, pos);
    }

    /** Computer A at x, a cable at x+1, computer B at x+2: A creative, B with the network upgrader. */
    private static String[] network(int x) throws Exception {
        // A sits at x and B at x+2, joined by the cable at x+1.
        Console.run("/setblock " + x + " 64 0 wwfmod:computer", "/setblock " + (x + 1) + " 64 0 wwfmod:cable",
                "/setblock " + (x + 2) + " 64 0 wwfmod:computer");
        useWith(new ItemStack(WerewolfItems.UPG_CREATIVE.get()), x + " 64 0");
        useWith(new ItemStack(WerewolfItems.UPG_LIB_NETWORK.get()), (x + 2) + " 64 0");
        return new String[] {address(x, 0), address(x + 2, 0)};
    }

    private static String address(int x, int z) {
        // The cast holds only where a computer stands at (x, 64, z).
        return ((ComputerBlockEntity) Host.level().getBlockEntity(new BlockPos(x, 64, z))).getAddress();
    }

    /**
     * Runs in the background and prints each packet it receives, including the header k.
     */
    private static final String LISTENER = """
            @listener
            fn onPacket(PacketReceiveEvent e) { print("got " + e.from + " " + e.name + " " + e.value + " " + e.k); }
            """;
    /**
     * Expected to print "true 1 false": sending to the first peer succeeds, the broadcast reaches
     * one peer, and the unknown address fails.
     */
    private static final String SENDER = """
            var p = network.newPacket(); p.setName("ping"); p.setValue(42); p.setHeader("k", "v");
            print(network.send(network.peers()[0], p), network.broadcast(p), network.send("wwf:nope", p));
            """;

    /** Starts the listener on the computer and returns its background script's id. */
    private static UUID listen(String pos) throws Exception {
        // The background script's id is read from the load-and-run output, so it can be stopped in
        // finally.
        Matcher m = Pattern.compile("background\\. ID: (\\S+)").matcher(run(pos, LISTENER));
        assertTrue(m.find());
        return UUID.fromString(m.group(1));
    }

    @Test
    void cablesAndComputersChangeThePeers() throws Exception {
        String[] ab = network(1200);
        String peers = "print(network.address, network.peers());";
        // A sees only B across the cable.
        assertTrue(run("1200 64 0", peers).contains("[chat Dev] " + ab[0] + " [" + ab[1] + "]"));
        Console.run("break 1201 64 0");
        assertTrue(run("1200 64 0", peers).contains(ab[0] + " []"));
        Console.run("/setblock 1201 64 0 wwfmod:cable");
        // The script already loaded on A runs again without the File item, and B is back once the
        // cable returns.
        assertTrue(useWith(ItemStack.EMPTY, "1200 64 0").contains(ab[0] + " [" + ab[1] + "]"));
        // A computer placed on or broken off the network changes the peers as a cable does.
        Console.run("break 1202 64 0", "/setblock 1201 64 1 wwfmod:computer");
        // The new computer touches the cable, and B is gone, so it is A's only peer.
        assertTrue(useWith(ItemStack.EMPTY, "1200 64 0").contains(ab[0] + " [" + address(1201, 1) + "]"));
    }

    @Test
    void sendAndBroadcastReachTheListeningPeer() throws Exception {
        String[] ab = network(1210);
        UUID id = listen("1212 64 0");
        try {
            String out = run("1210 64 0", SENDER);
            assertTrue(out.contains("[chat Dev] true 1 false"), out);
            // Two copies of the line, one from send and one from broadcast. split with -1 keeps
            // trailing empty parts, so the part count minus one counts the matches.
            assertEquals(2, out.split("got " + ab[0] + " ping 42 v", -1).length - 1, out);
        } finally {
            ScriptManager.getInstance().stopScript(id);
        }
        // After the listener is stopped, wrong argument kinds and an unknown field each stop the
        // script with a runtime error.
        String out = run("1210 64 0", "network.send(\"x\", 5);");
        assertTrue(out.contains("[RUNTIME ERROR] network.send: 2nd argument must be a packet"), out);
        out = run("1210 64 0", "network.broadcast(\"x\");");
        assertTrue(out.contains("[RUNTIME ERROR] network.broadcast: argument must be a packet"), out);
        out = run("1210 64 0", "print(network.port);");
        assertTrue(out.contains("[RUNTIME ERROR] network has no field 'port'"), out);
    }

    @Test
    void monitorShowsThePacketsOfItsNetworkToSubscribers() throws Exception {
        String[] ab = network(1220);
        // The monitor at (1221, 64, 1) touches the cable; the one at (1225, 64, 0) touches
        // nothing.
        Console.run("/setblock 1221 64 1 wwfmod:network_monitor", "/setblock 1225 64 0 wwfmod:network_monitor");
        String out = Console.run("use 1221 64 1", "use 1225 64 0");
        assertTrue(out.contains("§a[Monitor] Now listening. 0 packets captured so far."), out);
        assertTrue(out.contains("§7[Monitor] No packets captured yet."), out);

        String line = "§7[Monitor] §f" + ab[0] + " §8-> §f" + ab[1] + " §7| §eping §7= §f42 §8[k=v]";
        out = run("1220 64 0", SENDER);
        // Sent and broadcast once each; the monitor without a cable sees neither.
        assertEquals(2, out.split(Pattern.quote(line), -1).length - 1, out);

        // Using each monitor again ends its subscription; the next send must show no monitor
        // lines.
        out = Console.run("use 1221 64 1", "use 1225 64 0");
        assertTrue(out.contains("§7[Monitor] You have stopped listening to this network."), out);
        assertFalse(run("1220 64 0", SENDER).contains("[Monitor]"));
        out = Console.run("use 1221 64 1", "use 1221 64 1");
        // The count 4 is the two packets seen while subscribed plus the two sent after
        // unsubscribing, so capturing goes on with no one listening.
        assertTrue(out.contains("Now listening. 4 packets captured so far.") && out.contains("=== Last 4 packet(s) ==="), out);
    }

    @Test
    void offAComputerTheNetworkLibraryRefuses() throws Exception {
        // The script is typed into a typewriter and run with ctrl+r, so the network library is
        // used from outside a computer.
        String out = Console.run("/setblock 1230 64 0 wwfmod:typewriter", "use 1230 64 0", "click 200 100",
                "type print(network.peers());", "key r ctrl", "screen", "key escape");
        assertTrue(out.contains("[RUNTIME ERROR] network library only works on a Computer block (not from typewriter)."), out);
    }
}
