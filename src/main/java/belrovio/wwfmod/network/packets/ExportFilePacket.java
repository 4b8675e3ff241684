/*
 * Requests export of a named file from the typewriter disk at a block position. It is encoded as
 * the position followed by the file name.
 */
package belrovio.wwfmod.network.packets;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Export a file from the typewriter disk at typewriterPos.
 */
public record ExportFilePacket(BlockPos typewriterPos, String fileName) implements CustomPacketPayload {
    public static final Type<ExportFilePacket> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("wwfmod", "export_file")
    );

    public static final StreamCodec<FriendlyByteBuf, ExportFilePacket> STREAM_CODEC =
        StreamCodec.of(ExportFilePacket::encode, ExportFilePacket::decode);

    private static void encode(FriendlyByteBuf buf, ExportFilePacket p) {
        buf.writeBlockPos(p.typewriterPos());
        // writeUtf applies FriendlyByteBuf's default limit of 32767 characters, so longer names
        // cannot be sent.
        buf.writeUtf(p.fileName());
    }

    private static ExportFilePacket decode(FriendlyByteBuf buf) {
        // The position is read first because arguments are evaluated left to right, mirroring
        // encode.
        return new ExportFilePacket(buf.readBlockPos(), buf.readUtf());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
