/*
 * Carries one input event for a canvas: the canvas UUID, an input type string, four ints and a key
 * string. Fields are written and read in the same fixed order, so a change to the record must
 * change both lambdas together.
 */
package belrovio.wwfmod.network.packets;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record CanvasInputPacket(
    UUID canvasId,
    String inputType,
    int p1,
    int p2,
    int p3,
    int p4,
    String key
) implements CustomPacketPayload {
    public static final Type<CanvasInputPacket> TYPE =
        new Type<>(ResourceLocation.fromNamespaceAndPath("wwfmod", "canvas_input"));

    public static final StreamCodec<FriendlyByteBuf, CanvasInputPacket> STREAM_CODEC =
        StreamCodec.of(
            (buf, p) -> {
                buf.writeLong(p.canvasId().getMostSignificantBits());
                buf.writeLong(p.canvasId().getLeastSignificantBits());
                buf.writeUtf(p.inputType());
                buf.writeInt(p.p1());
                buf.writeInt(p.p2());
                buf.writeInt(p.p3());
                buf.writeInt(p.p4());
                // A null key is sent as an empty string, so a decoded packet always has a non-null
                // key; inputType has no such guard.
                buf.writeUtf(p.key() != null ? p.key() : "");
            },
            buf -> {
                // The UUID is rebuilt from the most and then the least significant bits, the order
                // in which they were written.
                UUID id = new UUID(buf.readLong(), buf.readLong());
                String type = buf.readUtf();
                int p1 = buf.readInt();
                int p2 = buf.readInt();
                int p3 = buf.readInt();
                int p4 = buf.readInt();
                String key = buf.readUtf();
                return new CanvasInputPacket(id, type, p1, p2, p3, p4, key);
            }
        );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
