/*
 * Builds a centered window from a ScriptableWindow definition: init computes the window offset and
 * calls buildWidgets, which turns BUTTON, TEXTFIELD, CHECKBOX and SLIDER entries into vanilla
 * widgets that report user input through WerewolfNetwork.sendUICallback. LABEL and PROGRESSBAR
 * entries only reserve vertical space there; render draws them later through renderOverlays, which
 * walks the same list with the same per-type heights so the drawings land in the reserved gaps.
 * PANEL entries recurse in both passes over children listed in a comma-separated "children" string
 * and stored as "child_<id>" properties. Escape and onClose tell the server the window closed.
 */
package belrovio.wwfmod.client.gui.scriptable;

import belrovio.wwfmod.library.ui.ScriptableWidget;
import belrovio.wwfmod.library.ui.ScriptableWindow;
import belrovio.wwfmod.network.WerewolfNetwork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import org.lwjgl.glfw.GLFW;

/**
 * Generic screen that builds its widget tree from a ScriptableWindow
 * definition. Supports BUTTON, LABEL, TEXTFIELD, CHECKBOX, SLIDER,
 * PROGRESSBAR, and PANEL (nested children).
 */
@OnlyIn(Dist.CLIENT)
public class ScriptableScreen extends Screen {
    private final ScriptableWindow def;
    /**
     * Top-left corner of the window on screen, computed in init; render and the root overlay pass
     * both start from it.
     */
    private int offsetX, offsetY;
    /**
     * Edit boxes keyed by widget id; a second widget with the same id replaces the earlier entry.
     */
    private final Map<String, EditBox> textfields = new HashMap<>();
    /**
     * Current checked state of each checkbox, keyed by widget id and updated on every toggle.
     */
    private final Map<String, Boolean> checkStates = new HashMap<>();

    public ScriptableScreen(ScriptableWindow def) {
        super(Component.literal(def.getTitle()));
        this.def = def;
    }

    @Override
    protected void init() {
        super.init();
        // Centers the window: a 400-wide screen and a 200-wide definition give offsetX 100. A
        // definition larger than the screen gives a negative offset.
        this.offsetX = (this.width - def.getWidth()) / 2;
        this.offsetY = (this.height - def.getHeight()) / 2;

        // Build widgets from root list
        buildWidgets(def.getWidgets(), offsetX + 8, offsetY + 20, def.getWidth() - 16);
    }

    private void buildWidgets(List<ScriptableWidget> widgets, int startX, int startY, int maxW) {
        System.out.println("[UI DEBUG] buildWidgets called with " + widgets.size() + " widgets");
        for (ScriptableWidget wg : widgets) {
            System.out.println("  - " + wg.getType() + " id=" + wg.getId() + " children=" + wg.getStr("children", "(none)"));
        }
        System.out.println("[WWF UI] buildWidgets size=" + widgets.size() + " startY=" + startY);
        for (ScriptableWidget wg : widgets) {
            System.out.println("  -> " + wg.getType() + " id=" + wg.getId() + " children=["+wg.getStr("children","")+"]");
        }
        // The running y advances by a fixed height per type (BUTTON, CHECKBOX and SLIDER 20,
        // TEXTFIELD 18, LABEL and PROGRESSBAR 14, PANEL its "height"). The "y" property only
        // shifts a widget within its slot and does not push later widgets down.
        int curY = startY;
        for (ScriptableWidget wg : widgets) {
            int wx = startX + (int) wg.getDbl("x", 0);
            int wy = curY + (int) wg.getDbl("y", 0);
            // Width falls back to the available width, so a root widget with no "width" spans the
            // window minus 8 pixels of margin on each side.
            int ww = (int) wg.getDbl("width", maxW);

            switch (wg.getType()) {
                case BUTTON -> {
                    // A missing callback id becomes empty, and the click handler then sends
                    // nothing.
                    String cbId = wg.getCallbackId() != null ? wg.getCallbackId() : "";
                    Button btn = Button.builder(
                            Component.literal(wg.getStr("text", "Button")),
                            b -> {
                                if (!cbId.isEmpty())
                                    WerewolfNetwork.sendUICallback(cbId, wg.getId(), "");
                            }
                    ).bounds(wx, wy, Math.max(ww, 60), 16).build();
                    btn.active = wg.getBool("enabled", true);
                    addRenderableWidget(btn);
                    curY += 20;
                }
                case TEXTFIELD -> {
                    EditBox box = new EditBox(this.font, wx, wy, Math.max(ww, 40), 14, Component.empty());
                    // The value is set before the responder is attached, so the initial value is
                    // not sent to the server.
                    box.setValue(wg.getStr("value", ""));
                    box.setHint(Component.literal(wg.getStr("placeholder", "")));
                    box.setMaxLength((int) wg.getDbl("maxLength", 100));
                    String cbId = wg.getStr("onChangeCb", "");
                    // Fires on every edit with the whole current text; without "onChangeCb" the
                    // change goes out under the "__sync__" id.
                    box.setResponder(val -> WerewolfNetwork.sendUICallback(cbId.isEmpty() ? "__sync__" : cbId, wg.getId(), val));
                    addRenderableWidget(box);
                    textfields.put(wg.getId(), box);
                    curY += 18;
                }
                case LABEL -> {
                    curY += 14; // Labels are rendered in render(), just reserve space
                }
                case CHECKBOX -> {
                    // A one-element array lets the click lambda flip the state captured at build
                    // time.
                    boolean[] checked = {wg.getBool("checked", false)};
                    checkStates.put(wg.getId(), checked[0]);
                    String cbId = wg.getStr("onToggleCb", "");
                    String labelText = wg.getStr("text", "");
                    Button cb = Button.builder(
                            Component.literal((checked[0] ? "[x] " : "[ ] ") + labelText),
                            b -> {
                                // Toggles, records the new state, relabels the button with the
                                // matching [x] or [ ] prefix, then sends "true" or "false".
                                checked[0] = !checked[0];
                                checkStates.put(wg.getId(), checked[0]);
                                b.setMessage(Component.literal((checked[0] ? "[x] " : "[ ] ") + labelText));
                                WerewolfNetwork.sendUICallback(cbId.isEmpty() ? "__sync__" : cbId, wg.getId(), String.valueOf(checked[0]));
                            }
                    ).bounds(wx, wy, Math.max(ww, 80), 16).build();
                    addRenderableWidget(cb);
                    curY += 20;
                }
                case SLIDER -> {
                    double min = wg.getDbl("min", 0);
                    double max = wg.getDbl("max", 100);
                    double val = wg.getDbl("value", min);
                    String cbId = wg.getStr("onChangeCb", "");
                    // Maps the start value to the slider's 0..1 fraction: min 0, max 100, value 25
                    // gives 0.25. When max is not above min the fraction is 0, which avoids
                    // dividing by zero.
                    double initFrac = max > min ? (val - min) / (max - min) : 0;
                    AbstractSliderButton slider =
                            new AbstractSliderButton(
                                    wx, wy, Math.max(ww, 60), 16,
                                    Component.literal(wg.getStr("text", String.valueOf((int) val))),
                                    initFrac) {
                                @Override
                                protected void updateMessage() {
                                    // Maps the fraction back to the range: 0.25 with min 0 and max
                                    // 100 shows "25.0".
                                    double v = min + value * (max - min);
                                    setMessage(Component.literal(String.format("%.1f", v)));
                                }
                                @Override
                                protected void applyValue() {
                                    double v = min + value * (max - min);
                                    // Sends on each change of value, under the __sync__ id when no callback is named.
                                    WerewolfNetwork.sendUICallback(cbId.isEmpty() ? "__sync__" : cbId, wg.getId(), String.valueOf(v));
                                }
                            };
                    addRenderableWidget(slider);
                    curY += 20;
                }
                case PROGRESSBAR -> {
                    // Rendered in render() since it has custom draw code
                    curY += 14;
                }
                case PANEL -> {
                    // Nested panel: reserve height then build its own children
                    int pad = (int) wg.getDbl("padding", 0);
                    List<ScriptableWidget> children = new ArrayList<>();
                    String childrenStr = wg.getStr("children", "");
                    // Blank entries from separators such as "a,,b" are skipped, and a property
                    // that is missing or not a ScriptableWidget is ignored.
                    for (String cid : childrenStr.split(",")) {
                        if (!cid.isBlank()) {
                            Object child = wg.getProp("child_" + cid);
                            if (child instanceof ScriptableWidget sw) children.add(sw);
                        }
                    }
                    // Children start inside the padding: a 200-wide panel with padding 4 gives
                    // them 192 pixels. Afterwards the running y moves by the panel's "height"
                    // (default 40), whatever height the children used.
                    buildWidgets(children, wx + pad, wy + pad, ww - pad * 2);
                    curY += (int) wg.getDbl("height", 40);
                }
                default -> curY += 20;
            }
        }
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        // Optionally covers the whole screen with an opaque fill before the window is drawn.
        if (def.isHideBackground()) g.fill(0, 0, this.width, this.height, 0xFF1A1A2E);
        // Window background
        g.fill(offsetX, offsetY, offsetX + def.getWidth(), offsetY + def.getHeight(), 0xFF252526);
        g.renderOutline(offsetX, offsetY, def.getWidth(), def.getHeight(), 0xFF7C3AED);
        // Title
        g.drawCenteredString(this.font, def.getTitle(), offsetX + def.getWidth() / 2, offsetY + 6, 0xFFFFAA00);
        // Render widgets
        super.render(g, mx, my, pt);
        // Render label/progressbar overlays
        renderOverlays(g, def.getWidgets(), offsetX + 8, offsetY + 20, def.getWidth() - 16);
    }

    /**
     * Repeats the layout walk of buildWidgets so each label and bar finds the slot reserved for
     * it, and returns the y below the last entry.
     */
    private int renderOverlays(GuiGraphics g, List<ScriptableWidget> widgets, int startX, int startY, int maxW) {
        int curY = startY;
        for (ScriptableWidget wg : widgets) {
            int wx = startX + (int) wg.getDbl("x", 0);
            int wy = curY + (int) wg.getDbl("y", 0);
            switch (wg.getType()) {
                case LABEL -> {
                    int color = (int) wg.getDbl("color", 0xFFCCCCCC);
                    g.drawString(this.font, wg.getStr("text", ""), wx, wy + 2, color, false);
                    curY += 14;
                }
                case PROGRESSBAR -> {
                    // Clamps progress to 0..1, so 1.3 draws a full bar and -0.2 an empty one.
                    float progress = Math.max(0, Math.min(1, (float) wg.getDbl("progress", 0.5)));
                    int bw = (int) wg.getDbl("width", maxW);
                    int color = (int) wg.getDbl("color", 0xFF4CAF50);
                    g.fill(wx, wy, wx + bw, wy + 8, 0xFF333333);
                    // The filled part is the bar width times progress: a 100-wide bar at 0.5 fills
                    // 50 pixels.
                    g.fill(wx, wy, wx + (int)(bw * progress), wy + 8, color);
                    curY += 14;
                }
                case PANEL -> {
                    int pad = (int) wg.getDbl("padding", 0);
                    // Render nested children overlays within this panel
                    List<ScriptableWidget> children = new ArrayList<>();
                    String childrenStr = wg.getStr("children", "");
                    for (String cid : childrenStr.split(",")) {
                        if (!cid.isBlank()) {
                            Object child = wg.getProp("child_" + cid);
                            if (child instanceof ScriptableWidget sw) children.add(sw);
                        }
                    }
                    // As in buildWidgets: the children start at the panel's own y and width, and the
                    // running y then advances by the panel's height, default 40.
                    renderOverlays(g, children, wx + pad, wy + pad, (int) wg.getDbl("width", maxW) - pad * 2);
                    curY += (int) wg.getDbl("height", 40);
                }
                // TEXTFIELD must advance 18 here as in buildWidgets; every type not listed falls
                // to the default 20, matching buttons, checkboxes and sliders.
                case TEXTFIELD -> curY += 18;
                default -> curY += 20;
            }
        }
        return curY;
    }

    @Override public boolean isPauseScreen() { return false; }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Escape goes through onClose so the server is told the window closed.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) { this.onClose(); return true; } // ESC
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    /** Tells the server, which runs the window's "close" callback. */
    @Override
    public void onClose() { super.onClose(); WerewolfNetwork.sendCloseScriptableUI(def.getId()); }
}
