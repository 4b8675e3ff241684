/*
 * Carries one drawing step as a type tag, six integer slots and a text string, and moves it across
 * the network. The factory helpers place each shape's arguments into fixed slots, encode writes
 * them, and decode reads them back in the same order. Both ends must share the same Type order and
 * slot layout, since only positions travel on the wire.
 */
package belrovio.wwfmod.library.gui;

import net.minecraft.network.FriendlyByteBuf;

/**
 * A single draw operation with generic integer parameters and optional text.
 * Serialised to and from a FriendlyByteBuf.
 */
public class DrawCommand {

    /**
     * Types are encoded by ordinal, so both sides must declare the constants in the same order;
     * inserting one shifts every later type.
     */
    public enum Type { CLEAR, FILL_RECT, DRAW_TEXT, DRAW_LINE, DRAW_CIRCLE, FILL_CIRCLE, OUTLINE_RECT }

    public final Type type;
    /**
     * Their meaning depends on the type. Rectangles and lines use p1 to p5 with the color in p5,
     * circles put the color in p4, text puts it in p3, and clear puts it in p1. No factory sets
     * p6, so it stays 0.
     */
    public int p1, p2, p3, p4, p5, p6; // generic integer params
    public String text = "";

    public DrawCommand(Type type) { this.type = type; }

    // ── Factory helpers ───────────────────────────────────────────────────────

    public static DrawCommand clear(int color) {
        var cmd = new DrawCommand(Type.CLEAR); cmd.p1 = color; return cmd;
    }
    public static DrawCommand fillRect(int x, int y, int w, int h, int color) {
        var cmd = new DrawCommand(Type.FILL_RECT); cmd.p1=x; cmd.p2=y; cmd.p3=w; cmd.p4=h; cmd.p5=color; return cmd;
    }
    public static DrawCommand outlineRect(int x, int y, int w, int h, int color) {
        var cmd = new DrawCommand(Type.OUTLINE_RECT); cmd.p1=x; cmd.p2=y; cmd.p3=w; cmd.p4=h; cmd.p5=color; return cmd;
    }
    public static DrawCommand drawText(int x, int y, String txt, int color) {
        var cmd = new DrawCommand(Type.DRAW_TEXT); cmd.p1=x; cmd.p2=y; cmd.p3=color;  cmd.text=txt; return cmd;
    }
    public static DrawCommand drawLine(int x1, int y1, int x2, int y2, int color) {
        var cmd = new DrawCommand(Type.DRAW_LINE); cmd.p1=x1; cmd.p2=y1; cmd.p3=x2; cmd.p4=y2; cmd.p5=color; return cmd;
    }
    public static DrawCommand fillCircle(int cx, int cy, int r, int color) {
        var cmd = new DrawCommand(Type.FILL_CIRCLE); cmd.p1=cx; cmd.p2=cy; cmd.p3=r; cmd.p4=color; return cmd;
    }
    public static DrawCommand drawCircle(int cx, int cy, int r, int color) {
        var cmd = new DrawCommand(Type.DRAW_CIRCLE); cmd.p1=cx; cmd.p2=cy; cmd.p3=r; cmd.p4=color; return cmd;
    }

    // ── Serialisation ─────────────────────────────────────────────────────────

    public void encode(FriendlyByteBuf buf) {
        buf.writeByte(type.ordinal());
        buf.writeInt(p1); buf.writeInt(p2); buf.writeInt(p3);
        buf.writeInt(p4); buf.writeInt(p5); buf.writeInt(p6);
        buf.writeUtf(text != null ? text : "");
    }

    public static DrawCommand decode(FriendlyByteBuf buf) {
        Type t = Type.values()[buf.readByte()];
        var cmd = new DrawCommand(t);
        cmd.p1 = buf.readInt(); cmd.p2 = buf.readInt(); cmd.p3 = buf.readInt();
        cmd.p4 = buf.readInt(); cmd.p5 = buf.readInt(); cmd.p6 = buf.readInt();
        cmd.text = buf.readUtf();
        return cmd;
    }
}
