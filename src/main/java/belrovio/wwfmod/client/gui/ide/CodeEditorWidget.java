/*
 * Implements a multi-line text editor as a list of mutable line buffers, with a cursor given as
 * line and column, an optional selection anchor, a vertical scroll in whole lines and a horizontal
 * scroll in pixels. Key, character and mouse handlers edit the buffers and move the cursor, and
 * most of them finish with ensureCursorVisible, which adjusts both scrolls so the cursor stays on
 * screen. Each frame, renderWidget rebuilds its view from that state alone: line numbers,
 * selection boxes, syntax-coloured spans and a blinking cursor. The selection runs between the
 * anchor and the cursor, and an anchor of -1 means there is none. While blocked, the input
 * handlers return false and the widget reports itself inactive.
 */
package belrovio.wwfmod.client.gui.ide;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import org.lwjgl.glfw.GLFW;

@OnlyIn(Dist.CLIENT)
public class CodeEditorWidget extends AbstractWidget {

    private static final int BG_COLOR = 0xFF1E1E1E;
    private static final int CURSOR_COLOR = 0xFFAEAFAD;
    private static final int LINENUM_COLOR = 0xFF858585;
    private static final int LINENUM_BG = 0xFF252526;
    private static final int SEL_COLOR = 0x66264F78;
    private static final int LINE_H = 10;
    private static final int LINENUM_W = 28;
    private static final int PAD = 4;

    /**
     * Never empty: the constructor seeds one line and setContent always produces at least one, so
     * cursorLine can always index into it.
     */
    private final List<StringBuilder> lines = new ArrayList<>();
    private int cursorLine = 0;
    private int cursorCol = 0;
    /**
     * Index of the first line drawn. scrollX is a pixel offset subtracted from every text x
     * position.
     */
    private int scrollLine = 0;
    private int scrollX = 0;
    /**
     * Time of the last input. The blink phase is measured from it, so the cursor is always visible
     * right after a key press or click.
     */
    private long cursorBlink = 0;
    /**
     * A value of -1 in both anchor fields means there is no selection.
     */
    private int selAnchorLine = -1;
    private int selAnchorCol = -1;
    private boolean blocked = false;

    private final Font font = Minecraft.getInstance().font;

    public CodeEditorWidget(int x, int y, int w, int h) {
        super(x, y, w, h, Component.empty());
        lines.add(new StringBuilder());
    }

    public void setBlocked(boolean b) {
        this.blocked = b;
    }

    public String getContent() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lines.size(); i++) {
            if (i > 0) sb.append('\n');
            sb.append(lines.get(i));
        }
        return sb.toString();
    }

    public void setContent(String content) {
        lines.clear();
        // The limit of -1 keeps trailing empty strings, so "a\n" becomes the lines "a" and "", and
        // getContent gives back the same text.
        for (String part : content.split("\n", -1)) lines.add(new StringBuilder(part));
        if (lines.isEmpty()) lines.add(new StringBuilder());
        // Loading new text resets the cursor and both scrolls to the top-left corner.
        cursorLine = 0; cursorCol = 0; scrollLine = 0; scrollX = 0;
        clearSelection();
    }

    @Override
    public void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int x = getX(), y = getY(), w = getWidth(), h = getHeight();
        int codeX = x + LINENUM_W;
        g.fill(x, y, x + w, y + h, BG_COLOR);
        g.fill(x, y, codeX, y + h, LINENUM_BG);
        g.enableScissor(x, y, x + w, y + h);

        // Example: a height of 108 gives (108 - 8) / 10 = 10 full rows. The loop draws one more
        // for a partly visible last row, and the scissor clips it.
        int vis = (h - PAD * 2) / LINE_H;
        for (int li = scrollLine; li < Math.min(lines.size(), scrollLine + vis + 1); li++) {
            int ry = y + PAD + (li - scrollLine) * LINE_H;
            if (ry > y + h) break;
            // Line number
            String num = String.valueOf(li + 1);
            g.drawString(font, num, x + LINENUM_W - font.width(num) - 3, ry, LINENUM_COLOR, false);
            // Selection
            String lineText = lines.get(li).toString();
            if (hasSelection()) {
                int[] sel = normalizedSelection();
                int sl = sel[0], sc = sel[1], el = sel[2], ec = sel[3];
                if (li >= sl && li <= el) {
                    int startC = (li == sl) ? sc : 0;
                    int endC   = (li == el) ? ec : lineText.length();
                    // Column values are capped at the line length before substring, so a column
                    // past the end cannot throw.
                    int sx = codeX + PAD + font.width(lineText.substring(0, Math.min(startC, lineText.length()))) - scrollX;
                    int selW = font.width(lineText.substring(Math.min(startC, lineText.length()), Math.min(endC, lineText.length())));
                    g.fill(sx, ry - 1, sx + selW, ry + LINE_H - 1, SEL_COLOR);
                }
            }
            // Syntax highlighting
            List<SyntaxHighlighter.Span> spans = SyntaxHighlighter.highlight(lineText);
            int cx = codeX + PAD - scrollX;
            for (SyntaxHighlighter.Span span : spans) {
                // A span lying wholly left of the code area is skipped, but its width still
                // advances cx so later spans keep their positions.
                if (cx + font.width(span.text()) < codeX) { cx += font.width(span.text()); continue; }
                // Once a span starts past the right edge, the rest of the line is skipped.
                if (cx > x + w) break;
                g.drawString(font, span.text(), cx, ry, span.color(), false);
                cx += font.width(span.text());
            }
            // Cursor
            if (li == cursorLine && isFocused()) {
                long now = System.currentTimeMillis();
                // Integer division splits the time since the last input into 500 ms phases, and
                // even phases show the cursor. Example: 700 ms after a key gives phase 1, so the
                // cursor is hidden.
                if ((now - cursorBlink) / 500 % 2 == 0) {
                    int curX = codeX + PAD + font.width(lineText.substring(0, Math.min(cursorCol, lineText.length()))) - scrollX;
                    g.fill(curX, ry - 1, curX + 1, ry + LINE_H - 1, CURSOR_COLOR);
                }
            }
        }
        g.disableScissor();
        g.renderOutline(x, y, w, h, isFocused() ? 0xFF569CD6 : 0xFF3C3C3C);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Returning false while blocked lets the parent screen handle the key instead.
        if (blocked) return false;
        cursorBlink = System.currentTimeMillis();
        boolean ctrl = Screen.hasControlDown();
        boolean shift = Screen.hasShiftDown();
        // Ctrl combinations not listed here fall through to the plain key switch, so Ctrl+Left
        // moves like Left.
        if (ctrl) {
            switch (keyCode) {
                case GLFW.GLFW_KEY_A -> { selectAll(); return true; }
                case GLFW.GLFW_KEY_C -> { copySelection(); return true; }
                case GLFW.GLFW_KEY_X -> { cutSelection(); return true; }
                case GLFW.GLFW_KEY_V -> { pasteFromClipboard(); return true; }
                case GLFW.GLFW_KEY_Z -> { return true; }
            }
        }
        switch (keyCode) {
            case GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> { insertNewLine(); return true; }
            case GLFW.GLFW_KEY_BACKSPACE -> { backspace(); return true; }
            case GLFW.GLFW_KEY_DELETE -> { deleteForward(); return true; }
            case GLFW.GLFW_KEY_LEFT -> { moveCursorLeft(shift); return true; }
            case GLFW.GLFW_KEY_RIGHT -> { moveCursorRight(shift); return true; }
            case GLFW.GLFW_KEY_UP -> { moveCursorUp(shift); return true; }
            case GLFW.GLFW_KEY_DOWN -> { moveCursorDown(shift); return true; }
            // The cursor moves by one screen of lines and its column is clamped to the new line.
            // Without Shift the selection is cleared; with Shift an anchor that is already set is
            // kept.
            case GLFW.GLFW_KEY_PAGE_UP -> { if (!shift) clearSelection(); cursorLine = Math.max(0, cursorLine - visibleLineCount()); clampCursor(); ensureCursorVisible(); return true; }
            case GLFW.GLFW_KEY_PAGE_DOWN -> { if (!shift) clearSelection(); cursorLine = Math.min(lines.size()-1, cursorLine + visibleLineCount()); clampCursor(); ensureCursorVisible(); return true; }
            case GLFW.GLFW_KEY_HOME -> { if (shift) startSelection(); else clearSelection(); cursorCol = 0; ensureCursorVisible(); return true; }
            case GLFW.GLFW_KEY_END -> { if (shift) startSelection(); else clearSelection(); cursorCol = lines.get(cursorLine).length(); ensureCursorVisible(); return true; }
        }
        // Unhandled keys return false, so the screen can still act on them.
        return false;
    }

    public boolean charTyped(char chr, int modifiers) {
        if (blocked) return false;
        // Control characters are rejected here, because Enter and Backspace arrive through
        // keyPressed.
        if (chr < 32) return false;
        // An anchor left where the cursor is goes too, or the edit would leave a selection behind.
        if (hasSelection()) deleteSelection(); else clearSelection();
        insertChar(chr);
        return true;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (blocked || !isHovered()) return false;
        setFocused(true);
        cursorBlink = System.currentTimeMillis();
        int li = scrollLine + (int)(mouseY - getY() - PAD) / LINE_H;
        li = Math.max(0, Math.min(lines.size() - 1, li));
        cursorLine = li;
        // relX is measured in unscrolled text pixels, so adding scrollX lines it up with the
        // widths from the start of the line.
        int relX = (int)(mouseX - getX() - LINENUM_W - PAD + scrollX);
        String lineText = lines.get(li).toString();
        int col = 0, px = 0;
        // The cursor stops before the first character whose midpoint lies past the click. Example:
        // with 6 px characters and relX 8, character 0 passes (0 + 3 <= 8), but character 1 fails
        // (6 + 3 > 8), so the column is 1.
        for (int i = 0; i < lineText.length(); i++) {
            int cw = font.width(String.valueOf(lineText.charAt(i)));
            if (px + cw / 2 > relX) break;
            px += cw; col = i + 1;
        }
        cursorCol = col;
        // A click always collapses any selection, because there is no drag selection.
        clearSelection();
        return true;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double hAmt, double vAmt) {
        if (blocked) return false;
        // The cast applies to vAmt before the multiply, so one notch up (1.0) scrolls 3 lines
        // toward the top. The result is clamped to the range from 0 to the last line, and the
        // cursor does not move.
        scrollLine = Math.max(0, Math.min(lines.size() - 1, scrollLine - (int) vAmt * 3));
        return true;
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput o) {}

    @Override
    public boolean isActive() { return !blocked; }

    private void insertChar(char c) {
        StringBuilder line = lines.get(cursorLine);
        // The insert position is capped at the line length, so a column past the end appends the
        // character.
        line.insert(Math.min(cursorCol, line.length()), c);
        cursorCol++;
        ensureCursorVisible();
    }

    private void insertNewLine() {
        if (hasSelection()) deleteSelection(); else clearSelection();
        StringBuilder line = lines.get(cursorLine);
        // The text after the cursor moves to the new line, and the current line is cut at the
        // cursor.
        String rest = line.substring(Math.min(cursorCol, line.length()));
        line.delete(Math.min(cursorCol, line.length()), line.length());
        // Only leading spaces are counted for the carried indent, and 4 more are added after a
        // line ending in "{". Example: "    if (x) {" gives an indent of 8 on the new line, placed
        // before the moved text.
        int indent = 0; String lineStr = line.toString();
        while (indent < lineStr.length() && lineStr.charAt(indent) == ' ') indent++;
        if (lineStr.trim().endsWith("{")) indent += 4;
        cursorLine++;
        lines.add(cursorLine, new StringBuilder(" ".repeat(indent) + rest));
        cursorCol = indent;
        ensureCursorVisible();
    }

    private void backspace() {
        if (hasSelection()) { deleteSelection(); return; }
        clearSelection();
        if (cursorCol > 0) {
            StringBuilder line = lines.get(cursorLine);
            // At column 0, Backspace joins this line onto the end of the previous one. Example:
            // the lines "ab" and "cd" with the cursor at (1,0) become "abcd" with the cursor at
            // (0,2).
            line.deleteCharAt(Math.min(cursorCol - 1, line.length() - 1));
            cursorCol--;
        } else if (cursorLine > 0) {
            String rest = lines.get(cursorLine).toString();
            lines.remove(cursorLine);
            cursorLine--;
            cursorCol = lines.get(cursorLine).length();
            lines.get(cursorLine).append(rest);
        }
        ensureCursorVisible();
    }

    private void deleteForward() {
        if (hasSelection()) { deleteSelection(); return; }
        StringBuilder line = lines.get(cursorLine);
        // At the end of a line, Delete pulls the next line up onto this one. The cursor does not
        // move, and no scroll adjustment is made.
        if (cursorCol < line.length()) line.deleteCharAt(cursorCol);
        else if (cursorLine < lines.size() - 1) {
            String next = lines.get(cursorLine + 1).toString();
            lines.remove(cursorLine + 1);
            line.append(next);
        }
    }

    private void moveCursorLeft(boolean shift) {
        if (!shift) clearSelection(); else startSelection();
        // At column 0 the cursor wraps to the end of the previous line.
        if (cursorCol > 0) cursorCol--;
        else if (cursorLine > 0) { cursorLine--; cursorCol = lines.get(cursorLine).length(); }
        ensureCursorVisible();
    }

    private void moveCursorRight(boolean shift) {
        if (!shift) clearSelection(); else startSelection();
        // At the end of a line the cursor wraps to the start of the next line.
        if (cursorCol < lines.get(cursorLine).length()) cursorCol++;
        else if (cursorLine < lines.size() - 1) { cursorLine++; cursorCol = 0; }
        ensureCursorVisible();
    }

    private void moveCursorUp(boolean shift) {
        if (!shift) clearSelection(); else startSelection();
        // The column is clamped to the new line's length, and the earlier column is not
        // remembered, so moving back onto a longer line keeps the shorter column.
        if (cursorLine > 0) { cursorLine--; clampCursor(); }
        ensureCursorVisible();
    }

    private void moveCursorDown(boolean shift) {
        if (!shift) clearSelection(); else startSelection();
        if (cursorLine < lines.size() - 1) { cursorLine++; clampCursor(); }
        ensureCursorVisible();
    }

    private void clampCursor() { cursorCol = Math.min(cursorCol, lines.get(cursorLine).length()); }

    private void ensureCursorVisible() {
        int vis = visibleLineCount();
        if (cursorLine < scrollLine) scrollLine = cursorLine;
        // Vertically, the cursor line is kept within the window of visibleLineCount rows starting
        // at scrollLine.
        if (cursorLine >= scrollLine + vis) scrollLine = cursorLine - vis + 1;
        String before = lines.get(cursorLine).substring(0, Math.min(cursorCol, lines.get(cursorLine).length()));
        int curX = font.width(before);
        // Horizontally, a 4 px margin is kept on both sides. Example: a width of 200 gives codeW
        // 164, so with curX 170 and scrollX 0, 170 > 160 and scrollX becomes 10.
        int codeW = getWidth() - LINENUM_W - PAD * 2;
        if (curX - scrollX > codeW - 4) scrollX = curX - codeW + 4;
        if (curX < scrollX) scrollX = Math.max(0, curX - 4);
    }

    /**
     * The minimum of 1 keeps page keys and scrolling moving even in a very short widget.
     */
    private int visibleLineCount() { return Math.max(1, (getHeight() - PAD * 2) / LINE_H); }

    private void startSelection() {
        // The anchor is set only if none exists, so repeated Shift moves extend the selection from
        // where it began.
        if (selAnchorLine < 0) { selAnchorLine = cursorLine; selAnchorCol = cursorCol; }
    }
    private void clearSelection() { selAnchorLine = -1; selAnchorCol = -1; }
    private boolean hasSelection() {
        // An anchor equal to the cursor counts as no selection.
        return selAnchorLine >= 0 && (selAnchorLine != cursorLine || selAnchorCol != cursorCol);
    }

    /**
     * Returns start line, start column, end line and end column in document order, whichever way
     * the selection was made.
     */
    private int[] normalizedSelection() {
        if (selAnchorLine < cursorLine || (selAnchorLine == cursorLine && selAnchorCol <= cursorCol))
            return new int[]{selAnchorLine, selAnchorCol, cursorLine, cursorCol};
        return new int[]{cursorLine, cursorCol, selAnchorLine, selAnchorCol};
    }

    private String getSelectedText() {
        if (!hasSelection()) return "";
        int[] s = normalizedSelection();
        int sl = s[0], sc = s[1], el = s[2], ec = s[3];
        if (sl == el) {
            return lines.get(sl).substring(sc, Math.min(ec, lines.get(sl).length()));
        }
        StringBuilder sb = new StringBuilder();
        sb.append(lines.get(sl).substring(sc)).append('\n');
        // Whole middle lines are copied each followed by '\n', and the last line is cut at the end
        // column, capped at its length.
        for (int i = sl + 1; i < el; i++) sb.append(lines.get(i)).append('\n');
        sb.append(lines.get(el), 0, Math.min(ec, lines.get(el).length()));
        return sb.toString();
    }

    private void deleteSelection() {
        if (!hasSelection()) return;
        int[] s = normalizedSelection();
        int sl = s[0], sc = s[1], el = s[2], ec = s[3];
        // The start line keeps its text before the start column and gains the end line's text
        // after the end column. Example: (0,2) to (2,1) over "abcd", "ef", "ghi" leaves "abhi".
        String endRest = lines.get(el).substring(Math.min(ec, lines.get(el).length()));
        lines.get(sl).delete(sc, lines.get(sl).length());
        lines.get(sl).append(endRest);
        // Lines are removed from the highest index down, so indices still to be removed do not
        // shift.
        for (int i = el; i > sl; i--) lines.remove(i);
        cursorLine = sl; cursorCol = sc;
        clearSelection();
        ensureCursorVisible();
    }

    private void selectAll() {
        // The anchor goes to the very start and the cursor to the end of the last line. The view
        // is not scrolled.
        selAnchorLine = 0; selAnchorCol = 0;
        cursorLine = lines.size() - 1; cursorCol = lines.get(cursorLine).length();
    }

    private void copySelection() {
        String text = getSelectedText();
        // With no selection, the whole current line plus a newline is copied.
        if (text.isEmpty()) text = lines.get(cursorLine).toString() + "\n";
        Minecraft.getInstance().keyboardHandler.setClipboard(text);
    }

    private void cutSelection() {
        // Cut does nothing without a selection.
        if (!hasSelection()) return;
        Minecraft.getInstance().keyboardHandler.setClipboard(getSelectedText());
        deleteSelection();
    }

    private void pasteFromClipboard() {
        String clip = Minecraft.getInstance().keyboardHandler.getClipboard();
        if (clip == null || clip.isEmpty()) return;
        if (hasSelection()) deleteSelection(); else clearSelection();
        // CRLF is replaced before lone CR; the reverse order would turn each CRLF into two
        // newlines.
        clip = clip.replace("\r\n", "\n").replace("\r", "\n");
        // Pasting replays the text one character at a time, so each newline gets auto-indent and
        // the pasted line's own leading spaces follow it. Characters below 32, such as tab, are
        // dropped.
        for (char c : clip.toCharArray()) {
            if (c == '\n') insertNewLine();
            else if (c >= 32) insertChar(c);
        }
    }
}
