/*
 * Draws a "Tools:" label with a row of four square tool buttons 12 px below it and tracks which
 * tool is selected. A tool is chosen either by clicking its button or by pressing P, E, F or I.
 * Both routes store the tool and then call the optional selection callback. Rendering, tooltip
 * hit-testing and click handling each work out the same button rectangles (button i starts at x +
 * i * 22), so a layout change has to be made in all three places.
 */
package belrovio.wwfmod.client.gui.texture;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import org.lwjgl.glfw.GLFW;

/**
 * GUI widget showing available brush tools: Pencil, Eraser, Fill, Eyedropper.
 */
@OnlyIn(Dist.CLIENT)
public class BrushToolWidget extends AbstractWidget {

    public enum Tool { PENCIL, ERASER, FILL, EYEDROPPER }

    /**
     * Starts as PENCIL without calling the callback, so a listener has to assume PENCIL until the
     * first selection.
     */
    private Tool selectedTool = Tool.PENCIL;

    /**
     * May be null; every selection path checks it before calling.
     */
    private Consumer<Tool> onToolSelect;

    private final Font font;

    /**
     * ICONS and NAMES are indexed in parallel with TOOLS in enum order, so a new Tool needs an
     * entry in both arrays or rendering throws ArrayIndexOutOfBoundsException.
     */
    private static final Tool[] TOOLS = Tool.values();
    private static final String[] ICONS = { "✏", "◻", "▣", "⊙" };
    private static final String[] NAMES = {"Pencil (P)", "Eraser (E)", "Fill (F)", "Eyedropper (I)"};

    private static final int BTN_SIZE = 20;
    private static final int SELECTED_BG = 0xFF094771;
    private static final int NORMAL_BG = 0xFF333333;
    private static final int HOVER_BG = 0xFF444444;

    public BrushToolWidget(int x, int y, int w, int h) {
        super(x, y, w, h, Component.empty());
        this.font = Minecraft.getInstance().font;
    }

    public void setOnToolSelect(Consumer<Tool> cb) { this.onToolSelect = cb; }
    public Tool getSelectedTool() { return selectedTool; }

    @Override
    public void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int ox = getX(), oy = getY();

        // Label
        g.drawString(font, "Tools:", ox, oy, 0xFFAAAAAA, false);

        int bx = ox;
        // Each pass moves bx by BTN_SIZE + 2 = 22 px, so the fourth button (i = 3) covers ox + 66
        // up to ox + 86.
        for (int i = 0; i < TOOLS.length; i++) {
            int by = oy + 12;
            boolean sel = TOOLS[i] == selectedTool;
            boolean hover = mouseX >= bx && mouseX < bx + BTN_SIZE && mouseY >= by && mouseY < by + BTN_SIZE;
            // The selected colour wins over the hover colour, so hovering the active tool does not
            // change its look.
            g.fill(bx, by, bx + BTN_SIZE, by + BTN_SIZE, sel ? SELECTED_BG : (hover ? HOVER_BG : NORMAL_BG));
            g.renderOutline(bx, by, BTN_SIZE, BTN_SIZE, sel ? 0xFF569CD6 : 0xFF555555);
            // The icon is drawn 4 px above the button centre so the text sits roughly in the
            // middle.
            g.drawCenteredString(font, ICONS[i], bx + BTN_SIZE / 2, by + BTN_SIZE / 2 - 4, 0xFFFFFFFF);
            bx += BTN_SIZE + 2;
        }

        // Tooltip via hover
        for (int i = 0; i < TOOLS.length; i++) {
            int by = oy + 12;
            int bxi = ox + i * (BTN_SIZE + 2);
            if (mouseX >= bxi && mouseX < bxi + BTN_SIZE && mouseY >= by && mouseY < by + BTN_SIZE) {
                g.renderTooltip(font, Component.literal(NAMES[i]), mouseX, mouseY);
            }
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        int ox = getX(), oy = getY() + 12;
        for (int i = 0; i < TOOLS.length; i++) {
            int bx = ox + i * (BTN_SIZE + 2);
            // Any mouse button selects the tool. Returning true consumes the click.
            if (mouseX >= bx && mouseX < bx + BTN_SIZE && mouseY >= oy && mouseY < oy + BTN_SIZE) {
                selectedTool = TOOLS[i];
                if (onToolSelect != null) onToolSelect.accept(selectedTool);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Shortcut keys: P=Pencil, E=Eraser, F=Fill, I=Eyedropper
        switch (keyCode) {
            // Modifier keys are not checked, so Ctrl+P also selects the pencil.
            case GLFW.GLFW_KEY_P -> { selectedTool = Tool.PENCIL; if (onToolSelect != null) onToolSelect.accept(selectedTool); return true; }
            case GLFW.GLFW_KEY_E -> { selectedTool = Tool.ERASER; if (onToolSelect != null) onToolSelect.accept(selectedTool); return true; }
            case GLFW.GLFW_KEY_F -> { selectedTool = Tool.FILL; if (onToolSelect != null) onToolSelect.accept(selectedTool); return true; }
            case GLFW.GLFW_KEY_I -> { selectedTool = Tool.EYEDROPPER; if (onToolSelect != null) onToolSelect.accept(selectedTool); return true; }
        }
        return false;
    }

    /**
     * Narration is left empty, so screen readers announce nothing for this widget.
     */
    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {}
}
