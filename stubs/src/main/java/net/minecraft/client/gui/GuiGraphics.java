// Stand-in for the host (Minecraft): draws nothing, records each string drawn and where.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class GuiGraphics {
    public record DrawnString(int x, int y, String text) {}

    public final List<DrawnString> strings = new ArrayList<>();
    private int[] scissor;

    public void fill(int x1, int y1, int x2, int y2, int color) {}

    public void renderOutline(int x, int y, int width, int height, int color) {}

    public void enableScissor(int x1, int y1, int x2, int y2) {
        scissor = new int[]{x1, y1, x2, y2};
    }

    public void disableScissor() {
        scissor = null;
    }

    public void drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        // An empty string, or one wholly outside the clip rectangle, shows nothing and is not
        // recorded.
        if (text.isEmpty()) return;
        if (scissor != null && (x + font.width(text) <= scissor[0] || x >= scissor[2]
                || y + font.lineHeight <= scissor[1] || y >= scissor[3])) return;
        strings.add(new DrawnString(x, y, text));
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
        drawString(font, text.getString(), mouseX + 12, mouseY - 12, 0xFFFFFFFF, true);
    }
}
