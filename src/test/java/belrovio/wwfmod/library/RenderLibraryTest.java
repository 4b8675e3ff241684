/*
 * Exercises the render library's 2D overlay and 3D model builders. A local run helper prefixes
 * each script with "import render;" and runs it through ScriptManager as render.wwf, collecting
 * the output lines. The tests then read the PNG and JSON files written under wwfmod_exports in the
 * server directory, using ImageIO and Gson. They also check that export paths leaving that folder
 * are refused.
 */
package belrovio.wwfmod.library;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import belrovio.wwfmod.runtime.ScriptManager;
import host.Console;
import host.Host;

class RenderLibraryTest {

    /**
     * Unlike ScriptRunner.run, this returns the raw output list without removing a completion
     * notice, and it passes an empty file map.
     */
    private static List<String> run(String script) throws Exception {
        Console.run();
        List<String> out = new ArrayList<>();
        ScriptManager.getInstance().runScript("import render;\n" + script, "render.wwf",
                Host.actingPlayer(), Host.level(), Map.of(), out::add);
        return out;
    }

    @Test
    void overlayExportsAPngAndModelAJsonUnderTheServerDirectory() throws Exception {
        // The overlay is 4 by 2 pixels. fillRect paints the left 2 by 2 block with -65536, which
        // is 0xFFFF0000 as a signed int, and setPixel paints (3,1) with -16711936, which is
        // 0xFF00FF00. The model gets a 16 by 8 by 16 cube plus an 8-unit cube at 4,8,4 turned 45
        // degrees about y.
        List<String> out = run("""
                Overlay o = render.overlay2d.new(4, 2);
                o.fillRect(0, 0, 2, 2, -65536);
                o.setPixel(3, 1, -16711936);
                o.export("scriptui/o.png");
                Model m = render.model3d.new("box");
                m.setTexture("all", "minecraft:block/stone");
                m.addCube(0, 0, 0, 16, 8, 16);
                m.addCubeRotated(4, 8, 4, 8, 8, 8, "all", 0, 45, 0);
                m.preview();
                m.export("scriptui/box.json");
                """);
        // preview reports the two cubes as elements and the one texture key that was set.
        assertTrue(out.contains("[render] Model 'box': 2 elements, textures: [all]"), out.toString());
        Path dir = Host.level().getServer().getServerDirectory().resolve("wwfmod_exports/scriptui");

        BufferedImage png = ImageIO.read(dir.resolve("o.png").toFile());
        assertEquals(4, png.getWidth());
        assertEquals(2, png.getHeight());
        // Pixel (1,1) lies inside the filled block. (2,0) was never drawn, so it reads 0, fully
        // transparent.
        assertEquals(0xFFFF0000, png.getRGB(1, 1));
        assertEquals(0xFF00FF00, png.getRGB(3, 1));
        assertEquals(0, png.getRGB(2, 0));

        JsonObject model = JsonParser.parseString(Files.readString(dir.resolve("box.json"))).getAsJsonObject();
        assertEquals("minecraft:block/stone", model.getAsJsonObject("textures").get("all").getAsString());
        JsonArray els = model.getAsJsonArray("elements");
        assertEquals(2, els.size());
        // addCubeRotated takes a position and a size: 4,8,4 plus 8 on each axis gives to =
        // 12,16,12, written as floats.
        assertEquals("[4.0,8.0,4.0]", els.get(1).getAsJsonObject().get("from").toString());
        assertEquals("[12.0,16.0,12.0]", els.get(1).getAsJsonObject().get("to").toString());
        JsonObject rot = els.get(1).getAsJsonObject().getAsJsonObject("rotation");
        // Only the y angle is non-zero (0, 45, 0), so the rotation names axis y with 45 degrees.
        assertEquals("y", rot.get("axis").getAsString());
        assertEquals(45.0, rot.get("angle").getAsDouble());
        // Faces of the plain cube refer to the "all" texture through a "#" reference.
        assertEquals("#all", els.get(0).getAsJsonObject().getAsJsonObject("faces")
                .getAsJsonObject("up").get("texture").getAsString());
    }

    @Test
    void aCubeWithShadeOffExportsShadeFalse() throws Exception {
        run("""
                Model m = render.model3d.new("flat");
                m.addCube(0, 0, 0, 16, 16, 16).setShade(false);
                m.export("scriptui/flat.json");
                """);
        Path file = Host.level().getServer().getServerDirectory().resolve("wwfmod_exports/scriptui/flat.json");
        JsonObject model = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        // String.valueOf on the JsonElement gives false without quotes, so shade is written as a
        // JSON boolean, not a string.
        assertEquals("false", String.valueOf(model.getAsJsonArray("elements").get(0).getAsJsonObject().get("shade")));
    }

    @Test
    void exportsOutsideTheExportDirectoryAreRefused() throws Exception {
        // Paths climbing out with ".." fail for both exporters, and the error is the first output
        // line.
        assertTrue(run("render.overlay2d.new(1, 1).export(\"../o.png\");").get(0)
                .startsWith("[RUNTIME ERROR] render.overlay2d.export() failed: path outside export directory"));
        assertTrue(run("render.model3d.new(\"m\").export(\"../../m.json\");").get(0)
                .startsWith("[RUNTIME ERROR] render.model3d.export() failed: path outside export directory"));
    }
}
