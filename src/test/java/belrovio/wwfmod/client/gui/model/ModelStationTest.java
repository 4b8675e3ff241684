package belrovio.wwfmod.client.gui.model;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Collections;

import org.junit.jupiter.api.Test;

import belrovio.wwfmod.block.ModelStationBlockEntity;
import host.Console;
import host.Host;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;

/**
 * The model station's editors on a 427x240 screen (x 1240-1249). Model editor: cuboid rows at y 40
 * + 14i, fields X..D at y 24 + 14i (a click at x 410 puts the cursor at the end), Apply, and + Cube,
 * Remove, Save, Texture along the bottom. Texture editor: tools at y 50 (Pencil 26, Eraser 48, Fill
 * 70, Eyedropper 90), green swatch (63,100), blue (19,111), canvas pixel (x,y) at (130+11x, 35+11y),
 * Zoom + / Zoom - / Undo / Clear / Save / 3D Model at x 340, y 35 / 53 / 75 / 100 / 120 / 142.
 */
class ModelStationTest {
    private static final int GREEN = 0xFF00FF00, BLUE = 0xFF0000FF;

    private static ModelStationBlockEntity station(int x) {
        return (ModelStationBlockEntity) Host.level().getBlockEntity(new BlockPos(x, 64, 0));
    }

    @Test
    void modelEditorEditsAndSavesTheCuboids() throws Exception {
        String out = Console.run("/setblock 1240 64 0 wwfmod:model_station", "use 1240 64 0",
                "click 30 228", "click 30 228", "click 20 54",
                "click 410 24", "key backspace", "type 3", "click 410 66", "key backspace", "type 0",
                "click 348 110", "click 20 40", "click 90 228",
                // Not a number: Apply leaves the cuboid as it was.
                "click 410 38", "type x", "click 348 110", "click 20 40", "screen", "click 150 228");
        assertTrue(out.contains("[screen] ModelEditorScreen") && out.contains("(4,37) [0] (3,0,0) 0×4×4")
                && out.contains("(325,22) 3") && out.contains("(110,23) 1 cubes"), out);
        // A size below 0.1 is kept at 0.1.
        assertArrayEquals(new float[] {3, 0, 0, 0.1f, 4, 4}, station(1240).getCuboids().get(0));
        out = Console.run("click 210 228", "key escape");
        assertTrue(out.contains("[screen] TextureEditorScreen"), out);
    }

    @Test
    void applyKeepsTheFractionOfAFieldLeftAlone() throws Exception {
        // X is set to 1.5; after selecting the cuboid again only Y is edited.
        Console.run("/setblock 1246 64 0 wwfmod:model_station", "use 1246 64 0", "click 30 228",
                "click 410 24", "key backspace", "type 1.5", "click 348 110", "click 20 40",
                "click 410 38", "key backspace", "type 2", "click 348 110", "click 150 228", "key escape");
        assertArrayEquals(new float[] {1.5f, 2, 0, 4, 4, 4}, station(1246).getCuboids().get(0));
    }

    @Test
    void resizingKeepsUnsavedCuboidsAndPainting() throws Exception {
        Minecraft mc = Minecraft.getInstance();
        Console.run("/setblock 1248 64 0 wwfmod:model_station", "use 1248 64 0", "click 30 228");
        // A window resize runs init again.
        mc.screen.init(mc, 427, 240);
        assertTrue(Console.run("screen").contains("(110,23) 1 cubes"));
        Console.run("click 210 228", "click 63 100", "click 130 35");
        mc.screen.init(mc, 427, 240);
        String out = Console.run("screen", "key escape");
        assertTrue(out.contains("(125,210) (0,0) #00FF00 α=255"), out);
    }

    @Test
    void cuboidListScrollsNoFurtherThanItsLastRow() throws Exception {
        Console.run();
        // Six rows fit under the header of a 100 high list.
        CuboidListWidget list = new CuboidListWidget(0, 20, 160, 100);
        list.setCuboids(Collections.nCopies(8, new float[6]));
        list.render(new GuiGraphics(), 20, 60, 0);
        for (int i = 0; i < 10; i++) list.mouseScrolled(20, 60, 0, -1);
        GuiGraphics g = new GuiGraphics();
        list.render(g, 20, 60, 0);
        assertTrue(g.strings.stream().anyMatch(s -> s.text().startsWith("[2]")), g.strings.toString());
        assertTrue(g.strings.stream().anyMatch(s -> s.text().startsWith("[7]")), g.strings.toString());
    }

    @Test
    void textureEditorPaintsErasesFillsPicksAndSaves() throws Exception {
        String out = Console.run("/setblock 1242 64 0 wwfmod:model_station", "use 1242 64 0", "click 210 228",
                "click 63 100", "drag 130 35 163 35", "click 141 35 right", "click 48 50", "click 152 35", "screen",
                "key z ctrl", "click 90 50", "click 152 35", "screen");
        assertTrue(out.contains("(125,210) (2,0) #000000 α=0") && out.contains("(125,210) (2,0) #00FF00 α=255"), out);

        // Fill floods the clear area, (1,0) with it, and stops at the green pixels; the eyedropper
        // then takes green back for the pencil.
        Console.run("click 19 111", "click 70 50", "click 130 46", "click 90 50", "click 130 35",
                "click 26 50", "click 130 57", "click 340 120");
        int[] px = station(1242).getTexturePixels();
        assertEquals(GREEN, px[0]);
        assertEquals(BLUE, px[1]);
        assertEquals(GREEN, px[2]);
        assertEquals(BLUE, px[255]);
        assertEquals(GREEN, px[2 * 16]);

        out = Console.run("click 340 35", "click 90 50", "click 130 35", "screen", "click 340 53", "click 130 35", "screen",
                "click 340 100", "click 130 35", "screen", "click 340 75", "click 130 35", "screen", "click 340 142");
        assertTrue(out.contains("(125,242) (0,0) #00FF00"), out);
        assertTrue(out.contains("(125,210) (0,0) #000000 α=0") && out.contains("(125,210) (0,0) #00FF00"), out);
        assertTrue(out.endsWith("[screen] ModelEditorScreen\n"), out);
        Console.run("key escape");
        // Clear was not saved.
        assertEquals(GREEN, station(1242).getPixel(0, 0));
    }

    @Test
    void savedTextureAndCuboidsReachTheServerAndComeBack() throws Exception {
        // The texture's Save comes back to the client: reopened, the eyedropper shows the pixel.
        String out = Console.run("/setblock 1244 64 0 wwfmod:model_station", "use 1244 64 0", "click 30 228", "click 30 228",
                "key s ctrl", "click 210 228", "click 141 35", "key s ctrl", "key escape",
                "use 1244 64 0", "click 210 228", "click 90 50", "click 141 35", "screen", "key escape");
        assertTrue(out.contains("(125,210) (1,0) #FF0000"), out);
        out = Console.run("reload", "use 1244 64 0", "screen", "key escape");
        assertTrue(out.contains("(110,23) 2 cubes"), out);
        assertEquals(0xFFFF0000, station(1244).getPixel(1, 0));
        assertArrayEquals(new float[] {0, 0, 0, 4, 4, 4}, station(1244).getCuboids().get(1));
    }
}
