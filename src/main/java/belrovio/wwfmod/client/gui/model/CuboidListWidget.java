/*
 * Draws a list of float arrays as rows below a "Cuboids" header, with a row count, a scroll offset
 * and a highlighted selection. The list is stored as given and read on every frame, so changes its
 * owner makes to it show on the next render. Each array needs at least six entries, read as a
 * position in entries 0–2 and a size in entries 3–5. A click picks a row from its height below the
 * header plus the scroll offset, stores it as selected and reports it through onSelect. The mouse
 * wheel moves the scroll offset.
 */
package belrovio.wwfmod.client.gui.model;

import java.util.List;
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
 * Scrollable, selectable list of cuboids.
 * Displays cuboid index, position, size.
 */
@OnlyIn(Dist.CLIENT)
public class CuboidListWidget extends AbstractWidget {

    private static final int ROW_H = 14;
    private static final int BG = 0xFF252526;
    private static final int SELECTED = 0xFF094771;
    private static final int HOVER = 0xFF2A2D2E;
    private static final int TEXT = 0xFFCCCCCC;
    private static final int PADDING = 4;

    private List<float[]> cuboids;
    /**
     * -1 means no row is selected.
     */
    private int selectedIndex = -1;
    /**
     * Index of the first row drawn under the header.
     */
    private int scroll = 0;
    private IntConsumer onSelect;
    private final Font font;

    public CuboidListWidget(int x, int y, int w, int h) {
        super(x, y, w, h, Component.empty());
        this.font = Minecraft.getInstance().font;
    }

    /**
     * Resets the selection to the first row, or to -1 for an empty list, but leaves the scroll
     * offset unchanged.
     */
    public void setCuboids(List<float[]> cuboids) {
        this.cuboids = cuboids;
        this.selectedIndex = cuboids.isEmpty() ? -1 : 0;
    }

    public int getSelectedIndex() { return selectedIndex; }

    /**
     * No range check is made and onSelect is not fired.
     */
    public void setSelectedIndex(int index) { this.selectedIndex = index; }

    public void setOnSelect(IntConsumer cb) { this.onSelect = cb; }

    @Override
    public void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int x = getX(), y = getY(), w = getWidth(), h = getHeight();
        g.fill(x, y, x + w, y + h, BG);

        // Header
        g.fill(x, y, x + w, y + ROW_H, 0xFF1E1E1E);
        g.drawString(font, "Cuboids", x + PADDING, y + 3, 0xFF569CD6, false);

        // Until a list is set, only the header and outline are drawn.
        if (cuboids == null) { g.renderOutline(x, y, w, h, 0xFF3C3C3C); return; }

        // Clips the rows to the area under the header, so a partly visible last row is cut off.
        g.enableScissor(x, y + ROW_H, x + w, y + h);

        // Number of whole rows that fit. A height of 100 leaves 86 px, which holds 6 rows; the
        // loop draws one extra for the partial row.
        int visible = (h - ROW_H) / ROW_H;
        int ry = y + ROW_H;
        for (int i = scroll; i < cuboids.size() && i < scroll + visible + 1; i++) {
            float[] c = cuboids.get(i);
            boolean sel = (i == selectedIndex);
            boolean hover = mouseX >= x && mouseX < x + w && mouseY >= ry && mouseY < ry + ROW_H;
            g.fill(x, ry, x + w, ry + ROW_H, sel ? SELECTED : (hover ? HOVER : BG));

            // %.0f rounds fractional values, so a position of 1.5 shows as 2.
            String label = String.format("[%d] (%.0f,%.0f,%.0f) %.0f×%.0f×%.0f",
                i, c[0], c[1], c[2], c[3], c[4], c[5]);
            g.drawString(font, label, x + PADDING, ry + 3, TEXT, false);
            ry += ROW_H;
        }

        g.disableScissor();
        g.renderOutline(x, y, w, h, 0xFF3C3C3C);

        // Count
        g.drawString(font, cuboids.size() + " cubes", x + w - 50, y + 3, 0xFF888888, false);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // isHovered comes from the last render.
        if (!isHovered() || cuboids == null) return false;
        // Negative when the click is on the header, which is then passed on.
        int relY = (int)(mouseY - getY() - ROW_H);
        if (relY < 0) return false;
        // Each 14 px band below the header is one row. relY 30 with scroll 2 gives row 2 + 2 = 4.
        int idx = scroll + relY / ROW_H;
        if (idx >= 0 && idx < cuboids.size()) {
            selectedIndex = idx;
            if (onSelect != null) onSelect.accept(idx);
        }
        // Consumes the click even below the last row, where the selection stays as it was.
        return true;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (isHovered() && cuboids != null) {
            // A positive scrollY (scrolling up) lowers the offset, which is clamped between 0 and
            // the offset that puts the last row at the bottom. The int cast drops fractions, so a
            // 0.5 step does nothing.
            scroll = Math.max(0, Math.min(cuboids.size() - (getHeight() - ROW_H) / ROW_H, scroll - (int) scrollY));
            return true;
        }
        return false;
    }

    /**
     * Nothing is narrated.
     */
    @Override protected void updateWidgetNarration(NarrationElementOutput output) {}
}
