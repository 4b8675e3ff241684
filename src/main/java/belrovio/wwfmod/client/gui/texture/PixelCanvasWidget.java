/*
 * Holds a 16×16 image of ARGB ints and draws it scaled by zoom over a checkerboard, with grid
 * lines and a hover highlight. A press inside the widget paints the cell under the cursor and sets
 * isPainting. Drags keep painting while that flag is set, and any release clears it. What a paint
 * does depends on the right mouse button, eraseMode and the current tool, all of which the owning
 * screen sets through the setters. Callers get and set pixels through copies. The widget never
 * keeps an array passed in.
 */
package belrovio.wwfmod.client.gui.texture;

import java.util.Arrays;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Interactive pixel canvas for the Texture Editor.
 * Displays a 16×16 pixel grid with checkered transparency background.
 * Handles mouse clicks (paint) and drags.
 */
@OnlyIn(Dist.CLIENT)
public class PixelCanvasWidget extends AbstractWidget {

    private static final int GRID_COLOR = 0x44FFFFFF;
    private static final int CHECKER_A = 0xFF808080;
    private static final int CHECKER_B = 0xFF606060;

    /**
     * Row-major: cell (px, py) is at index py * 16 + px, giving 256 entries.
     */
    private final int[] pixels = new int[16 * 16];
    /**
     * Edge length of one cell in screen pixels. The widget's hit area is 16 * zoom square.
     */
    private int zoom = 16;            // 16×16 * zoom gives actual canvas size
    private int selectedColor = 0xFFFF0000;
    /**
     * When true, it takes priority over the tool in paint.
     */
    private boolean eraseMode = false;
    private BrushToolWidget.Tool tool = BrushToolWidget.Tool.PENCIL;
    private boolean isPainting = false;

    public PixelCanvasWidget(int x, int y, int zoom) {
        // Unlike setZoom, the constructor does not clamp the zoom.
        super(x, y, 16 * zoom, 16 * zoom, Component.empty());
        this.zoom = zoom;
        Arrays.fill(pixels, 0x00000000); // fully transparent
    }

    // ======================== Pixel access ========================

    public void setPixel(int px, int py, int argb) {
        // Coordinates outside 0 to 15 are ignored without error.
        if (px >= 0 && px < 16 && py >= 0 && py < 16)
            pixels[py * 16 + px] = argb;
    }

    public int getPixel(int px, int py) {
        if (px >= 0 && px < 16 && py >= 0 && py < 16)
            return pixels[py * 16 + px];
        // Coordinates outside the grid read as fully transparent black.
        return 0x00000000;
    }

    /**
     * Returns a copy, so snapshots such as the undo stack are not changed by later painting.
     */
    public int[] getPixels() { return pixels.clone(); }
    /**
     * Copies at most 256 values. A shorter array leaves the remaining pixels as they were, and a
     * null array throws before anything is copied.
     */
    public void setPixels(int[] p) { System.arraycopy(p, 0, pixels, 0, Math.min(p.length, 256)); }

    public void setSelectedColor(int argb) { this.selectedColor = argb; }
    public int getSelectedColor() { return selectedColor; }

    public void setEraseMode(boolean erase) { this.eraseMode = erase; }
    public boolean isEraseMode() { return eraseMode; }

    public void setTool(BrushToolWidget.Tool tool) { this.tool = tool; }

    public void clear() { Arrays.fill(pixels, 0x00000000); }

    /**
     * Clamps to 4 to 32 and resizes the hit area. A request of 34 becomes 32, giving 512 px.
     */
    public void setZoom(int z) { this.zoom = Math.max(4, Math.min(32, z)); this.width = 16 * zoom; this.height = 16 * zoom; }
    public int getZoom() { return zoom; }

    // ======================== Rendering ========================

    @Override
    public void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int ox = getX(), oy = getY();

        // Draw checkered transparency background
        for (int py = 0; py < 16; py++) {
            for (int px = 0; px < 16; px++) {
                // Cells alternate by the parity of px + py, so neighbours along an edge always
                // differ.
                int checker = ((px + py) % 2 == 0) ? CHECKER_A : CHECKER_B;
                g.fill(ox + px * zoom, oy + py * zoom,
                       ox + (px + 1) * zoom, oy + (py + 1) * zoom, checker);
            }
        }

        // Draw pixels
        for (int py = 0; py < 16; py++) {
            for (int px = 0; px < 16; px++) {
                int argb = pixels[py * 16 + px];
                int alpha = (argb >>> 24) & 0xFF;
                // Fully transparent pixels are skipped so the checker shows through.
                if (alpha == 0) continue;
                g.fill(ox + px * zoom, oy + py * zoom,
                       ox + (px + 1) * zoom, oy + (py + 1) * zoom, argb);
            }
        }

        // Grid lines (only visible at sufficient zoom)
        if (zoom >= 6) {
            for (int px = 0; px <= 16; px++) {
                g.fill(ox + px * zoom, oy, ox + px * zoom + 1, oy + 16 * zoom, GRID_COLOR);
            }
            for (int py = 0; py <= 16; py++) {
                g.fill(ox, oy + py * zoom, ox + 16 * zoom, oy + py * zoom + 1, GRID_COLOR);
            }
        }

        // Border
        g.renderOutline(ox, oy, 16 * zoom, 16 * zoom, 0xFF555555);

        // Hover highlight
        if (isHovered()) {
            int px = (mouseX - ox) / zoom;
            int py = (mouseY - oy) / zoom;
            if (px >= 0 && px < 16 && py >= 0 && py < 16) {
                g.fill(ox + px * zoom, oy + py * zoom,
                       ox + (px + 1) * zoom, oy + (py + 1) * zoom, 0x88FFFFFF);
            }
        }
    }

    // ======================== Interaction ========================

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (isHovered()) {
            isPainting = true;
            paint(mouseX, mouseY, button);
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        isPainting = false;
        return false;
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dx, double dy) {
        if (isPainting) {
            paint(mouseX, mouseY, button);
        }
        return true;
    }

    private void paint(double mouseX, double mouseY, int button) {
        // The offset is truncated to an int before dividing. For example, mouseX 37.5 with getX()
        // 10 and zoom 8 gives 27 / 8 = cell 3.
        int px = (int)(mouseX - getX()) / zoom;
        int py = (int)(mouseY - getY()) / zoom;
        if (px < 0 || px >= 16 || py < 0 || py >= 16) return;
        // Button 1 is the right button in GLFW. Erasing takes priority over every tool.
        if (button == 1 || eraseMode) { // Right click or erase mode = erase
            pixels[py * 16 + px] = 0x00000000;
        } else if (tool == BrushToolWidget.Tool.FILL) {
            // The fill starts from the clicked pixel's current colour.
            fill(px, py, pixels[py * 16 + px]);
        } else if (tool == BrushToolWidget.Tool.EYEDROPPER) {
            // Copies the pixel, including its alpha, so later pencil and fill operations use it.
            selectedColor = pixels[py * 16 + px];
        } else {
            pixels[py * 16 + px] = selectedColor;
        }
    }

    /** Floods the area of colour {@code from} joined edge to edge at (px, py) with the selected colour. */
    private void fill(int px, int py, int from) {
        // The from == selectedColor check stops endless recursion when the area already has the
        // target colour. The recursion goes at most 256 cells deep.
        if (px < 0 || px >= 16 || py < 0 || py >= 16 || from == selectedColor || pixels[py * 16 + px] != from) return;
        pixels[py * 16 + px] = selectedColor;
        fill(px + 1, py, from); fill(px - 1, py, from); fill(px, py + 1, from); fill(px, py - 1, from);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {}
}
