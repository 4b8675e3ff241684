/*
 * Tells the receiver to open a canvas, giving its UUID, width and height, title, and a flag for
 * hiding the background. The codec is typed on plain ByteBuf, so it writes the id and sizes
 * directly and wraps the same buffer in a FriendlyByteBuf only for the title and flag.
 */
package belrovio.wwfmod.network.packets;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record OpenCanvasPacket(UUID canvasId, int width, int height, String title, boolean hideBackground) implements CustomPacketPayload {
    public static final Type<OpenCanvasPacket> TYPE =
        new Type<>(ResourceLocation.fromNamespaceAndPath("wwfmod", "open_canvas"));

    public static final StreamCodec<ByteBuf, OpenCanvasPacket> STREAM_CODEC =
        StreamCodec.of(
            (buf, p) -> {
                buf.writeLong(p.canvasId().getMostSignificantBits());
                buf.writeLong(p.canvasId().getLeastSignificantBits());
                buf.writeInt(p.width());
                buf.writeInt(p.height());
                // The wrapper delegates to buf, so its writes continue at buf's writer index and
                // land after the two ints.
                FriendlyByteBuf fb = new FriendlyByteBuf(buf);
                fb.writeUtf(p.title());
                fb.writeBoolean(p.hideBackground());
            },
            buf -> {
                UUID id = new UUID(buf.readLong(), buf.readLong());
                int w = buf.readInt();
                int h = buf.readInt();
                // A new wrapper on the reading side shares buf's reader index, so the title is
                // read right after the height, matching the write order.
                FriendlyByteBuf fb = new FriendlyByteBuf(buf);
                String title = fb.readUtf();
                boolean hide = fb.readBoolean();
                return new OpenCanvasPacket(id, w, h, title, hide);
            }
        );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
