package belrovio.wwfmod.library.gui;

import belrovio.wwfmod.lang.interpreter.Interpreter;
import belrovio.wwfmod.lang.interpreter.NativeObjectWrapper;
import belrovio.wwfmod.lang.interpreter.WerewolfFunction;
import belrovio.wwfmod.lang.interpreter.WerewolfRuntimeException;
import belrovio.wwfmod.lang.interpreter.WerewolfValue;
import belrovio.wwfmod.network.WerewolfNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/**
 * Script-accessible Canvas object.
 *
 * Script API:
 *   c.setTitle("My GUI")
 *   c.setHideBackground(true)
 *   c.onDraw(fn() { ... })             // called every frame — enqueue draw commands
 *   c.onTick(fn() { ... })             // also called every frame
 *   c.onKey(fn(key, down) { ... })     // key press/release events
 *   c.onMouse(fn(x, y, btn, down) {}) // mouse click events
 *   c.onClose(fn() { })               // called when window is closed
 *   c.clear([color])                   // enqueue a clear (default 0xFF000000)
 *   c.fillRect(x, y, w, h, color)     // filled rectangle  (color = 0xAARRGGBB)
 *   c.outlineRect(x, y, w, h, color)  // outlined rectangle
 *   c.drawText(x, y, "text", color)   // render a string
 *   c.drawLine(x1,y1,x2,y2,color)     // line
 *   c.fillCircle(cx,cy,r,color)       // filled circle
 *   c.drawCircle(cx,cy,r,color)       // circle outline
 *   c.show()                           // open the window on the player's screen
 *   c.close()                          // close canvas (server-side)
 */
public class CanvasObject extends NativeObjectWrapper {

    /**
     * Random for each canvas; CanvasManager and the network messages key on this ID.
     */
    private final UUID id;
    private final int  width;
    private final int  height;

    private String  title          = "Canvas";
    private boolean hideBackground = true;

    /** Closed = script called c.close() or window was dismissed. */
    private boolean closed = false;

    /** Pending draw commands for the current frame. */
    private final List<DrawCommand> commands = new ArrayList<>();

    /** Player who owns this canvas (set via setOwner()). Null until set. */
    private ServerPlayer ownerPlayer;
    private Interpreter ownerInterpreter;

    /**
     * show() throws unless both the player and the interpreter have been set.
     */
    public void setOwner(ServerPlayer p,
                         Interpreter i) {
        ownerPlayer      = p;
        ownerInterpreter = i;
    }

    /** Callbacks registered by the script. */
    public WerewolfFunction onDrawCb  = null;
    public WerewolfFunction onTickCb  = null;
    public WerewolfFunction onKeyCb   = null;
    public WerewolfFunction onMouseCb = null;
    public WerewolfFunction onCloseCb = null;

    public CanvasObject(int width, int height) {
        this.id     = UUID.randomUUID();
        this.width  = width;
        this.height = height;
    }

    public UUID    getId()     { return id; }
    public int     getWidth()  { return width; }
    public int     getHeight() { return height; }
    public String  getTitle()  { return title; }
    public boolean isHideBackground() { return hideBackground; }
    public boolean isClosed()  { return closed; }

    /** Consume and return all pending draw commands. */
    public synchronized List<DrawCommand> drainCommands() {
        // Copy then clear, so the returned list is independent of commands queued for the next
        // frame.
        List<DrawCommand> out = new ArrayList<>(commands);
        commands.clear();
        return out;
    }

    /**
     * Only sets the flag. CanvasManager drops the entry on its next tick or in handleClose.
     */
    public synchronized void closeCanvas() { closed = true; }

    @Override
    public WerewolfValue callMethod(String method, List<WerewolfValue> args) {
        return switch (method) {
            case "setTitle"         -> { title = args.get(0).asString(); yield WerewolfValue.NULL; }
            case "setHideBackground"-> { hideBackground = args.get(0).asBool(); yield WerewolfValue.NULL; }

            // ── draw helpers ────────────────────────────────────────────
            case "clear" -> {
                // Colours arrive as script longs and are cast to int. For example, 0xFF000000
                // (4278190080) becomes -16777216 with the same ARGB bits.
                int c = args.isEmpty() ? 0xFF000000 : (int) args.get(0).asInt();
                commands.add(DrawCommand.clear(c));
                yield WerewolfValue.NULL;
            }
            case "fillRect" -> {
                // Arguments are x, y, w, h, colour in that order; too few arguments throw
                // IndexOutOfBoundsException.
                commands.add(DrawCommand.fillRect(
                    (int) args.get(0).asInt(), (int) args.get(1).asInt(),
                    (int) args.get(2).asInt(), (int) args.get(3).asInt(),
                    (int) args.get(4).asInt()));
                yield WerewolfValue.NULL;
            }
            case "outlineRect" -> {
                commands.add(DrawCommand.outlineRect(
                    (int) args.get(0).asInt(), (int) args.get(1).asInt(),
                    (int) args.get(2).asInt(), (int) args.get(3).asInt(),
                    (int) args.get(4).asInt()));
                yield WerewolfValue.NULL;
            }
            case "drawText" -> {
                commands.add(DrawCommand.drawText(
                    (int) args.get(0).asInt(), (int) args.get(1).asInt(),
                    args.get(2).asString(), (int) args.get(3).asInt()));
                yield WerewolfValue.NULL;
            }
            case "drawLine" -> {
                commands.add(DrawCommand.drawLine(
                    (int) args.get(0).asInt(), (int) args.get(1).asInt(),
                    (int) args.get(2).asInt(), (int) args.get(3).asInt(),
                    (int) args.get(4).asInt()));
                yield WerewolfValue.NULL;
            }
            case "fillCircle" -> {
                commands.add(DrawCommand.fillCircle(
                    (int) args.get(0).asInt(), (int) args.get(1).asInt(),
                    (int) args.get(2).asInt(), (int) args.get(3).asInt()));
                yield WerewolfValue.NULL;
            }
            case "drawCircle" -> {
                commands.add(DrawCommand.drawCircle(
                    (int) args.get(0).asInt(), (int) args.get(1).asInt(),
                    (int) args.get(2).asInt(), (int) args.get(3).asInt()));
                yield WerewolfValue.NULL;
            }

            // ── callback registration ────────────────────────────────────
            case "onDraw"  -> { onDrawCb  = extractFn(args); yield WerewolfValue.NULL; }
            case "onTick"  -> { onTickCb  = extractFn(args); yield WerewolfValue.NULL; }
            case "onKey"   -> { onKeyCb   = extractFn(args); yield WerewolfValue.NULL; }
            case "onMouse" -> { onMouseCb = extractFn(args); yield WerewolfValue.NULL; }
            case "onClose" -> { onCloseCb = extractFn(args); yield WerewolfValue.NULL; }

            // ── show / close ─────────────────────────────────────────────
            case "show" -> {
                // Register before sending the open message, so this canvas ID is ticked and
                // accepts input from the first frame.
                if (ownerPlayer != null && ownerInterpreter != null) {
                    CanvasManager.get().register(this, ownerPlayer, ownerInterpreter);
                    WerewolfNetwork.sendOpenCanvas(
                            ownerPlayer, id, width, height, title, hideBackground);
                } else {
                    throw new WerewolfRuntimeException(
                        "canvas.show: no player/interpreter context");
                }
                yield WerewolfValue.NULL;
            }
            case "close" -> {
                // Only flags the canvas: onClose is not called here, and CanvasManager removes the
                // entry on its next tick.
                closed = true;
                yield WerewolfValue.NULL;
            }
            default -> throw new WerewolfRuntimeException("canvas has no method '" + method + "'");
        };
    }

    private WerewolfFunction extractFn(List<WerewolfValue> args) {
        if (args.isEmpty()) return null;
        WerewolfValue v = args.get(0);
        // callbacks arrive as NATIVE values wrapping a WerewolfFunction
        if (v.isNative() && v.asNative() instanceof WerewolfFunction fn)
            return fn;
        return null;
    }
}
