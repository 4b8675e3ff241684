// Stand-in for the host (Minecraft): the console's screen, type, key and click actions on the open screen.
package host;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import org.lwjgl.glfw.GLFW;

public final class ClientHost {
    private static final Map<String, Integer> KEYS = Map.ofEntries(
            Map.entry("enter", GLFW.GLFW_KEY_ENTER), Map.entry("escape", GLFW.GLFW_KEY_ESCAPE),
            Map.entry("backspace", GLFW.GLFW_KEY_BACKSPACE), Map.entry("delete", GLFW.GLFW_KEY_DELETE),
            Map.entry("tab", GLFW.GLFW_KEY_TAB), Map.entry("up", GLFW.GLFW_KEY_UP),
            Map.entry("down", GLFW.GLFW_KEY_DOWN), Map.entry("left", GLFW.GLFW_KEY_LEFT),
            Map.entry("right", GLFW.GLFW_KEY_RIGHT), Map.entry("home", GLFW.GLFW_KEY_HOME),
            Map.entry("end", GLFW.GLFW_KEY_END));

    /** Where the mouse last went; it starts off the screen. */
    private static int mouseX = -1, mouseY = -1;

    private ClientHost() {}

    /**
     * The open screen's class, then the strings one frame draws, top to bottom and left to right;
     * strings drawn end to end on a row (as syntax colouring splits a line) are shown as one.
     */
    public static void printScreen() {
        Screen screen = Minecraft.getInstance().screen;
        System.out.println("[screen] " + (screen == null ? "none" : screen.getClass().getSimpleName()));
        if (screen == null) return;
        List<GuiGraphics.DrawnString> drawn = new ArrayList<>(frame(screen).strings);
        drawn.sort(Comparator.comparingInt(GuiGraphics.DrawnString::y).thenComparingInt(GuiGraphics.DrawnString::x));
        var font = Minecraft.getInstance().font;
        List<GuiGraphics.DrawnString> rows = new ArrayList<>();
        for (GuiGraphics.DrawnString s : drawn) {
            GuiGraphics.DrawnString last = rows.isEmpty() ? null : rows.get(rows.size() - 1);
            if (last != null && last.y() == s.y() && last.x() + font.width(last.text()) == s.x()) {
                rows.set(rows.size() - 1, new GuiGraphics.DrawnString(last.x(), last.y(), last.text() + s.text()));
            } else {
                rows.add(s);
            }
        }
        for (GuiGraphics.DrawnString s : rows) {
            if (!s.text().isBlank()) System.out.println("  (" + s.x() + "," + s.y() + ") " + s.text());
        }
    }

    public static void type(String text) {
        Screen screen = open();
        if (screen == null) return;
        frame(screen);
        for (char c : text.toCharArray()) {
            // A character typed may close the screen; the rest then goes nowhere.
            if (Minecraft.getInstance().screen != screen) return;
            screen.charTyped(c, 0);
        }
    }

    /** Presses and releases the key with the modifiers held. */
    public static void key(String key, boolean ctrl, boolean shift) {
        Screen screen = open();
        if (screen == null) return;
        int code = keyCode(key.toLowerCase());
        if (code < 0) {
            System.out.println("[host] unknown key: " + key);
            return;
        }
        int mods = (ctrl ? GLFW.GLFW_MOD_CONTROL : 0) | (shift ? GLFW.GLFW_MOD_SHIFT : 0);
        frame(screen);
        withModifiers(mods, () -> {
            screen.keyPressed(code, 0, mods);
            if (Minecraft.getInstance().screen == screen) screen.keyReleased(code, 0, mods);
        });
    }

    public static void click(int x, int y, boolean right) {
        click(x, y, right, false);
    }

    /** Moves the mouse there (a frame is drawn), then presses and releases the button. */
    public static void click(int x, int y, boolean right, boolean shift) {
        Screen screen = open();
        if (screen == null) return;
        mouseX = x;
        mouseY = y;
        frame(screen);
        int button = right ? GLFW.GLFW_MOUSE_BUTTON_RIGHT : GLFW.GLFW_MOUSE_BUTTON_LEFT;
        withModifiers(shift ? GLFW.GLFW_MOD_SHIFT : 0, () -> {
            screen.mouseClicked(x, y, button);
            if (Minecraft.getInstance().screen == screen) screen.mouseReleased(x, y, button);
        });
    }

    /** Presses at the first point, moves the mouse to the second a pixel at a time, releases there. */
    public static void drag(int x1, int y1, int x2, int y2, boolean right) {
        Screen screen = open();
        if (screen == null) return;
        mouseX = x1;
        mouseY = y1;
        frame(screen);
        int button = right ? GLFW.GLFW_MOUSE_BUTTON_RIGHT : GLFW.GLFW_MOUSE_BUTTON_LEFT;
        screen.mouseClicked(x1, y1, button);
        int steps = Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1));
        for (int i = 1; i <= steps && Minecraft.getInstance().screen == screen; i++) {
            int x = x1 + (x2 - x1) * i / steps, y = y1 + (y2 - y1) * i / steps;
            screen.mouseDragged(x, y, button, x - mouseX, y - mouseY);
            mouseX = x;
            mouseY = y;
        }
        if (Minecraft.getInstance().screen == screen) screen.mouseReleased(x2, y2, button);
    }

    private static Screen open() {
        Screen screen = Minecraft.getInstance().screen;
        if (screen == null) System.out.println("[host] no screen is open");
        return screen;
    }

    private static GuiGraphics frame(Screen screen) {
        GuiGraphics g = new GuiGraphics();
        screen.render(g, mouseX, mouseY, 0f);
        return g;
    }

    private static void withModifiers(int mods, Runnable input) {
        var keyboard = Minecraft.getInstance().keyboardHandler;
        keyboard.heldModifiers = mods;
        try {
            input.run();
        } finally {
            keyboard.heldModifiers = 0;
        }
    }

    private static int keyCode(String key) {
        if (KEYS.containsKey(key)) return KEYS.get(key);
        if (key.length() != 1) return -1;
        char c = key.charAt(0);
        if (c >= 'a' && c <= 'z') return GLFW.GLFW_KEY_A + (c - 'a');
        if (c >= '0' && c <= '9') return GLFW.GLFW_KEY_0 + (c - '0');
        return -1;
    }
}
