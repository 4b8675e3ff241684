// Stand-in for the host (Minecraft): a one-line text field with a cursor and a selection.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    /** The selection runs from anchor to cursor; equal means none. */
    private int cursor, anchor;
    private Component hint;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() { return value; }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = anchor = value.length();
        changed();
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) setValue(value);
    }

    public void setVisible(boolean visible) { this.visible = visible; }
    public void setHint(Component hint) { this.hint = hint; }
    public void setResponder(Consumer<String> responder) { this.responder = responder; }

    private void changed() {
        if (responder != null) responder.accept(value);
    }

    private boolean canEdit() { return isActive() && isFocused(); }

    /** Replaces the selection with text, cut to what still fits under the maximum length. */
    private void insert(String text) {
        int from = Math.min(cursor, anchor), to = Math.max(cursor, anchor);
        int room = maxLength - (value.length() - (to - from));
        if (text.length() > room) text = text.substring(0, Math.max(0, room));
        value = value.substring(0, from) + text + value.substring(to);
        cursor = anchor = from + text.length();
        changed();
    }

    private void moveTo(int pos, boolean select) {
        cursor = Math.max(0, Math.min(value.length(), pos));
        if (!select) anchor = cursor;
    }

    @Override
    public boolean charTyped(char chr, int modifiers) {
        // Minecraft also refuses the section sign here; this stub lets it in.
        if (!canEdit() || chr < 32 || chr == 127) return false;
        insert(String.valueOf(chr));
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!canEdit()) return false;
        boolean shift = Screen.hasShiftDown();
        var keyboard = Minecraft.getInstance().keyboardHandler;
        String selected = value.substring(Math.min(cursor, anchor), Math.max(cursor, anchor));
        // Only these four Ctrl shortcuts exist here, so Ctrl with the arrows, Backspace or Delete
        // falls through below and acts on one character, where Minecraft acts on a whole word.
        if (Screen.hasControlDown()) {
            switch (keyCode) {
                case GLFW.GLFW_KEY_A -> { anchor = 0; cursor = value.length(); return true; }
                case GLFW.GLFW_KEY_C -> { keyboard.setClipboard(selected); return true; }
                case GLFW.GLFW_KEY_X -> { keyboard.setClipboard(selected); insert(""); return true; }
                case GLFW.GLFW_KEY_V -> { insert(keyboard.getClipboard()); return true; }
            }
        }
        switch (keyCode) {
            case GLFW.GLFW_KEY_BACKSPACE -> { if (cursor == anchor) anchor = Math.max(0, cursor - 1); insert(""); }
            case GLFW.GLFW_KEY_DELETE -> { if (cursor == anchor) anchor = Math.min(value.length(), cursor + 1); insert(""); }
            case GLFW.GLFW_KEY_LEFT -> moveTo(cursor - 1, shift);
            case GLFW.GLFW_KEY_RIGHT -> moveTo(cursor + 1, shift);
            case GLFW.GLFW_KEY_HOME -> moveTo(0, shift);
            case GLFW.GLFW_KEY_END -> moveTo(value.length(), shift);
            default -> { return false; }
        }
        return true;
    }

    /** A click puts the cursor at the character boundary left of the click. */
    @Override
    public void onClick(double mouseX, double mouseY) {
        int col = 0;
        while (col < value.length() && font.width(value.substring(0, col + 1)) <= mouseX - getX() - 4) col++;
        moveTo(col, false);
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int textY = getY() + (getHeight() - 8) / 2;
        if (value.isEmpty() && !isFocused() && hint != null) {
            g.drawString(font, hint.getString(), getX() + 4, textY, 0xFF707070, true);
        } else {
            // The whole value is drawn with no cursor, selection highlight or scrolling, unlike
            // Minecraft's field.
            g.drawString(font, value, getX() + 4, textY, 0xFFE0E0E0, true);
        }
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {}
}
