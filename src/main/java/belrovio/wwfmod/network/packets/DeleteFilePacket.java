/*
 * Requests deletion of a path on the typewriter disk at a block position, with a flag telling
 * whether the path is a directory. encode writes position, path and flag, and decode reads them in
 * the same order.
 */
package belrovio.wwfmod.network.packets;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Delete a file or folder in the typewriter disk at typewriterPos.
 */
public record DeleteFilePacket(BlockPos typewriterPos, String path, boolean isDir) implements CustomPacketPayload {
    public static final Type<DeleteFilePacket> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("wwfmod", "delete_file")
    );

    public static final StreamCodec<FriendlyByteBuf, DeleteFilePacket> STREAM_CODEC =
        StreamCodec.of(DeleteFilePacket::encode, DeleteFilePacket::decode);

    private static void encode(FriendlyByteBuf buf, DeleteFilePacket p) {
        buf.writeBlockPos(p.typewriterPos());
        buf.writeUtf(p.path());
        buf.writeBoolean(p.isDir());
    }

    private static DeleteFilePacket decode(FriendlyByteBuf buf) {
        // Left-to-right argument evaluation keeps the read order equal to the write order;
        // reordering the arguments would read the string bytes as the position or the flag.
        return new DeleteFilePacket(buf.readBlockPos(), buf.readUtf(), buf.readBoolean());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
