/*
 * Turns server packets and local calls into client screen changes, and keeps two pieces of
 * client-side state that those screens read. Packet handlers wrap their work in mc.execute, so
 * screen swaps and state writes run on the client thread rather than the network thread. Each
 * permission packet replaces the allowed-library list, which the two query methods read. The last
 * canvas screen opened is remembered so that later frame packets can find it by canvas id.
 */
package belrovio.wwfmod.client;

import belrovio.wwfmod.client.gui.canvas.CanvasScreen;
import belrovio.wwfmod.client.gui.ide.IDEScreen;
import belrovio.wwfmod.client.gui.model.ModelEditorScreen;
import belrovio.wwfmod.client.gui.scriptable.ScriptableScreen;
import belrovio.wwfmod.client.gui.texture.TextureEditorScreen;
import belrovio.wwfmod.network.packets.CanvasFramePacket;
import belrovio.wwfmod.network.packets.CloseScriptableUIPacket;
import belrovio.wwfmod.network.packets.LibraryPermPacket;
import belrovio.wwfmod.network.packets.OpenCanvasPacket;
import belrovio.wwfmod.network.packets.OpenScriptableUIPacket;
import belrovio.wwfmod.network.packets.ScriptOutputPacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class ClientScreenHelper {

    /**
     * Written only inside mc.execute tasks. It starts empty, so every library reads as disallowed
     * until the first permission packet arrives.
     */
    private static final List<String> allowedLibraries = new ArrayList<>();

    public static void openIDEScreen(BlockPos typewriterPos) {
        Minecraft.getInstance().setScreen(new IDEScreen(typewriterPos));
    }

    public static void openTextureEditorScreen(BlockPos modelStationPos) {
        Minecraft.getInstance().setScreen(new TextureEditorScreen(modelStationPos));
    }

    public static void openModelEditorScreen(BlockPos modelStationPos) {
        Minecraft.getInstance().setScreen(new ModelEditorScreen(modelStationPos));
    }

    public static void handleScriptOutput(ScriptOutputPacket packet) {
        Minecraft mc = Minecraft.getInstance();
        mc.execute(() -> {
            // Output that arrives while another screen, or no screen, is shown is dropped rather
            // than queued.
            if (mc.screen instanceof IDEScreen ide) {
                ide.appendConsoleOutput(packet.message(), packet.isError());
            }
        });
    }

    public static void handleLibraryPerms(LibraryPermPacket packet) {
        Minecraft mc = Minecraft.getInstance();
        mc.execute(() -> {
            // Clearing first makes each packet a full replacement rather than a merge. Duplicate
            // ids in the packet are kept as sent.
            allowedLibraries.clear();
            allowedLibraries.addAll(packet.allowedLibraries());
        });
    }

    public static void handleOpenScriptableUI(OpenScriptableUIPacket packet) {
        Minecraft mc = Minecraft.getInstance();
        mc.execute(() -> mc.setScreen(new ScriptableScreen(packet.window())));
    }

    public static void handleCloseScriptableUI(CloseScriptableUIPacket packet) {
        Minecraft mc = Minecraft.getInstance();
        mc.execute(() -> {
            // Only a scriptable screen is closed, so a close packet that arrives after the player
            // has moved to another screen leaves that screen open.
            if (mc.screen instanceof ScriptableScreen) mc.setScreen(null);
        });
    }

    public static List<String> getAllowedLibraries() {
        // Returns an unmodifiable snapshot, so callers cannot change the stored list, and later
        // permission packets do not alter a list already handed out.
        return List.copyOf(allowedLibraries);
    }

    public static boolean isLibraryAllowed(String id) {
        return allowedLibraries.contains(id);
    }

    private static CanvasScreen activeCanvas = null;

    public static void handleOpenCanvas(OpenCanvasPacket packet) {
        Minecraft mc = Minecraft.getInstance();
        mc.execute(() -> {
            activeCanvas = new CanvasScreen(packet.canvasId(), packet.width(), packet.height(), packet.title(), packet.hideBackground());
            mc.setScreen(activeCanvas);
        });
    }

    public static void handleCanvasFrame(CanvasFramePacket packet) {
        Minecraft mc = Minecraft.getInstance();
        mc.execute(() -> {
            // Frames whose id does not match the remembered canvas are ignored, as are frames that
            // arrive before any canvas was opened.
            if (activeCanvas != null && activeCanvas.getCanvasId().equals(packet.canvasId())) {
                activeCanvas.setCommands(packet.commands());
            }
        });
    }
}
