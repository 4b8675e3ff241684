/*
 * Edits the cuboid list of the model station block entity at a given position. The screen keeps a
 * working copy of cloned arrays, each holding x, y, z, w, h and d, and hands that same list to the
 * list widget and the preview, so changes to it show in both. A list click goes to selectCuboid,
 * which fills the six fields. Apply parses the fields back into a new array for the selected
 * entry. Save, from the button or Ctrl+S, copies the working list into the local block entity when
 * it is loaded and always sends it through the network helper.
 */
package belrovio.wwfmod.client.gui.model;

import belrovio.wwfmod.block.ModelStationBlockEntity;
import belrovio.wwfmod.client.ClientScreenHelper;
import belrovio.wwfmod.network.WerewolfNetwork;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import org.lwjgl.glfw.GLFW;

/**
 * Model Editor Screen — GUI for managing cuboids (list, edit, add, remove).
 * Left: cuboid list. Center: model preview. Right: property fields. Bottom: buttons.
 */
@OnlyIn(Dist.CLIENT)
public class ModelEditorScreen extends Screen {
    /**
     * Used to find the block entity and passed on to the texture editor and the save packet.
     */
    private final BlockPos stationPos;

    private CuboidListWidget cuboidList;
    private ModelPreviewWidget preview;
    private EditBox fieldX, fieldY, fieldZ, fieldW, fieldH, fieldD;
    private Button btnAdd, btnRemove, btnApply, btnSave, btnTextureEditor;

    /**
     * The working copy. Nothing reaches the block entity until saveModel runs.
     */
    private final List<float[]> cuboids = new ArrayList<>();
    /**
     * -1 when nothing is selected; kept in step with the list widget by selectCuboid.
     */
    private int selectedIndex = -1;

    private static final int LIST_W = 160;
    private static final int PANEL_W = 120;
    private static final int TOOLBAR_H = 24;

    public ModelEditorScreen(BlockPos stationPos) {
        super(Component.translatable("container.wwfmod.model_editor"));
        this.stationPos = stationPos;
    }

    @Override
    protected void init() {
        super.init();
        // A second init (the window resized) keeps the working copy instead of reloading it.
        boolean reinit = cuboidList != null;
        int sw = this.width;
        int sh = this.height;
        // Leaves the toolbar and a 10 px margin at the bottom.
        int contentH = sh - TOOLBAR_H - 10;

        // Left: cuboid list
        cuboidList = addRenderableWidget(new CuboidListWidget(0, 20, LIST_W, contentH - 20));
        // Passes the shared list itself, so the widget always draws the current working copy.
        cuboidList.setCuboids(cuboids);
        cuboidList.setOnSelect(this::selectCuboid);

        // Center: preview
        int previewW = sw - LIST_W - PANEL_W - 4;
        preview = addRenderableWidget(new ModelPreviewWidget(LIST_W + 2, 20, previewW, contentH - 20));
        preview.setCuboids(cuboids);

        // Right: property editing panel
        int px = LIST_W + previewW + 4;
        int py = 20;
        int fw = PANEL_W - 8;

        // The 14 px left of each field holds the label drawn in render. Fields step 14 px in X, Y,
        // Z, W, H, D order, which must match the label order there.
        fieldX = addField(px + 14, py, fw - 14); py += 14;
        fieldY = addField(px + 14, py, fw - 14); py += 14;
        fieldZ = addField(px + 14, py, fw - 14); py += 14;
        fieldW = addField(px + 14, py, fw - 14); py += 14;
        fieldH = addField(px + 14, py, fw - 14); py += 14;
        fieldD = addField(px + 14, py, fw - 14); py += 14;

        // Sits below the six fields, at 20 + 6 × 14 = 104.
        btnApply = Button.builder(Component.literal("Apply"), b -> applyEdit())
            .bounds(px, py, fw, 16).build();
        addRenderableWidget(btnApply);

        // Bottom: main toolbar
        int ty = sh - TOOLBAR_H + 4;
        // Toolbar buttons are 60 by 16 and placed left to right with 4 px gaps.
        int bw = 60, bh = 16, bx = 4;

        btnAdd = Button.builder(Component.literal("+ Cube"), b -> addCuboid())
            .bounds(bx, ty, bw, bh).build();
        addRenderableWidget(btnAdd); bx += bw + 4;

        btnRemove = Button.builder(Component.literal("Remove"), b -> removeCuboid())
            .bounds(bx, ty, bw, bh).build();
        addRenderableWidget(btnRemove); bx += bw + 4;

        btnSave = Button.builder(Component.literal("Save"), b -> saveModel())
            .bounds(bx, ty, bw, bh).build();
        addRenderableWidget(btnSave); bx += bw + 4;

        btnTextureEditor = Button.builder(Component.literal("Texture"),
            b -> ClientScreenHelper.openTextureEditorScreen(stationPos))
            .bounds(bx, ty, bw, bh).build();
        addRenderableWidget(btnTextureEditor);

        // Reselecting is needed on a re-init because the new fields start at "0"; it writes the
        // kept values back into them.
        if (reinit) selectCuboid(selectedIndex); else loadFromBlockEntity();
    }

    /**
     * Creates a 12 px high field preset to "0" and adds it to the screen.
     */
    private EditBox addField(int x, int y, int w) {
        EditBox box = new EditBox(font, x, y, w, 12, Component.empty());
        box.setValue("0");
        addRenderableWidget(box);
        return box;
    }

    /**
     * Clones each array, so edits stay local until saved. If no such block entity is loaded, the
     * working list is left as it was.
     */
    private void loadFromBlockEntity() {
        assert minecraft != null;
        if (minecraft.level != null &&
            minecraft.level.getBlockEntity(stationPos) instanceof ModelStationBlockEntity be) {
            cuboids.clear();
            for (float[] c : be.getCuboids()) {
                cuboids.add(c.clone());
            }
        }
        cuboidList.setCuboids(cuboids);
        preview.setCuboids(cuboids);
        // The list widget already marks row 0; this also fills the fields and the preview
        // selection.
        if (!cuboids.isEmpty()) selectCuboid(0);
    }

    private void addCuboid() {
        // A new cuboid is placed at the origin with size 4 × 4 × 4 and becomes selected.
        cuboids.add(new float[]{0, 0, 0, 4, 4, 4});
        cuboidList.setCuboids(cuboids);
        preview.setCuboids(cuboids);
        selectCuboid(cuboids.size() - 1);
    }

    private void removeCuboid() {
        if (selectedIndex < 0 || selectedIndex >= cuboids.size()) return;
        cuboids.remove(selectedIndex);
        cuboidList.setCuboids(cuboids);
        preview.setCuboids(cuboids);
        // Moves to the entry that took the removed one's place, or to the new last entry. Removing
        // index 2 of 3 selects 1; removing the only entry gives -1 and leaves the fields as they
        // were.
        selectedIndex = Math.min(selectedIndex, cuboids.size() - 1);
        if (!cuboids.isEmpty()) selectCuboid(selectedIndex);
    }

    private void selectCuboid(int index) {
        selectedIndex = index;
        cuboidList.setOnSelect(null);
        cuboidList.setCuboids(cuboids);  // sync selection
        // setCuboids resets the widget's selection to 0 or -1, so the wanted index has to be set
        // after it.
        cuboidList.setSelectedIndex(index);
        cuboidList.setOnSelect(this::selectCuboid);
        preview.setSelectedIndex(index);
        // An index out of range, such as -1, changes no field.
        if (index >= 0 && index < cuboids.size()) {
            float[] c = cuboids.get(index);
            // The fields show the full values, so pressing Apply keeps a 1.5 as 1.5.
            fieldX.setValue(num(c[0]));
            fieldY.setValue(num(c[1]));
            fieldZ.setValue(num(c[2]));
            fieldW.setValue(num(c[3]));
            fieldH.setValue(num(c[4]));
            fieldD.setValue(num(c[5]));
        }
    }

    /** A whole value shows without a fraction (4, not 4.0). */
    private static String num(float v) {
        // Whole values lose the fraction: 4.0 shows as "4", while 1.5 stays "1.5".
        return v == (int) v ? String.valueOf((int) v) : String.valueOf(v);
    }

    private void applyEdit() {
        if (selectedIndex < 0 || selectedIndex >= cuboids.size()) return;
        try {
            // One unparseable field makes Float.parseFloat throw and the whole edit is dropped,
            // leaving the cuboid unchanged.
            float x = Float.parseFloat(fieldX.getValue());
            float y = Float.parseFloat(fieldY.getValue());
            float z = Float.parseFloat(fieldZ.getValue());
            // Sizes are floored at 0.1, so "0" or "-3" becomes 0.1; positions may be negative.
            float w = Math.max(0.1f, Float.parseFloat(fieldW.getValue()));
            float h = Math.max(0.1f, Float.parseFloat(fieldH.getValue()));
            float d = Math.max(0.1f, Float.parseFloat(fieldD.getValue()));
            // Replaces the entry in the shared list; the list widget draws from that list on every
            // frame.
            cuboids.set(selectedIndex, new float[]{x, y, z, w, h, d});
            preview.setCuboids(cuboids);
        } catch (NumberFormatException ignored) {}
    }

    private void saveModel() {
        assert minecraft != null;
        if (minecraft.level != null &&
            minecraft.level.getBlockEntity(stationPos) instanceof ModelStationBlockEntity be) {
            // Clears the block entity's own list and refills it through addCuboid, then marks it
            // changed.
            be.getCuboids().clear();
            cuboids.forEach(c -> be.addCuboid(c[0], c[1], c[2], c[3], c[4], c[5]));
            be.setChanged();
        }
        // Sent even when no block entity was found locally.
        WerewolfNetwork.sendSaveModel(stationPos, cuboids);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Background
        g.fill(0, 0, this.width, this.height, 0xFF1A1A2E);

        // Title
        g.drawCenteredString(this.font, "Model Editor", this.width / 2, 6, 0xFFCCCCCC);

        // Render widgets
        super.render(g, mouseX, mouseY, partialTick);

        // Labels for fields
        int previewW = this.width - LIST_W - PANEL_W - 4;
        // The same formula as in init, so the labels line up with the fields.
        int px = LIST_W + previewW + 4;
        int py = 20;
        for (String lbl : new String[]{"X:", "Y:", "Z:", "W:", "H:", "D:"}) {
            g.drawString(this.font, lbl, px, py + 2, 0xFF888888, false);
            py += 14;
        }
    }

    /**
     * The game keeps running while this screen is open.
     */
    @Override
    public boolean isPauseScreen() { return false; }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) { this.onClose(); return true; } // ESC
        // Handled before the focused field sees the key, so Ctrl+S saves even while typing.
        if (Screen.hasControlDown() && keyCode == GLFW.GLFW_KEY_S) { saveModel(); return true; } // Ctrl+S
        // Other keys go to the default handling.
        return super.keyPressed(keyCode, scanCode, modifiers);
    }
}
