/*
 * Carries a callback id, a widget id and a value, all as plain strings, in a custom payload.
 */
package belrovio.wwfmod.network.packets;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** A triggered widget callback with the widget id and its value. */
public record UICallbackPacket(
        String callbackId,
        String widgetId,
        String value
) implements CustomPacketPayload {
    public static final Type<UICallbackPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("wwfmod", "ui_callback"));
    public static final StreamCodec<FriendlyByteBuf, UICallbackPacket> STREAM_CODEC =
            StreamCodec.of((buf, packet) -> encode(buf, packet), buf -> decode(buf));

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    /**
     * Java evaluates constructor arguments left to right, so the three reads fill callbackId,
     * widgetId and value in the order encode writes them.
     */
    private static UICallbackPacket decode(FriendlyByteBuf buf) {
        return new UICallbackPacket(buf.readUtf(), buf.readUtf(), buf.readUtf());
    }

    /**
     * Each writeUtf prefixes its string with a length, which is how decode knows where one field
     * ends.
     */
    private static void encode(FriendlyByteBuf buf, UICallbackPacket packet) {
        buf.writeUtf(packet.callbackId());
        buf.writeUtf(packet.widgetId());
        buf.writeUtf(packet.value());
    }
}
