/*
 * Edits a 16×16 texture for the station at stationPos. init places the canvas in the centre, the
 * brush tools and palette to its left and the action buttons to its right, then connects the
 * palette and tool callbacks to the canvas. Pixels are loaded from the station's block entity on
 * the first init and sent to the server on Save or Ctrl+S. Before each canvas click and each
 * Clear, a copy of the pixels is pushed onto an undo stack of at most 20 entries, which Undo and
 * Ctrl+Z pop. Keys this screen does not handle itself go to the brush tools and then to Screen.
 */
package belrovio.wwfmod.client.gui.texture;

import belrovio.wwfmod.block.ModelStationBlockEntity;
import belrovio.wwfmod.client.ClientScreenHelper;
import belrovio.wwfmod.network.WerewolfNetwork;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import org.lwjgl.glfw.GLFW;

/**
 * Texture Editor sub-screen — pixel grid, color palette, brush tools.
 */
@OnlyIn(Dist.CLIENT)
public class TextureEditorScreen extends Screen {

    /**
     * Used to find the block entity, to address the save message and to open the model editor.
     */
    private final BlockPos stationPos;

    private PixelCanvasWidget canvas;
    private PaletteWidget palette;
    private BrushToolWidget brushTools;

    private Button btnClear;
    private Button btnSave;
    private Button btnZoomIn;
    private Button btnZoomOut;
    private Button btnUndo;
    private Button btnModelEditor;

    /**
     * Holds copies of the pixel array with the newest at the end. Redo is not supported.
     */
    private final Deque<int[]> undoStack = new ArrayDeque<>();
    private static final int MAX_UNDO = 20;

    public TextureEditorScreen(BlockPos stationPos) {
        super(Component.translatable("container.wwfmod.texture_editor"));
        this.stationPos = stationPos;
    }

    @Override
    protected void init() {
        super.init();
        // A second init (the window resized) keeps the painted pixels instead of reloading them.
        int[] painted = canvas != null ? canvas.getPixels() : null;

        // Compute canvas zoom to fit nicely
        int canvasZoom = Math.min(16, Math.max(6, (height - 60) / 16));
        int canvasSize = 16 * canvasZoom;
        int canvasX = (width - canvasSize) / 2;
        int canvasY = 30;

        // A new canvas is created on every init, so a zoom set with the buttons goes back to the
        // fitted value when the window is resized.
        canvas = addRenderableWidget(new PixelCanvasWidget(canvasX, canvasY, canvasZoom));

        // Load texture from ModelStationBlockEntity if available, on the first init only
        if (painted != null) canvas.setPixels(painted); else loadFromBlockEntity();

        // Palette (left of canvas)
        int palX = Math.max(2, canvasX - 110);
        palette = addRenderableWidget(new PaletteWidget(palX, canvasY + 50, 100, 200));
        // The lambda reads the canvas field when it runs, so after a re-init it sets the colour on
        // the new canvas.
        palette.setOnColorPick(color -> canvas.setSelectedColor(color));

        // Brush tools (left, above palette)
        brushTools = addRenderableWidget(new BrushToolWidget(palX, canvasY, 100, 45));
        // Only ERASER turns erase mode on. Choosing any other tool turns it off, so the canvas
        // paints, fills or picks a color with that tool.
        brushTools.setOnToolSelect(tool -> { canvas.setEraseMode(tool == BrushToolWidget.Tool.ERASER); canvas.setTool(tool); });

        // Right side buttons (zoom, undo, clear, save, model editor)
        int btnX = canvasX + canvasSize + 8;
        int btnY = canvasY;
        int bw = 60, bh = 16;

        // Steps by 2. setZoom keeps the result within 4 to 32, and the canvas keeps its top-left
        // corner, so it grows to the right and downwards.
        btnZoomIn = Button.builder(Component.literal("Zoom +"), b -> canvas.setZoom(canvas.getZoom() + 2))
            .bounds(btnX, btnY, bw, bh).build();
        addRenderableWidget(btnZoomIn);
        btnY += bh + 2;

        btnZoomOut = Button.builder(Component.literal("Zoom -"), b -> canvas.setZoom(Math.max(4, canvas.getZoom() - 2)))
            .bounds(btnX, btnY, bw, bh).build();
        addRenderableWidget(btnZoomOut);
        btnY += bh + 6;

        btnUndo = Button.builder(Component.literal("Undo"), b -> undo()).bounds(btnX, btnY, bw, bh).build();
        addRenderableWidget(btnUndo);
        btnY += bh + 6;

        // The snapshot is taken before clearing so that Undo restores the cleared image.
        btnClear = Button.builder(Component.literal("Clear"), b -> {
            pushUndo();
            canvas.clear();
        }).bounds(btnX, btnY, bw, bh).build();
        addRenderableWidget(btnClear);
        btnY += bh + 6;

        btnSave = Button.builder(Component.literal("Save"), b -> saveTexture()).bounds(btnX, btnY, bw, bh).build();
        addRenderableWidget(btnSave);
        btnY += bh + 6;

        btnModelEditor = Button.builder(Component.literal("3D Model"),
            b -> ClientScreenHelper.openModelEditorScreen(stationPos))
            .bounds(btnX, btnY, bw, bh).build();
        addRenderableWidget(btnModelEditor);
    }

    // ======================== Texture I/O ========================

    private void loadFromBlockEntity() {
        // If there is no level, or the block at stationPos is not a ModelStationBlockEntity, the
        // canvas stays fully transparent.
        assert this.minecraft != null;
        if (this.minecraft.level == null) return;
        var be = this.minecraft.level.getBlockEntity(stationPos);
        if (be instanceof ModelStationBlockEntity mse) {
            canvas.setPixels(mse.getTexturePixels());
        }
    }

    private void saveTexture() {
        // Sends a copy of the pixels, so painting after Save does not change what was sent.
        WerewolfNetwork.sendSaveTexture(stationPos, canvas.getPixels());
    }

    private void pushUndo() {
        undoStack.addLast(canvas.getPixels());
        // Beyond MAX_UNDO the oldest snapshot is dropped.
        if (undoStack.size() > MAX_UNDO) undoStack.pollFirst();
    }

    private void undo() {
        if (!undoStack.isEmpty()) {
            // Restores the newest snapshot. With an empty stack nothing happens.
            canvas.setPixels(undoStack.pollLast());
        }
    }

    // ======================== Rendering ========================

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The background is filled before super.render so the widgets are drawn on top of it.
        g.fill(0, 0, width, height, 0xFF1A1A2E);
        g.drawCenteredString(font, "Texture Editor  (16×16)", width / 2, 10, 0xFFCCCCCC);
        g.drawCenteredString(font, "LMB: Paint  RMB: Erase  Scroll: Zoom  Ctrl+Z: Undo",
            width / 2, 20, 0xFF888888);

        super.render(g, mouseX, mouseY, partialTick);

        // Draw coordinates and color of the hovered pixel
        int cx = canvas.getX(), cy = canvas.getY(), z = canvas.getZoom();
        if (mouseX >= cx && mouseX < cx + 16 * z && mouseY >= cy && mouseY < cy + 16 * z) {
            int px = (mouseX - cx) / z, py = (mouseY - cy) / z;
            int color = canvas.getPixel(px, py);
            g.drawString(font, String.format("(%d,%d) #%06X α=%d", px, py, color & 0xFFFFFF, (color >>> 24) & 0xFF),
                cx, cy + 16 * z + 4, 0xFF888888, false);
        }
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Ctrl+Z = undo
        if (Screen.hasControlDown() && keyCode == GLFW.GLFW_KEY_Z) { undo(); return true; }
        // Ctrl+S = save
        if (Screen.hasControlDown() && keyCode == GLFW.GLFW_KEY_S) { saveTexture(); return true; }
        // Escape
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) { onClose(); return true; }
        // Pass to brush tools
        brushTools.keyPressed(keyCode, scanCode, modifiers);
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // The snapshot is pushed before the click reaches the canvas, so a whole drag stroke is
        // undone as one step. Eyedropper clicks, which change no pixels, also push a snapshot.
        if (canvas.isHovered()) pushUndo();
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * The game keeps running while this screen is open.
     */
    @Override
    public boolean isPauseScreen() { return false; }
}
