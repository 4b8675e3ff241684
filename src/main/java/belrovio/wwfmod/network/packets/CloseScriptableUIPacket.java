/*
 * Carries only a window id string for closing a scriptable UI, written and read with
 * FriendlyByteBuf's default limit of 32767 characters.
 */
package belrovio.wwfmod.network.packets;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record CloseScriptableUIPacket(String windowId) implements CustomPacketPayload {
    public static final Type<CloseScriptableUIPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("wwfmod", "close_scriptable_ui"));
    public static final StreamCodec<FriendlyByteBuf, CloseScriptableUIPacket> STREAM_CODEC =
        StreamCodec.of((buf, p) -> buf.writeUtf(p.windowId()), buf -> new CloseScriptableUIPacket(buf.readUtf()));
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
