package belrovio.wwfmod.client.gui.ide;

import belrovio.wwfmod.client.ClientScreenHelper;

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
 * Shows library access badges in the IDE toolbar row.
 * Green background for allowed libraries, red background for disallowed ones.
 */
@OnlyIn(Dist.CLIENT)
public class LibraryBadgeWidget extends AbstractWidget {

    private static final int BADGE_H = 12;
    private static final int BADGE_PAD = 3;
    private static final int ALLOWED_COLOR = 0xFF4CAF50;
    private static final int DENIED_COLOR = 0xFFF44336;
    private static final int TEXT_COLOR = 0xFFFFFFFF;

    private static final List<String> ALL_LIBS = List.of(
            "math", "time", "filesystem", "world", "worldspace",
            "chest", "entity", "player", "players", "inventory",
            "nbt", "data", "mod", "ui", "gui", "render", "network",
            "redstone", "storage"
    );

    private final Font font = Minecraft.getInstance().font;

    public LibraryBadgeWidget(int x, int y, int w, int h) {
        super(x, y, w, h, Component.empty());
        // Shown only: the toolbar buttons share its row, so it must not take their clicks.
        this.active = false;
    }

    @Override
    public void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int x = getX();
        int y = getY();

        g.drawString(font, "Libraries:", x, y, 0xFF888888, false);

        // The first badge starts 4 px after the "Libraries:" label.
        int bx = x + font.width("Libraries:") + 4;
        for (String lib : ALL_LIBS) {
            // Access is queried on every frame, so the badges follow changes without a rebuild.
            boolean allowed = ClientScreenHelper.isLibraryAllowed(lib);
            // A badge is as wide as its text plus 3 px of padding on each side, with a 3 px gap to
            // the next badge.
            int bw = font.width(lib) + BADGE_PAD * 2;
            // A badge that would run past the right edge starts the next row instead.
            if (bx + bw > getX() + getWidth()) { bx = x; y += BADGE_H + 2; }
            g.fill(bx, y, bx + bw, y + BADGE_H, allowed ? ALLOWED_COLOR : DENIED_COLOR);
            g.drawString(font, lib, bx + BADGE_PAD, y + 2, TEXT_COLOR, false);
            bx += bw + 3;
            // Once the cursor passes 20 px before the right edge, badges wrap to a new row 14 px
            // lower. That row starts at the widget's left edge, under the label.
            if (bx > getX() + getWidth() - 20) {
                bx = x;
                y += BADGE_H + 2;
            }
        }
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput narrationElementOutput) {}
}
