/*
 * A client-side panel that lists the subdirectories and files of a WerewolfDirectory tree and lets
 * the user walk through it with the mouse. setDirectory fixes the root, and navigation pushes or
 * pops directory names on a path stack. Each change rebuilds a flat entry list: a back row when
 * below the root, then directories, then files. renderWidget and mouseClicked map rows to entries
 * with the same clamped start offset, so a click lands on the row that was drawn. Left clicks open
 * directories or report a file name through a callback, and right clicks report an export, or a
 * delete when shift is held.
 */
package belrovio.wwfmod.client.gui.ide;

import belrovio.wwfmod.filesystem.WerewolfDirectory;
import belrovio.wwfmod.filesystem.WerewolfFile;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class FileBrowserWidget extends AbstractWidget {

    private static final int BG          = 0xFF252526;
    private static final int HOVER       = 0xFF2A2D2E;
    private static final int SELECTED    = 0xFF094771;
    private static final int FOLDER_COLOR = 0xFFDCB67A;
    private static final int FILE_COLOR  = 0xFF7DBEFF;
    private static final int BACK_COLOR  = 0xFF888888;
    /**
     * ROW_H is both the header height and the row height, and 12 px is kept for the hint strip, so
     * a widget 100 px tall shows (100 - 14 - 12) / 14 = 5 rows.
     */
    private static final int ROW_H = 14;
    private static final int PAD   = 4;

    /**
     * The back row is also flagged as a directory, so every check must test isBack before isDir.
     */
    private record Entry(String name, boolean isDir, boolean isBack) {}

    private WerewolfDirectory root;
    private WerewolfDirectory current;
    /**
     * Holds the directory names from root down to current; navigateUp rebuilds current from it.
     */
    private final List<String> pathStack = new ArrayList<>();
    private final List<Entry>  entries   = new ArrayList<>();
    /**
     * -1 means nothing is selected. It indexes entries, so every rebuild resets it.
     */
    private int selectedIndex = -1;
    /**
     * The requested first row. Rendering and clicks clamp it before use.
     */
    private int scroll        = 0;

    private Consumer<String>             onFileSelect;
    private BiConsumer<String, Boolean>  onDelete;   // (name, isDir)
    private Consumer<String>             onExport;   // (name)

    private final Font font;

    public FileBrowserWidget(int x, int y, int w, int h) {
        super(x, y, w, h, Component.empty());
        this.font = Minecraft.getInstance().font;
    }

    /**
     * Until this is called, current is null and the list stays empty.
     */
    public void setDirectory(WerewolfDirectory dir) {
        root    = dir;
        current = dir;
        pathStack.clear();
        scroll        = 0;
        selectedIndex = -1;
        rebuild();
    }

    /**
     * Keeps the path and scroll but clears the selection, because rebuild resets it.
     */
    public void refresh() { rebuild(); }

    public WerewolfDirectory getCurrentDirectory() { return current; }

    /**
     * Empty at the root. After entering "a" and then "b", it gives "a/b".
     */
    public String getCurrentPath() { return String.join("/", pathStack); }

    public void setOnFileSelect(Consumer<String> cb)           { onFileSelect = cb; }
    public void setOnDelete(BiConsumer<String, Boolean> cb)    { onDelete     = cb; }
    public void setOnExport(Consumer<String> cb)               { onExport     = cb; }

    /**
     * Only file entries match. An unknown name leaves the selection as it was, and a later rebuild
     * clears it.
     */
    public void selectFile(String name) {
        for (int i = 0; i < entries.size(); i++) {
            if (!entries.get(i).isDir() && entries.get(i).name().equals(name)) {
                selectedIndex = i;
                return;
            }
        }
    }

    /**
     * Row indices change here, so the old selection is dropped.
     */
    private void rebuild() {
        entries.clear();
        if (!pathStack.isEmpty()) {
            entries.add(new Entry("..", true, true));
        }
        if (current != null) {
            for (WerewolfDirectory sub : current.getSubDirectories()) {
                entries.add(new Entry(sub.getName(), true, false));
            }
            for (WerewolfFile f : current.getFiles()) {
                entries.add(new Entry(f.getName(), false, false));
            }
        }
        selectedIndex = -1;
    }

    /**
     * A name with no matching subdirectory changes nothing.
     */
    private void navigateInto(String dirName) {
        if (current == null) return;
        WerewolfDirectory sub = current.getSubDirectory(dirName);
        if (sub != null) {
            pathStack.add(dirName);
            current = sub;
            scroll  = 0;
            rebuild();
        }
    }

    /**
     * Keeps no parent links. It walks again from root along the shortened stack, and any segment
     * that is no longer found is skipped, so current stays at the deepest directory reached.
     */
    private void navigateUp() {
        if (pathStack.isEmpty()) return;
        pathStack.remove(pathStack.size() - 1);
        current = root;
        for (String seg : pathStack) {
            WerewolfDirectory sub = current.getSubDirectory(seg);
            if (sub != null) current = sub;
        }
        scroll = 0;
        rebuild();
    }

    @Override
    public void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int x = getX(), y = getY(), w = getWidth(), h = getHeight();

        g.fill(x, y, x + w, y + h, BG);

        // Breadcrumb header
        int headerH = ROW_H;
        g.fill(x, y, x + w, y + headerH, 0xFF1E1E1E);
        String crumb = pathStack.isEmpty() ? "Files" : String.join("/", pathStack);
        g.drawString(font, "/ " + crumb, x + PAD, y + 3, FOLDER_COLOR, false);

        // Hint row
        g.drawString(font, "RC=export  S+RC=del", x + 2, y + h - 10, 0xFF555555, false);

        int listTop    = y + headerH;
        int listBottom = y + h - 12;
        int visible    = (listBottom - listTop) / ROW_H;

        // The clip runs 2 px below listBottom, but rows are still drawn only while they fit above
        // listBottom.
        g.enableScissor(x, listTop, x + w, y + h - 10);
        // Clamped so the last page stays full. With 8 entries, 5 visible rows and scroll 6,
        // drawing starts at entry 3.
        int start = Math.min(scroll, Math.max(0, entries.size() - visible));
        int drawY = listTop;
        for (int i = start; i < entries.size() && drawY + ROW_H <= listBottom; i++, drawY += ROW_H) {
            Entry e = entries.get(i);
            boolean sel   = i == selectedIndex;
            boolean hover = mouseX >= x && mouseX < x + w && mouseY >= drawY && mouseY < drawY + ROW_H;
            g.fill(x, drawY, x + w, drawY + ROW_H, sel ? SELECTED : (hover ? HOVER : BG));

            String label;
            int color;
            if (e.isBack()) {
                label = "<- ..";
                color = BACK_COLOR;
            } else if (e.isDir()) {
                label = "[+] " + e.name();
                color = FOLDER_COLOR;
            } else {
                label = " o  " + e.name();
                color = FILE_COLOR;
            }

            String display = truncate(label, w - PAD * 2);
            g.drawString(font, display, x + PAD, drawY + 3, color, false);
        }
        g.disableScissor();

        g.renderOutline(x, y, w, h, 0xFF3C3C3C);
    }

    /**
     * Drops one character at a time until the text plus "~" fits. It keeps at least one character
     * even if that still overflows.
     */
    private String truncate(String s, int maxPx) {
        if (font.width(s) <= maxPx) return s;
        while (s.length() > 1 && font.width(s + "~") > maxPx) s = s.substring(0, s.length() - 1);
        return s + "~";
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Relies on the hover state from the last render.
        if (!isHovered()) return false;
        // The header row is removed first. For example, a click 30 px below the top gives relY 16,
        // which is row 1 plus the first drawn row. Clicks below the drawn rows (the hint strip) hit
        // nothing, and the first drawn row is clamped as renderWidget clamps it.
        int relY = (int)(mouseY - getY() - ROW_H);
        int visible = (getHeight() - ROW_H - 12) / ROW_H;
        if (relY < 0 || relY / ROW_H >= visible) return false;
        int idx = Math.min(scroll, Math.max(0, entries.size() - visible)) + relY / ROW_H;
        if (idx < 0 || idx >= entries.size()) return false;

        // Set before the callbacks run; navigating rebuilds the list and clears it again.
        selectedIndex = idx;
        Entry e = entries.get(idx);

        if (button == 0) {
            if (e.isBack()) {
                navigateUp();
            } else if (e.isDir()) {
                navigateInto(e.name());
            } else if (onFileSelect != null) {
                onFileSelect.accept(e.name());
            }
        } else if (button == 1) {
            // The back row ignores right clicks.
            if (!e.isBack()) {
                boolean shift = Screen.hasShiftDown();
                if (shift) {
                    if (onDelete != null) onDelete.accept(e.name(), e.isDir());
                } else {
                    if (onExport != null) onExport.accept(e.name());
                }
            }
        }
        // A click on any listed row is consumed, even when no callback is set.
        return true;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double sX, double sY) {
        // A positive sY (wheel up) lowers scroll and moves toward the top.
        if (!isHovered()) return false;
        // Keep scroll within the range the list actually draws, so clicks hit the shown rows
        int visible = (getHeight() - ROW_H - 12) / ROW_H;
        // With fewer entries than visible rows the upper bound is negative. For example, 3 entries
        // and 5 rows give min -2, which max lifts to 0.
        scroll = Math.max(0, Math.min(scroll - (int) sY, entries.size() - visible));
        return true;
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput o) {}

    @Override
    public boolean isActive() { return true; }
}
