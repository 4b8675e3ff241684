/*
 * A horizontal strip of file tabs, each with a close mark, followed by a plus button for a new
 * tab. The owner adds, renames, marks dirty and removes tabs by index, and registers callbacks.
 * Close, rename and new-tab clicks are only reported through those callbacks, while a left click
 * on a tab changes the active index here before reporting it. Rendering lays the tabs out left to
 * right with widths taken from their labels and stores each tab's x and width and the plus
 * button's x. Clicks are hit-tested against those stored values, so they follow the layout of the
 * last frame drawn.
 */
package belrovio.wwfmod.client.gui.ide;

import java.util.ArrayList;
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
 * Tab bar widget — multi-file tab strip with close [X] and new [+] buttons.
 */
@OnlyIn(Dist.CLIENT)
public class TabBarWidget extends AbstractWidget {

    /**
     * Also used as the widget's height in the constructor.
     */
    private static final int TAB_HEIGHT = 18;
    private static final int TAB_PADDING = 6;
    private static final int CLOSE_WIDTH = 10;
    private static final int PLUS_WIDTH = 16;
    private static final int BG = 0xFF252526;
    private static final int TAB_ACTIVE = 0xFF1E1E1E;
    private static final int TAB_INACTIVE = 0xFF2D2D2D;
    private static final int TAB_HOVER = 0xFF3E3E3E;
    private static final int TEXT_ACTIVE = 0xFFFFFFFF;
    private static final int TEXT_INACTIVE = 0xFF969696;
    private static final int CLOSE_HOVER = 0xFFFF6B6B;

    private final List<Tab> tabs = new ArrayList<>();
    /**
     * Index into tabs. With no tabs it is 0, which then points at nothing.
     */
    private int activeIndex = 0;
    private IntConsumer onTabSelect;
    private IntConsumer onTabClose;
    private IntConsumer onTabRename;
    private Runnable onNewTab;
    private int plusX; // set during render for click detection
    private final Font font;

    private static class Tab {
        String name;
        boolean dirty;
        int cachedX, cachedW; // set during render for click detection
        Tab(String name, boolean dirty) { this.name = name; this.dirty = dirty; }
    }

    public TabBarWidget(int x, int y, int w) {
        super(x, y, w, TAB_HEIGHT, Component.empty());
        this.font = Minecraft.getInstance().font;
    }

    /**
     * Appends at the end without changing the active tab.
     */
    public void addTab(String name) { tabs.add(new Tab(name, false)); }
    /**
     * Indexes out of range are ignored here and in setTabDirty and removeTab.
     */
    public void setTabName(int index, String name) { if (index >= 0 && index < tabs.size()) tabs.get(index).name = name; }
    public void setTabDirty(int index, boolean dirty) { if (index >= 0 && index < tabs.size()) tabs.get(index).dirty = dirty; }
    public void removeTab(int index) {
        if (index >= 0 && index < tabs.size()) {
            tabs.remove(index);
            // Keeps the active index on the same tab when one left of it closes, and within the
            // remaining tabs; it becomes 0 when none are left. This does not fire onTabSelect.
            if (index < activeIndex) activeIndex--;
            activeIndex = Math.min(activeIndex, Math.max(0, tabs.size() - 1));
        }
    }
    public int getActiveIndex() { return activeIndex; }
    /**
     * Clamped into range. With 3 tabs, 7 becomes 2 and -3 becomes 0; with none, the -1 bound is
     * lifted back to 0. onTabSelect is not fired.
     */
    public void setActiveIndex(int i) { activeIndex = Math.max(0, Math.min(tabs.size() - 1, i)); }
    public int getTabCount() { return tabs.size(); }
    /**
     * Returns an empty string instead of throwing for a bad index.
     */
    public String getTabName(int i) { return i >= 0 && i < tabs.size() ? tabs.get(i).name : ""; }

    /**
     * Any of the callbacks may be left null; each use checks first.
     */
    public void setOnTabSelect(IntConsumer cb) { this.onTabSelect = cb; }
    public void setOnTabClose(IntConsumer cb) { this.onTabClose = cb; }
    public void setOnTabRename(IntConsumer cb) { this.onTabRename = cb; }
    public void setOnNewTab(Runnable cb) { this.onNewTab = cb; }

    @Override
    public void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Background
        g.fill(getX(), getY(), getX() + getWidth(), getY() + TAB_HEIGHT, BG);

        int tx = getX();
        for (int i = 0; i < tabs.size(); i++) {
            Tab tab = tabs.get(i);
            // A dirty tab gets a bullet prefix, which also widens the tab.
            String label = (tab.dirty ? "● " : "") + tab.name;
            // The label width plus padding on both sides, the close area and 4 px. A 30 px label
            // gives 30 + 12 + 10 + 4 = 56.
            int tabW = font.width(label) + TAB_PADDING * 2 + CLOSE_WIDTH + 4;
            boolean active = (i == activeIndex);
            boolean hover = (mouseX >= tx && mouseX < tx + tabW && mouseY >= getY() && mouseY < getY() + TAB_HEIGHT);

            // Active colour wins over hover, so hovering the active tab does not change it.
            int bg = active ? TAB_ACTIVE : (hover ? TAB_HOVER : TAB_INACTIVE);
            g.fill(tx, getY(), tx + tabW, getY() + TAB_HEIGHT, bg);

            // Active tab: thicker bottom border
            if (active) {
                g.fill(tx, getY() + TAB_HEIGHT - 2, tx + tabW, getY() + TAB_HEIGHT, 0xFF569CD6);
            }

            // Label
            int textColor = active ? TEXT_ACTIVE : TEXT_INACTIVE;
            g.drawString(font, label, tx + TAB_PADDING, getY() + 4, textColor, false);

            // Close [X]
            int closeX = tx + tabW - CLOSE_WIDTH - 2;
            // The close area is the last 12 px of the tab (10 wide plus a 2 px margin) and is
            // inset 2 px at top and bottom; mouseClicked repeats these bounds.
            boolean closeHover = mouseX >= closeX && mouseX < closeX + CLOSE_WIDTH && mouseY >= getY() + 2 && mouseY < getY() + TAB_HEIGHT - 2;
            g.drawString(font, "×", closeX, getY() + 4, closeHover ? CLOSE_HOVER : TEXT_INACTIVE, false);

            // Stored for mouseClicked. Before the first render they are 0, so no tab can be hit.
            tab.cachedX = tx;
            tab.cachedW = tabW;
            // Leaves a 1 px gap between tabs.
            tx += tabW + 1;
        }

        // New tab [+]
        plusX = tx;
        // The plus button sits right after the last tab, or at the left edge when there are none.
        boolean plusHover = mouseX >= tx && mouseX < tx + PLUS_WIDTH && mouseY >= getY() && mouseY < getY() + TAB_HEIGHT;
        g.fill(tx, getY(), tx + PLUS_WIDTH, getY() + TAB_HEIGHT, plusHover ? TAB_HOVER : TAB_INACTIVE);
        g.drawString(font, "+", tx + 4, getY() + 4, TEXT_INACTIVE, false);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        int tx = getX();
        for (int i = 0; i < tabs.size(); i++) {
            Tab tab = tabs.get(i);
            // Derived from the cached layout, so it matches the close area drawn in the last
            // frame.
            int closeX = tab.cachedX + tab.cachedW - CLOSE_WIDTH - 2;

            // Close [X] click
            if (button == 0 && mouseX >= closeX && mouseX < closeX + CLOSE_WIDTH && mouseY >= getY() + 2 && mouseY < getY() + TAB_HEIGHT - 2) {
                // Tested before the tab body because the close area lies inside the tab; the other
                // order would select the tab instead. The tab is not removed here; the owner must
                // call removeTab.
                if (onTabClose != null) onTabClose.accept(i);
                return true;
            }

            // Tab click
            if (mouseX >= tab.cachedX && mouseX < tab.cachedX + tab.cachedW && mouseY >= getY() && mouseY < getY() + TAB_HEIGHT) {
                // Right-clicks on the close area also land here, since that test is for the left
                // button only.
                if (button == 1) { // right-click → rename
                    if (onTabRename != null) onTabRename.accept(i);
                    return true;
                } else if (button == 0) { // left-click → select
                    // Set before the callback so the callback sees the new value through
                    // getActiveIndex.
                    activeIndex = i;
                    if (onTabSelect != null) onTabSelect.accept(i);
                    return true;
                }
            }
        }
        // New tab [+] click
        if (button == 0 && mouseX >= plusX && mouseX < plusX + PLUS_WIDTH && mouseY >= getY() && mouseY < getY() + TAB_HEIGHT) {
            // Only reports the click; the owner must call addTab.
            if (onNewTab != null) onNewTab.run();
            return true;
        }
        // Lets the click reach other widgets when it hit none of the tabs or the plus button.
        return false;
    }

    /**
     * Nothing is narrated.
     */
    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {}
}
