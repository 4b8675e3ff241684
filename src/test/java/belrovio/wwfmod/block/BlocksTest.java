/*
 * End-to-end tests driven through a test host. The first places a typewriter, types and saves in
 * its IDE, reloads the world, and checks the file was kept; it then checks that a model station
 * opens its editor. The second lays computers and cables on one row and checks that placing and
 * breaking a cable changes the peers NetworkManager reports.
 */
package belrovio.wwfmod.block;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import belrovio.wwfmod.client.gui.ide.IDEScreen;
import belrovio.wwfmod.client.gui.model.ModelEditorScreen;
import belrovio.wwfmod.network.NetworkManager;
import host.ClientHost;
import host.Host;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;

class BlocksTest {

    @Test
    void typewriterOpensTheIdeAndKeepsItsFilesOverReload(@TempDir Path run) throws Exception {
        Host.start(run);
        // Within reach of Dev at spawn, so the IDE's save packet is accepted.
        BlockPos pos = new BlockPos(-3, 64, 0);
        Host.command(Host.actingPlayer(), "/setblock -3 64 0 wwfmod:typewriter");
        Host.command(Host.actingPlayer(), "/give Dev wwfmod:file_item");
        Host.use(Host.actingPlayer(), pos);
        assertInstanceOf(IDEScreen.class, Minecraft.getInstance().screen);
        // The file name asserted below, untitled_1.wwf, is the name the IDE gives this first
        // buffer.
        ClientHost.type("print(\"hi\")");
        ClientHost.key("s", true, false);
        ClientHost.key("escape", false, false);

        // After a reload the block entity is read back from saved data, so the assertion below
        // exercises saveAdditional and loadAdditional, not just the live object.
        Host.reload();
        TypewriterBlockEntity be = (TypewriterBlockEntity) Host.level().getBlockEntity(pos);
        assertEquals("print(\"hi\")", be.getFileSystem().getFile("untitled_1.wwf").getContent());

        Host.command(Host.actingPlayer(), "/setblock -3 64 4 wwfmod:model_station");
        Host.use(Host.actingPlayer(), new BlockPos(-3, 64, 4));
        assertInstanceOf(ModelEditorScreen.class, Minecraft.getInstance().screen);
    }

    @Test
    void placingAndBreakingACableChangesThePeers(@TempDir Path run) throws Exception {
        Host.start(run);
        Host.command(Host.actingPlayer(), "/setblock 200 64 0 wwfmod:computer");
        Host.command(Host.actingPlayer(), "/setblock 203 64 0 wwfmod:computer");
        // The computers sit at x = 200 and 203 with one cable at 201, which leaves a gap at 202
        // and so no network between them.
        Host.command(Host.actingPlayer(), "/setblock 201 64 0 wwfmod:cable");
        ComputerBlockEntity a = (ComputerBlockEntity) Host.level().getBlockEntity(new BlockPos(200, 64, 0));
        ComputerBlockEntity b = (ComputerBlockEntity) Host.level().getBlockEntity(new BlockPos(203, 64, 0));
        // Fills the cache for the one-cable network, which must be dropped by the next cable.
        assertTrue(NetworkManager.get().findPeers(a).isEmpty());

        // Only the invalidateAt call in CableBlock.onPlace drops the empty result cached above.
        // Without it, findPeers would still return nothing here.
        Host.command(Host.actingPlayer(), "/setblock 202 64 0 wwfmod:cable");
        assertEquals(java.util.List.of(b), NetworkManager.get().findPeers(a));

        // Breaking the cable goes through onRemove, which clears the cache again so that the split
        // network is seen.
        Host.breakBlock(Host.actingPlayer(), new BlockPos(202, 64, 0));
        assertTrue(NetworkManager.get().findPeers(a).isEmpty());
    }
}
