/*
 * Converts a ScriptableWindow to bytes and back so it can travel as a custom payload. encode
 * writes the window's scalar fields, then its top-level widgets through the recursive
 * encodeWidget, then its event callbacks as key/value pairs. decode reads the same fields in the
 * same order and rebuilds the window through its setters and addWidget. Each list is preceded by
 * an int count, so decode must consume exactly what encode wrote: changing the order or type of
 * any write without the matching read shifts every later field.
 */
package belrovio.wwfmod.network.packets;

import belrovio.wwfmod.library.ui.ScriptableWidget;
import belrovio.wwfmod.library.ui.ScriptableWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Carries a full ScriptableWindow definition, including its widgets and event callbacks. */
public record OpenScriptableUIPacket(ScriptableWindow window) implements CustomPacketPayload {
    public static final Type<OpenScriptableUIPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("wwfmod", "open_scriptable_ui"));
    /**
     * Both directions go through the private helpers below, so encode and decode must stay mirror
     * images of each other.
     */
    public static final StreamCodec<FriendlyByteBuf, OpenScriptableUIPacket> STREAM_CODEC =
            StreamCodec.of((buf, p) -> encode(buf, p), buf -> decode(buf));

    private static void encode(FriendlyByteBuf buf, OpenScriptableUIPacket p) {
        ScriptableWindow w = p.window();
        buf.writeUtf(w.getId());
        buf.writeUtf(w.getTitle());
        buf.writeInt(w.getWidth());
        buf.writeInt(w.getHeight());
        buf.writeBoolean(w.isDraggable());
        buf.writeBoolean(w.isHideBackground());
        // A null background is sent as an empty string, and decode treats an empty string as
        // unset, so null and empty both come back as no background.
        buf.writeUtf(w.getBackground() != null ? w.getBackground() : "");

        // Serialize top-level widgets
        List<ScriptableWidget> widgets = w.getWidgets();
        buf.writeInt(widgets.size());
        for (ScriptableWidget wg : widgets) encodeWidget(buf, wg);

        // Serialize event callbacks
        Map<String, String> cbs = w.getEventCallbacks();
        buf.writeInt(cbs.size());
        cbs.forEach((k, v) -> { buf.writeUtf(k); buf.writeUtf(v); });
    }

    private static void encodeWidget(FriendlyByteBuf buf, ScriptableWidget wg) {
        buf.writeUtf(wg.getId());
        // The enum constant's name is sent, and decode turns it back with valueOf, which throws if
        // the receiver's Type has no constant of that name.
        buf.writeUtf(wg.getType().name());
        buf.writeUtf(wg.getCallbackId() != null ? wg.getCallbackId() : "");

        // Serialize all non-widget props as key, kind (0 text, 1 boolean, 2 number), value
        Map<String, Object> plainProps = new HashMap<>();
        // Widget-valued props are left out of this section. Only those under a child_ key are
        // sent, in the child section below, so a widget stored under any other key does not reach
        // the receiver.
        wg.getProps().forEach((k, v) -> {
            if (!(v instanceof ScriptableWidget)) plainProps.put(k, v);
        });
        buf.writeInt(plainProps.size());
        plainProps.forEach((k, v) -> {
            buf.writeUtf(k);
            // The kind byte tells decode which read to use. Every Number is widened to double, so
            // an Integer 5 arrives as Double 5.0, and anything that is neither Boolean nor Number
            // is sent as its String.valueOf text.
            if (v instanceof Boolean b) { buf.writeByte(1); buf.writeBoolean(b); }
            else if (v instanceof Number n) { buf.writeByte(2); buf.writeDouble(n.doubleValue()); }
            else { buf.writeByte(0); buf.writeUtf(String.valueOf(v)); }
        });

        // Child widgets stored as props with child_ prefix
        List<ScriptableWidget> childWidgets = new ArrayList<>();
        wg.getProps().forEach((k, v) -> {
            if (k.startsWith("child_") && v instanceof ScriptableWidget cw) childWidgets.add(cw);
        });
        buf.writeInt(childWidgets.size());
        // Recursion lets children nest to any depth, and each child's whole block is written
        // before its next sibling.
        for (ScriptableWidget cw : childWidgets) encodeWidget(buf, cw);
    }

    private static ScriptableWidget decodeWidget(FriendlyByteBuf buf) {
        String id = buf.readUtf();
        ScriptableWidget.Type type = ScriptableWidget.Type.valueOf(buf.readUtf());
        String cbId = buf.readUtf();
        ScriptableWidget wg = new ScriptableWidget(id, type);
        if (!cbId.isEmpty()) wg.setCallbackId(cbId);

        int propCount = buf.readInt();
        for (int i = 0; i < propCount; i++) {
            String key = buf.readUtf();
            byte kind = buf.readByte();
            // Kind 1 reads a boolean, kind 2 a double, and every other byte, including 0, a
            // string.
            wg.setProp(key, kind == 1 ? (Object) buf.readBoolean() : kind == 2 ? (Object) buf.readDouble() : buf.readUtf());
        }

        int childCount = buf.readInt();
        for (int i = 0; i < childCount; i++) {
            ScriptableWidget child = decodeWidget(buf);
            // The key is rebuilt from the child's id, so a child with id ok is stored under
            // child_ok whatever key it had on the sender.
            wg.setProp("child_" + child.getId(), child);
        }
        return wg;
    }

    private static OpenScriptableUIPacket decode(FriendlyByteBuf buf) {
        String winId   = buf.readUtf();
        String title   = buf.readUtf();
        int w          = buf.readInt();
        int h          = buf.readInt();
        boolean drag   = buf.readBoolean();
        boolean hideBg = buf.readBoolean();
        String bg      = buf.readUtf();

        ScriptableWindow win = new ScriptableWindow(winId, title, w, h);
        win.setDraggable(drag);
        win.setHideBackground(hideBg);
        if (!bg.isEmpty()) win.setBackground(bg);

        int wCount = buf.readInt();
        for (int i = 0; i < wCount; i++) win.addWidget(decodeWidget(buf));

        int cbCount = buf.readInt();
        // Java evaluates arguments left to right, so the first readUtf is the key and the second
        // the value, matching the order encode writes them.
        for (int i = 0; i < cbCount; i++) win.setEventCallback(buf.readUtf(), buf.readUtf());

        return new OpenScriptableUIPacket(win);
    }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
