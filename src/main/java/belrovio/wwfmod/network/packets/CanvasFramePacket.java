/*
 * Carries one frame of draw commands for a canvas identified by a UUID. The encoder writes the id
 * as two longs, an int count, then each command through its own encode. The decoder reads back in
 * that exact order and calls DrawCommand.decode count times, so DrawCommand's encode and decode
 * must consume the same bytes.
 */
package belrovio.wwfmod.network.packets;

import belrovio.wwfmod.library.gui.DrawCommand;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record CanvasFramePacket(UUID canvasId, List<DrawCommand> commands) implements CustomPacketPayload {
    public static final Type<CanvasFramePacket> TYPE =
        new Type<>(ResourceLocation.fromNamespaceAndPath("wwfmod", "canvas_frame"));

    public static final StreamCodec<FriendlyByteBuf, CanvasFramePacket> STREAM_CODEC =
        StreamCodec.of(
            (buf, p) -> {
                buf.writeLong(p.canvasId().getMostSignificantBits());
                buf.writeLong(p.canvasId().getLeastSignificantBits());
                buf.writeInt(p.commands().size());
                for (DrawCommand c : p.commands()) c.encode(buf);
            },
            buf -> {
                UUID id = new UUID(buf.readLong(), buf.readLong());
                // The count comes from the wire, so a frame written with zero commands decodes to
                // an empty list.
                int count = buf.readInt();
                List<DrawCommand> cmds = new ArrayList<>(count);
                for (int i = 0; i < count; i++) cmds.add(DrawCommand.decode(buf));
                return new CanvasFramePacket(id, cmds);
            }
        );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
