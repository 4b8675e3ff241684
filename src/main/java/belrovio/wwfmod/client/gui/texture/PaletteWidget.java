/*
 * Draws a preview of the selected colour, a grid of 32 preset swatches in rows of 8, and an alpha
 * bar below them. Clicking a swatch takes its RGB and combines it with the current alpha. Clicking
 * the bar sets a new alpha and applies it to the current colour. Either click then passes the
 * resulting ARGB value to the optional pick callback. Rendering and clicking work out the swatch
 * and slider rectangles with the same arithmetic, so the two must be kept in step.
 */
package belrovio.wwfmod.client.gui.texture;

import java.util.function.IntConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * GUI widget showing a palette of 32 preset colors + an alpha slider.
 * Clicking a swatch sets the canvas selected color.
 */
@OnlyIn(Dist.CLIENT)
public class PaletteWidget extends AbstractWidget {

    // 32 preset colors
    private static final int[] PALETTE = {
        0xFFFF0000, 0xFFFF8000, 0xFFFFFF00, 0xFF80FF00,  // Red→Green
        0xFF00FF00, 0xFF00FF80, 0xFF00FFFF, 0xFF0080FF,  // Green→Blue
        0xFF0000FF, 0xFF8000FF, 0xFFFF00FF, 0xFFFF0080,  // Blue→Magenta
        0xFFFFFFFF, 0xFFCCCCCC, 0xFF888888, 0xFF444444,   // Grayscale
        0xFF000000, 0xFF663300, 0xFF006633, 0xFF003366,  // Dark variants
        0xFF660033, 0xFF336600, 0xFF330066, 0xFF603030,
        0xFF5D7C15, 0xFF8B4513, 0xFF1E90FF, 0xFFFFD700,
        0xFF6A0DAD, 0xFF40E0D0, 0xFFFF69B4, 0xFFDEB887,
    };

    /**
     * Cells repeat every SWATCH_SIZE + SWATCH_PAD = 11 px. Swatch 10, for example, is in column 10
     * % 8 = 2 and row 10 / 8 = 1, so it sits at ox + 22, py + 11.
     */
    private static final int SWATCH_SIZE = 10;
    private static final int SWATCH_PAD = 1;
    private static final int COLS = 8;

    /**
     * Opaque red, the same value PixelCanvasWidget starts with.
     */
    private int selectedColor = 0xFFFF0000;
    /**
     * Range 0 to 255. It is written into the top byte of each colour this widget produces.
     */
    private int selectedAlpha = 255;

    private IntConsumer onColorPick;

    private final Font font;

    public PaletteWidget(int x, int y, int w, int h) {
        super(x, y, w, h, Component.empty());
        this.font = Minecraft.getInstance().font;
    }

    public void setOnColorPick(IntConsumer cb) { this.onColorPick = cb; }
    public int getSelectedColor() { return selectedColor; }

    @Override
    public void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int ox = getX(), oy = getY();

        // Selected color display (top-left, 30×12)
        g.fill(ox, oy, ox + 30, oy + 12, selectedColor);
        g.renderOutline(ox, oy, 30, 12, 0xFF888888);
        g.drawString(font, "Color", ox + 32, oy + 2, 0xFFAAAAAA, false);

        // Swatches
        int py = oy + 16;
        for (int i = 0; i < PALETTE.length; i++) {
            int col = i % COLS;
            int row = i / COLS;
            int sx = ox + col * (SWATCH_SIZE + SWATCH_PAD);
            int sy = py + row * (SWATCH_SIZE + SWATCH_PAD);
            int argb = PALETTE[i];
            // The preset alpha byte is replaced with selectedAlpha so the swatches preview the
            // transparency that a click would give.
            argb = (argb & 0x00FFFFFF) | (selectedAlpha << 24);
            g.fill(sx, sy, sx + SWATCH_SIZE, sy + SWATCH_SIZE, argb);
            // The comparison includes alpha, and both sides carry selectedAlpha, so the picked
            // swatch stays outlined after the alpha changes.
            if (argb == selectedColor) {
                g.renderOutline(sx - 1, sy - 1, SWATCH_SIZE + 2, SWATCH_SIZE + 2, 0xFFFFFFFF);
            }
        }

        // Alpha slider (below palette)
        int sliderY = py + (PALETTE.length / COLS) * (SWATCH_SIZE + SWATCH_PAD) + 4;
        g.drawString(font, "Alpha:", ox, sliderY, 0xFFAAAAAA, false);
        int sliderX = ox + 36;
        int sliderW = getWidth() - 36;
        g.fill(sliderX, sliderY, sliderX + sliderW, sliderY + 8, 0xFF333333);
        // The light part grows with alpha. For example, alpha 128 on a 64 px bar fills (int)(64 *
        // 128 / 255.0) = 32 px.
        g.fill(sliderX, sliderY, sliderX + (int)(sliderW * selectedAlpha / 255.0), sliderY + 8, 0xFFCCCCCC);
        g.renderOutline(sliderX, sliderY, sliderW, 8, 0xFF555555);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Relies on the hover state from the last render, so a click that arrives before the
        // widget has been drawn is ignored.
        if (!isHovered()) return false;
        int ox = getX(), oy = getY();
        int py = oy + 16;
        for (int i = 0; i < PALETTE.length; i++) {
            int col = i % COLS;
            int row = i / COLS;
            int sx = ox + col * (SWATCH_SIZE + SWATCH_PAD);
            int sy = py + row * (SWATCH_SIZE + SWATCH_PAD);
            if (mouseX >= sx && mouseX < sx + SWATCH_SIZE && mouseY >= sy && mouseY < sy + SWATCH_SIZE) {
                selectedColor = (PALETTE[i] & 0x00FFFFFF) | (selectedAlpha << 24);
                if (onColorPick != null) onColorPick.accept(selectedColor);
                return true;
            }
        }
        // Alpha slider
        int sliderY = py + (PALETTE.length / COLS) * (SWATCH_SIZE + SWATCH_PAD) + 4;
        int sliderX = ox + 36;
        int sliderW = getWidth() - 36;
        if (mouseX >= sliderX && mouseX < sliderX + sliderW && mouseY >= sliderY && mouseY < sliderY + 8) {
            // mouseX is a double, so this divides in floating point. A click halfway across a 64
            // px bar gives 0.5 * 255 = 127. Because mouseX stays below sliderX + sliderW, the
            // result never reaches 255.
            selectedAlpha = (int)(((mouseX - sliderX) / sliderW) * 255);
            // Keeps the current RGB and replaces only the alpha byte.
            selectedColor = (selectedColor & 0x00FFFFFF) | (selectedAlpha << 24);
            if (onColorPick != null) onColorPick.accept(selectedColor);
            return true;
        }
        return false;
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {}
}
