package belrovio.wwfmod.client.gui.model;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Isometric preview of the cuboid list, drawn with plain 2D fills.
 *
 * Dragging is tracked but does not rotate or pan the view.
 */
@OnlyIn(Dist.CLIENT)
public class ModelPreviewWidget extends AbstractWidget {

    // Background
    private static final int BG = 0xFF0D1117;

    // Cube-face colors (opaque, distinct for top/left/right)
    private static final int FACE_TOP = 0xFF4A7C59;
    private static final int FACE_LEFT = 0xFF2D5A3A;
    private static final int FACE_RIGHT = 0xFF1E3D27;

    // Selected cube colors
    private static final int SEL_TOP = 0xFF5D9E6B;

    private static final int SEL_LEFT = 0xFF3D7A4D;

    private static final int SEL_RIGHT = 0xFF2A5235;

    /**
     * Each entry is read as x, y, z, width, height, depth, and arrays shorter than six throw when
     * drawn. The list is held by reference, so later edits show on the next frame.
     */
    private List<float[]> cuboids;
    /**
     * -1 means no selection, and any index outside the list highlights nothing.
     */
    private int selectedIndex = -1;
    private boolean isDragging = false;
    private double lastDragX, lastDragY;

    private final Font font = Minecraft.getInstance().font;

    public ModelPreviewWidget(int x, int y, int w, int h) {
        super(x, y, w, h, Component.empty());
    }

    public void setCuboids(List<float[]> c) { this.cuboids = c; }
    public void setSelectedIndex(int i) { this.selectedIndex = i; }

    @Override
    public void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int x = getX(), y = getY(), w = getWidth(), h = getHeight();

        // Background + border
        g.fill(x, y, x + w, y + h, BG);
        g.renderOutline(x, y, w, h, 0xFF3C3C3C);

        if (cuboids == null || cuboids.isEmpty()) {
            g.drawCenteredString(font, "No cuboids", x + w / 2, y + h / 2 - 4, 0xFF555555);
            g.drawCenteredString(font, "Click 'Add Cube'", x + w / 2, y + h / 2 + 6, 0xFF444444);
            return;
        }

        // Isometric projection: each cube gets 3 visible faces
        // Anchor at center of widget
        int cx = x + w / 2, cy = y + h / 2 + 10;
        // Pixels per model unit, taken from the smaller side. A 140x100 widget gives 100/28, about
        // 3.57, so a 16-unit cube spans about 57 pixels.
        float scale = Math.min(w, h) / 28f;

        // There is no depth sorting, so later cuboids paint over earlier ones.
        for (int i = 0; i < cuboids.size(); i++) {
            float[] c = cuboids.get(i);
            drawIsoCuboid(g, cx, cy, scale, c, i == selectedIndex);
        }

        // Labels
        g.drawString(font, "Preview", x + 4, y + 4, 0xFF555555, false);
        g.drawString(font, cuboids.size() + " cuboid(s)", x + 4, y + h - 11, 0xFF555555, false);
    }

    /**
     * Project a 3D cuboid (x, y, z, width, height, depth) to screen space and
     * draw its top, left and right faces. Coordinates are centered on 8.
     */
    private void drawIsoCuboid(GuiGraphics g, int cx, int cy, float scale, float[] c, boolean sel) {
        float bx = c[0], by = c[1], bz = c[2];
        float bw = c[3], bh = c[4], bd = c[5];

        // Project all 8 corners
        float[][] pts = {
                {bx, by, bz}, {bx+bw, by, bz}, {bx, by, bz+bd}, {bx+bw, by, bz+bd},
                {bx, by+bh, bz}, {bx+bw, by+bh, bz}, {bx, by+bh, bz+bd}, {bx+bw, by+bh, bz+bd}
        };
        // Corner index bits: bit 0 adds width, bit 1 adds depth and bit 2 adds height. The face
        // calls below rely on this order.
        int[] sx = new int[8], sy = new int[8];
        for (int i = 0; i < 8; i++) {
            // Screen x = x - 0.45 * z, screen y = -(y + 0.25 * z), both scaled
            sx[i] = cx + (int)((pts[i][0] - 8) * scale - (pts[i][2] - 8) * scale * 0.45f);
            // Screen y grows downward, hence the subtraction. With scale 5, corner (16,16,8) lands
            // at cx+40, cy-40, since its z-8 term is zero.
            sy[i] = cy - (int)((pts[i][1] - 8) * scale + (pts[i][2] - 8) * scale * 0.25f);
        }

        // Top face (brightest)
        fillFace(g, sx[4], sy[4], sx[5], sy[5], sx[7], sy[7], sx[6], sy[6],
                sel ? SEL_TOP : FACE_TOP);
        // Left face
        fillFace(g, sx[0], sy[0], sx[4], sy[4], sx[6], sy[6], sx[2], sy[2],
                sel ? SEL_LEFT : FACE_LEFT);
        // Right face
        fillFace(g, sx[1], sy[1], sx[5], sy[5], sx[7], sy[7], sx[3], sy[3],
                sel ? SEL_RIGHT : FACE_RIGHT);
    }

    /**
     * Fill a quad by drawing its bounding box as an approximation.
     */
    private static void fillFace(GuiGraphics g, int x1, int y1, int x2, int y2,
                                  int x3, int y3, int x4, int y4, int color) {
        // Find bounding box of the 4-point quad
        int minX = Math.min(Math.min(x1, x2), Math.min(x3, x4));
        int maxX = Math.max(Math.max(x1, x2), Math.max(x3, x4));
        int minY = Math.min(Math.min(y1, y2), Math.min(y3, y4));
        int maxY = Math.max(Math.max(y1, y2), Math.max(y3, y4));
        // A face flattened to a line or point on screen is skipped.
        if (maxX > minX && maxY > minY) {
            g.fill(minX, minY, maxX, maxY, color);
        }
    }

    @Override public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Clicks outside return false so other widgets can still receive them.
        if (isHovered()) {
            isDragging = true;
            lastDragX = mouseX; lastDragY = mouseY;
            return true;
        }
        return false;
    }

    @Override public boolean mouseReleased(double mouseX, double mouseY, int button) {
        isDragging = false;
        return false;
    }

    @Override public boolean mouseDragged(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        if (isDragging) {
            // Only the last position is tracked; the view does not change.
            lastDragX = mouseX; lastDragY = mouseY;
        }
        return false;
    }

    @Override protected void updateWidgetNarration(NarrationElementOutput output) {}
}
