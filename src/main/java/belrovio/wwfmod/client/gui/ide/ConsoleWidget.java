/*
 * Shows a scrollable log of coloured lines, capped at 500 with the oldest dropped first.
 * appendLine splits incoming text on newlines, picks a colour for each part and snaps the view to
 * the newest output. scroll counts how many lines the view sits above the bottom, and renderWidget
 * draws the window of lines that ends that many lines before the newest.
 */
package belrovio.wwfmod.client.gui.ide;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class ConsoleWidget extends AbstractWidget {

    private static final int BG_COLOR = 0xFF0F0F0F;
    private static final int TEXT_COLOR = 0xFFCCCCCC;
    private static final int ERROR_COLOR = 0xFFFF6B6B;
    private static final int INFO_COLOR = 0xFF4FC3F7;
    private static final int LINE_HEIGHT = 9;
    private static final int MAX_LINES = 500;
    private static final int PADDING = 3;

    private final Deque<ConsoleLine> lines = new ArrayDeque<>();
    /**
     * 0 keeps the newest line at the bottom, and larger values show older lines.
     */
    private int scroll = 0;

    private final Font font = Minecraft.getInstance().font;

    public ConsoleWidget(int x, int y, int w, int h) {
        super(x, y, w, h, Component.empty());
    }

    public void appendLine(String text, boolean isError) {
        for (String part : text.split("\n", -1)) {
            // The oldest line is dropped before the new one is added, so the deque never holds
            // more than MAX_LINES.
            if (lines.size() >= MAX_LINES) lines.pollFirst();
            // The error flag overrides the prefix check. Without it, each split part is tested on
            // its own, so only the lines that carry a prefix are coloured as info.
            int color = isError ? ERROR_COLOR : (part.startsWith("[INFO]") || part.startsWith("[Werewolf]")) ? INFO_COLOR : TEXT_COLOR;
            lines.addLast(new ConsoleLine(part, color));
        }
        // New output always snaps the view back to the newest lines.
        scroll = 0;
    }

    public void clear() { lines.clear(); scroll = 0; }

    @Override
    public void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int x = getX(), y = getY(), w = getWidth(), h = getHeight();
        g.fill(x, y, x + w, y + h, BG_COLOR);
        g.renderOutline(x, y, w, h, 0xFF3C3C3C);
        g.enableScissor(x + 1, y + 1, x + w - 1, y + h - 1);
        int visibleCount = (h - PADDING * 2) / LINE_HEIGHT;
        ConsoleLine[] arr = lines.toArray(new ConsoleLine[0]);
        // Example: 100 lines, 10 visible and scroll 5 draw indices 85 to 94.
        int start = Math.max(0, arr.length - visibleCount - scroll);
        int end   = Math.max(0, arr.length - scroll);
        int drawY = y + PADDING;
        for (int i = start; i < end; i++) {
            g.drawString(font, arr[i].text(), x + PADDING, drawY, arr[i].color(), false);
            drawY += LINE_HEIGHT;
        }
        g.disableScissor();
        // Shows how many lines lie below the view while it is scrolled up.
        if (scroll > 0) g.drawString(font, "▲ " + scroll + " lines", x + w - 60, y + h - LINE_HEIGHT - 1, 0xFF888888, false);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (!isHovered()) return false;
        int visibleCount = (getHeight() - PADDING * 2) / LINE_HEIGHT;
        // The cast applies to the negated amount, and a notch up (scrollY 1.0) adds 2 to scroll.
        // The result is clamped between 0 and the line count minus one screen, so the view cannot
        // pass the oldest line.
        scroll = Math.max(0, Math.min(Math.max(0, lines.size() - visibleCount), scroll + (int) -scrollY * 2));
        return true;
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {}

    private record ConsoleLine(String text, int color) {}
}
