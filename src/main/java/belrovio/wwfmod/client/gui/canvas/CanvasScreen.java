package belrovio.wwfmod.client.gui.canvas;

import belrovio.wwfmod.library.gui.DrawCommand;
import belrovio.wwfmod.network.WerewolfNetwork;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import org.lwjgl.glfw.GLFW;

/**
 * Shows a script's canvas. The server sends whole frames of draw commands; key and mouse input
 * and closing go back to it, with mouse positions relative to the canvas's top-left corner.
 */
@OnlyIn(Dist.CLIENT)
public class CanvasScreen extends Screen {

    private final UUID canvasId;
    private final int canvasW, canvasH;
    private final boolean hideBackground;
    /** The last frame received; it is drawn again every render until the next one arrives. */
    private List<DrawCommand> commands = List.of();
    private int originX, originY;

    public CanvasScreen(UUID canvasId, int width, int height, String title, boolean hideBackground) {
        super(Component.literal(title));
        this.canvasId = canvasId;
        this.canvasW = width;
        this.canvasH = height;
        this.hideBackground = hideBackground;
    }

    public UUID getCanvasId() { return canvasId; }

    public void setCommands(List<DrawCommand> commands) { this.commands = List.copyOf(commands); }

    @Override
    protected void init() {
        super.init();
        // Centers the canvas; one larger than the screen gets a negative origin.
        this.originX = (this.width - canvasW) / 2;
        this.originY = (this.height - canvasH) / 2;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        if (hideBackground) g.fill(0, 0, this.width, this.height, 0xFF1A1A2E);
        // The title sits just above the canvas, kept on the screen when the canvas reaches the top.
        g.drawCenteredString(font, title.getString(), this.width / 2, Math.max(2, originY - 11), 0xFFFFAA00);
        g.renderOutline(originX - 1, originY - 1, canvasW + 2, canvasH + 2, 0xFF7C3AED);
        g.enableScissor(originX, originY, originX + canvasW, originY + canvasH);
        for (DrawCommand cmd : commands) draw(g, cmd);
        g.disableScissor();
        super.render(g, mouseX, mouseY, partialTick);
    }

    /** Command coordinates are canvas-local; the parameter use follows DrawCommand's factories. */
    private void draw(GuiGraphics g, DrawCommand c) {
        int x = originX, y = originY;
        switch (c.type) {
            case CLEAR -> g.fill(x, y, x + canvasW, y + canvasH, c.p1);
            case FILL_RECT -> g.fill(x + c.p1, y + c.p2, x + c.p1 + c.p3, y + c.p2 + c.p4, c.p5);
            case OUTLINE_RECT -> g.renderOutline(x + c.p1, y + c.p2, c.p3, c.p4, c.p5);
            case DRAW_TEXT -> g.drawString(font, c.text, x + c.p1, y + c.p2, c.p3, false);
            case DRAW_LINE -> drawLine(g, x + c.p1, y + c.p2, x + c.p3, y + c.p4, c.p5);
            case FILL_CIRCLE -> {
                // One row per y: the half-width is the circle's x at that height.
                for (int dy = -c.p3; dy <= c.p3; dy++) {
                    int half = (int) Math.sqrt((double) c.p3 * c.p3 - dy * dy);
                    g.fill(x + c.p1 - half, y + c.p2 + dy, x + c.p1 + half + 1, y + c.p2 + dy + 1, c.p4);
                }
            }
            case DRAW_CIRCLE -> drawCircle(g, x + c.p1, y + c.p2, c.p3, c.p4);
        }
    }

    private static void drawLine(GuiGraphics g, int x0, int y0, int x1, int y1, int color) {
        // Bresenham: steps one pixel along the longer axis, the other axis follows the error term.
        int dx = Math.abs(x1 - x0), dy = -Math.abs(y1 - y0);
        int sx = x0 < x1 ? 1 : -1, sy = y0 < y1 ? 1 : -1;
        int err = dx + dy;
        while (true) {
            g.fill(x0, y0, x0 + 1, y0 + 1, color);
            if (x0 == x1 && y0 == y1) return;
            int e2 = 2 * err;
            if (e2 >= dy) { err += dy; x0 += sx; }
            if (e2 <= dx) { err += dx; y0 += sy; }
        }
    }

    private static void drawCircle(GuiGraphics g, int cx, int cy, int r, int color) {
        // Midpoint circle: walks one eighth of the outline and mirrors each pixel into the others.
        int px = r, py = 0, err = 1 - r;
        while (px >= py) {
            int[][] pts = {{px, py}, {py, px}, {-py, px}, {-px, py}, {-px, -py}, {-py, -px}, {py, -px}, {px, -py}};
            for (int[] p : pts) g.fill(cx + p[0], cy + p[1], cx + p[0] + 1, cy + p[1] + 1, color);
            py++;
            if (err < 0) err += 2 * py + 1;
            else { px--; err += 2 * (py - px) + 1; }
        }
    }

    // ---- Input, sent to the server as CanvasManager reads it ----

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        return sendMouse(mouseX, mouseY, button, true);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        return sendMouse(mouseX, mouseY, button, false);
    }

    /** Clicks outside the canvas are not sent. */
    private boolean sendMouse(double mouseX, double mouseY, int button, boolean down) {
        int lx = (int) mouseX - originX, ly = (int) mouseY - originY;
        if (lx < 0 || ly < 0 || lx >= canvasW || ly >= canvasH) return false;
        WerewolfNetwork.sendCanvasInput(canvasId, "mouse", lx, ly, button, down ? 1 : 0, "");
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Escape closes the canvas (through onClose) instead of reaching the script.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) return super.keyPressed(keyCode, scanCode, modifiers);
        WerewolfNetwork.sendCanvasInput(canvasId, "key", keyCode, 1, modifiers, 0, keyName(keyCode));
        return true;
    }

    @Override
    public boolean keyReleased(int keyCode, int scanCode, int modifiers) {
        WerewolfNetwork.sendCanvasInput(canvasId, "key", keyCode, 0, modifiers, 0, keyName(keyCode));
        return true;
    }

    /**
     * The name the script's onKey gets: a letter, digit or sign key as its lower-case character,
     * the common keys by name, any other as its GLFW code.
     */
    private static String keyName(int keyCode) {
        return switch (keyCode) {
            case GLFW.GLFW_KEY_SPACE -> "space";
            case GLFW.GLFW_KEY_ENTER -> "enter";
            case GLFW.GLFW_KEY_TAB -> "tab";
            case GLFW.GLFW_KEY_BACKSPACE -> "backspace";
            case GLFW.GLFW_KEY_DELETE -> "delete";
            case GLFW.GLFW_KEY_LEFT -> "left";
            case GLFW.GLFW_KEY_RIGHT -> "right";
            case GLFW.GLFW_KEY_UP -> "up";
            case GLFW.GLFW_KEY_DOWN -> "down";
            case GLFW.GLFW_KEY_HOME -> "home";
            case GLFW.GLFW_KEY_END -> "end";
            // GLFW's printable key codes are the characters' own codes.
            default -> keyCode > 32 && keyCode <= 96
                    ? String.valueOf((char) keyCode).toLowerCase() : String.valueOf(keyCode);
        };
    }

    @Override
    public void onClose() {
        WerewolfNetwork.sendCanvasInput(canvasId, "close", 0, 0, 0, 0, "");
        super.onClose();
    }

    /**
     * The game keeps running while a canvas is open.
     */
    @Override
    public boolean isPauseScreen() { return false; }
}
