/*
 * Runs scripts that open canvases through the test host and checks how those canvases behave. Host
 * ticks and simulated clicks and keys drive the scripts' callbacks. The tests then read either the
 * text the open screen draws or the script's printed lines. Every test shares one host and the
 * CanvasManager's per-player canvas lookup, so each test closes the canvases it opens.
 */
package belrovio.wwfmod.client.gui.canvas;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import belrovio.wwfmod.library.gui.CanvasManager;
import belrovio.wwfmod.runtime.ScriptManager;
import host.ClientHost;
import host.Console;
import host.Host;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.server.level.ServerPlayer;

class CanvasScreenTest {

    /** The canvas's own text at canvas-local (5, 5); a 100x60 canvas is centred at (163, 90). */
    private static String canvasText() {
        // A fresh GuiGraphics records only this frame's strings. The filter at 168 = 163 + 5 and
        // 95 = 90 + 5 then finds the text that onDraw drew last.
        GuiGraphics g = new GuiGraphics();
        Minecraft.getInstance().screen.render(g, 0, 0, 0f);
        return g.strings.stream().filter(s -> s.x() == 168 && s.y() == 95)
                .map(GuiGraphics.DrawnString::text).findFirst().orElse(null);
    }

    @Test
    void scriptCanvasDrawsItsFramesAndGetsInputBack() throws Exception {
        // The host starts once per process; tests share its run directory.
        Host.start(Path.of("target", "test-run"));
        List<String> out = new ArrayList<>();
        ScriptManager.getInstance().runScript("""
                import gui;
                Canvas c = gui.canvas.new(100, 60);
                string last = "none";
                int ticks = 0;
                c.onTick(fn() { ticks++; });
                c.onClose(fn() { print("closed after " + ticks + " ticks"); });
                c.onDraw(fn() { c.clear(); c.drawText(5, 5, last, 16777215); });
                c.onMouse(fn(int x, int y, int b, bool d) { last = "mouse " + x + "," + y + " " + b + " " + d; });
                c.onKey(fn(string k, bool d) { last = "key " + k + " " + d; });
                c.show();
                """, "canvas.wwf", Host.actingPlayer(), Host.level(), Map.of(), out::add);
        // On failure the message carries the script's printed output, which shows why no
        // CanvasScreen opened.
        assertInstanceOf(CanvasScreen.class, Minecraft.getInstance().screen, String.join("\n", out));
        Host.tick();
        assertEquals("none", canvasText());

        // Screen point (200, 120) minus the canvas origin (163, 90) gives the canvas-local 37,30
        // expected below.
        ClientHost.click(200, 120, true);
        Host.tick();
        assertEquals("mouse 37,30 1 false", canvasText());
        // Because this click is dropped, the next frame shows only the key event.
        ClientHost.click(10, 10, false); // outside the canvas: not sent
        ClientHost.key("q", false, false);
        Host.tick();
        assertEquals("key q false", canvasText());

        // Escape closes both the screen and the player's canvas entry, and it fires onClose with
        // no further tick.
        ClientHost.key("escape", false, false);
        assertNull(Minecraft.getInstance().screen);
        assertNull(CanvasManager.get().getCanvasForPlayer(Host.actingPlayer().getUUID()));
        // onTick ran once for each of the three Host.tick calls above, so ticks is 3.
        assertEquals("closed after 3 ticks", out.get(out.size() - 1));
    }

    @Test
    void aCanvasShownFromATickCallbackLeavesTheOtherCanvasesTicking() throws Exception {
        Console.run();
        ServerPlayer ivy = Host.join("Ivy14");
        try {
            List<String> out = new ArrayList<>();
            // Each of the two players gets a canvas whose tick callback shows a new canvas for
            // that player. One tick must still reach both original canvases, which gives exactly
            // two "tick" lines.
            for (ServerPlayer p : List.of(Host.actingPlayer(), ivy))
                ScriptManager.getInstance().runScript("""
                        import gui;
                        Canvas c = gui.canvas.new(50, 50);
                        c.onTick(fn() { print("tick"); Canvas d = gui.canvas.new(40, 40); d.show(); });
                        c.show();
                        """, "again.wwf", p, Host.level(), Map.of(), out::add);
            Host.tick();
            assertEquals(2, Collections.frequency(out, "tick"), String.join("\n", out));
        } finally {
            // The console key only closes the acting player's screen. Ivy's canvas is closed
            // through the manager by its id before she leaves.
            Console.run("key escape");
            CanvasManager.get().handleClose(CanvasManager.get().getCanvasForPlayer(ivy.getUUID()).getId());
            Host.leave(ivy);
        }
    }

    @Test
    void eachTickHasTheWholeInstructionBudget() throws Exception {
        Console.run();
        ScriptManager.getInstance().runScript("""
                import gui;
                Canvas c = gui.canvas.new(50, 50);
                c.onTick(fn() { int i = 0; while (i < 1000) { i++; } });
                c.show();
                """, "busy.wwf", Host.actingPlayer(), Host.level(), Map.of(), s -> {});
        // Ten ticks each run a 1000-step loop. Any "Canvas error" would mean those steps ran over
        // the instruction budget.
        String out = Console.run("tick 10");
        Console.run("key escape", "tick");
        assertFalse(out.contains("Canvas error"), out);
    }

    @Test
    void aScriptErrorWhileDrawingClosesTheCanvasAndTellsThePlayer() throws Exception {
        Console.run();
        ScriptManager.getInstance().runScript("""
                import gui;
                Canvas c = gui.canvas.new(50, 50);
                c.onDraw(fn() { c.drawText(0, 0, missing, 0); });
                c.show();
                """, "broken.wwf", Host.actingPlayer(), Host.level(), Map.of(), s -> {});
        // The first tick draws the canvas, so it reports the error in red to the acting player's
        // chat.
        assertTrue(Console.run("tick").contains("[chat Dev] §c[GUI] Canvas error: "));
        Console.run("tick", "key escape");
        assertNull(CanvasManager.get().getCanvasForPlayer(Host.actingPlayer().getUUID()));
    }
}
