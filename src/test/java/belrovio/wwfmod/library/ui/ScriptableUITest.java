/*
 * Checks script-built UI windows end to end. A script creates a window and widgets and registers
 * callbacks, then opens the window for the acting player. Console commands then read the screen,
 * click, type and press keys, and the tests assert on drawn text positions, on what the callbacks
 * print and on the open screen. A window reopened from a callback shows values the server received
 * from the client. The last test round-trips a window through the packet codec to check that
 * property kinds survive.
 */
package belrovio.wwfmod.library.ui;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import belrovio.wwfmod.network.packets.OpenScriptableUIPacket;
import belrovio.wwfmod.runtime.ScriptManager;
import host.Console;
import host.Host;
import io.netty.buffer.Unpooled;
import net.minecraft.network.FriendlyByteBuf;

class ScriptableUITest {

    /**
     * Every onClick that changes the label calls w.open() again, so the new text shows on the
     * screen read next.
     */
    private static final String SCRIPT = """
            import ui;
            Window w = ui.window.new("Demo", 260, 200);
            Widget l = ui.label.new("Hello");
            l.setX(30);
            Widget t = ui.textfield.new();
            t.setX(20);
            t.setWidth(100);
            string seen = "";
            t.onChange(fn(string id, string v) { seen = v; });
            Widget c = ui.checkbox.new("Opt");
            c.setChecked(true);
            c.setWidth(90);
            c.onToggle(fn(string id, string v) { seen = seen + "/" + v; });
            Widget b = ui.button.new("Press");
            b.setX(10);
            b.setWidth(70);
            b.onClick(fn(string id, string v) { l.setText(id + " [" + v + "] " + seen + " " + t.getValue() + " " + c.isChecked()); w.open(); });
            Widget s = ui.slider.new();
            s.setRange(0, 200);
            s.setWidth(100);
            Widget off = ui.button.new("Off");
            off.setEnabled(false);
            off.onClick(fn(string id, string v) { w.close(); });
            Widget x = ui.button.new("Close");
            x.onClick(fn(string id, string v) { w.close(); });
            w.add(b); w.add(t); w.add(l); w.add(c); w.add(s); w.add(off); w.add(x);
            w.open();
            """;

    @Test
    void scriptWindowShowsItsWidgetsAndHearsThem() throws Exception {
        Console.run();
        List<String> out = new ArrayList<>();
        // Callback prints go to out, which appears in a failure message.
        ScriptManager.getInstance().runScript(SCRIPT, "ui.wwf", Host.actingPlayer(), Host.level(), Map.of(), out::add);
        // A 260x200 window is centred at (83, 20); widgets start at (91, 40), buttons centre their text.
        String shown = Console.run("screen");
        for (String s : List.of("(121,44) Press", "(121,80) Hello", "(115,96) [x] Opt", "(138,116) 0"))
            assertTrue(shown.contains(s), s + " in\n" + shown + out);

        // The clicks focus the text field and type "hi", untick the checkbox, and hit the middle
        // of the 100-wide slider over 0–200, giving 100.0. The value is drawn centred, so it
        // starts further left than the "0" did.
        shown = Console.run("click 150 66", "type hi", "click 110 98", "click 141 120", "screen");
        for (String s : List.of("(115,63) hi", "(115,96) [ ] Opt", "(126,116) 100.0"))
            assertTrue(shown.contains(s), s + " in\n" + shown);

        // onChange and onToggle saw the text and the toggle, onClick gets (widgetId, value), and the server holds the text and the toggle.
        shown = Console.run("click 110 46", "screen");
        // The button passes an empty value (the "[]"), and seen shows "hi" from onChange followed
        // by "/false" from onToggle.
        assertTrue(shown.matches("(?s).*\\(121,80\\) w_\\d+ \\[\\] hi/false hi false\n.*"), shown);

        // Clicking the disabled Off button leaves the script screen open; clicking Close
        // afterwards leaves no screen.
        assertTrue(Console.run("click 198 136", "screen").contains("[screen] ScriptableScreen"), "a disabled button does nothing");
        assertTrue(Console.run("click 198 156").contains("[screen] none"));
    }

    @Test
    void labelsFollowThePanelAndTheirOwnY() throws Exception {
        Console.run();
        ScriptManager.getInstance().runScript("""
                import ui;
                Window w = ui.window.new("Panel", 260, 200);
                Widget p = ui.panel.new();
                p.setY(10);
                Widget inner = ui.label.new("In");
                p.add(inner);
                Widget l = ui.label.new("After");
                l.setY(3);
                w.add(p); w.add(l);
                w.open();
                """, "panel.wwf", Host.actingPlayer(), Host.level(), Map.of(), s -> {});
        // Widgets start at (91, 40): the panel's label at y 50, the next label 40 lower plus its own 3.
        String shown = Console.run("screen", "key escape");
        // Label text is drawn 2 pixels below the label's y: the panel label at 50 shows at 52, and
        // "After" at 40 + 40 + 3 = 83 shows at 85.
        assertTrue(shown.contains("(91,52) In\n") && shown.contains("(91,85) After\n"), shown);
    }

    @Test
    void eachClickHasTheWholeInstructionBudget() throws Exception {
        Console.run();
        List<String> out = new ArrayList<>();
        ScriptManager.getInstance().runScript("""
                import ui;
                Window w = ui.window.new("Busy", 200, 150);
                Widget b = ui.button.new("Busy");
                int n = 0;
                b.onClick(fn(string id, string v) { int i = 0; while (i < 1000) { i++; } n++; print("click " + n); });
                w.add(b);
                w.open();
                """, "busy.wwf", Host.actingPlayer(), Host.level(), Map.of(), out::add);
        // Each click runs a 1000-step loop in the callback before it increments n.
        for (int k = 0; k < 5; k++) Console.run("click 160 68");
        Console.run("key escape");
        // The last line "click 5" means all five callbacks finished and n kept its count between
        // them.
        assertEquals("click 5", out.get(out.size() - 1), out.toString());
    }

    /** A 200x150 window at (113, 45): the 10..50 slider spans x 121-221 at y 65, the checkbox y 85, the button y 105. */
    private static List<String> openStates() throws Exception {
        Console.run();
        List<String> out = new ArrayList<>();
        ScriptManager.getInstance().runScript("""
                import ui;
                Window w = ui.window.new("States", 200, 150);
                Widget s = ui.slider.new();
                s.setRange(10, 50);
                s.setValue(20);
                s.setWidth(100);
                Widget c = ui.checkbox.new("Opt");
                Widget b = ui.button.new("Read");
                b.onClick(fn(string id, string v) { print(s.getValue() + " " + c.isChecked()); w.open(); });
                w.on("close", fn(string id, string v) { print("closed " + id); });
                w.add(s); w.add(c); w.add(b);
                w.open();
                """, "states.wwf", Host.actingPlayer(), Host.level(), Map.of(), out::add);
        // out is the same list the callbacks append to later, so callers read the click and close
        // prints from it.
        out.clear(); // the script's completion line
        return out;
    }

    @Test
    void sliderShowsTheValueTheScriptOrPlayerSet() throws Exception {
        List<String> out = openStates();
        // The value 20 set by the script is drawn above the slider.
        assertTrue(Console.run("screen").contains("(165,69) 20\n"));
        // The bar's middle is 30; with no onChange the value still reaches the script, and the reopened window shows it.
        String shown = Console.run("click 171 73", "click 201 109", "screen");
        // The click at x 171, halfway along 121–221, gives 10 + 0.5 × (50 − 10) = 30. The Read
        // button then prints it along with the unticked checkbox.
        assertEquals(List.of("30.0 false"), out);
        assertTrue(shown.contains("(165,69) 30\n"), shown);
    }

    @Test
    void checkboxWithoutOnToggleReachesTheScript() throws Exception {
        List<String> out = openStates();
        // Ticks the checkbox and then presses Read; the slider keeps the 20 the script set.
        Console.run("click 180 89", "click 201 109");
        assertEquals(List.of("20.0 true"), out);
    }

    @Test
    void closingTheWindowRunsItsCloseCallback() throws Exception {
        List<String> out = openStates();
        assertTrue(Console.run("key escape").contains("[screen] none"));
        // Escape closes the window and runs the close callback once, with the window's id.
        assertTrue(String.join("|", out).matches("closed win_\\d+"), out.toString());
    }

    @Test
    void windowPacketKeepsEachPropertysKind() {
        // Each property kind is set: an int colour, a float, a boolean and two strings.
        ScriptableWidget wg = new ScriptableWidget("w", ScriptableWidget.Type.LABEL);
        wg.setProp("color", 0xFFCC0000);
        wg.setProp("progress", 0.25f);
        wg.setProp("enabled", false);
        wg.setProp("text", "true");
        wg.setProp("value", "123");
        ScriptableWindow win = new ScriptableWindow("win", "T", 10, 10);
        win.addWidget(wg);
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        OpenScriptableUIPacket.STREAM_CODEC.encode(buf, new OpenScriptableUIPacket(win));
        ScriptableWidget got = OpenScriptableUIPacket.STREAM_CODEC.decode(buf).window().getWidgets().get(0);

        // 0xFFCC0000 is a negative int; it must come back whole after passing through getDbl.
        assertEquals(0xFFCC0000, (int) got.getDbl("color", 0));
        assertEquals(0.25, got.getDbl("progress", 0));
        assertFalse(got.getBool("enabled", true));
        // Text stays text, even when it reads like a boolean or a number.
        assertEquals("true", got.getProp("text"));
        assertEquals("123", got.getProp("value"));
    }
}
