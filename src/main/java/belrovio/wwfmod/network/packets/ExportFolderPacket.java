/*
 * Requests export of a folder from the typewriter disk at a block position. It is sent as the
 * position followed by the folder name.
 */
package belrovio.wwfmod.network.packets;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Export a folder from the typewriter disk at typewriterPos.
 */
public record ExportFolderPacket(BlockPos typewriterPos, String folderName) implements CustomPacketPayload {
    public static final Type<ExportFolderPacket> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("wwfmod", "export_folder")
    );

    public static final StreamCodec<FriendlyByteBuf, ExportFolderPacket> STREAM_CODEC =
        StreamCodec.of(ExportFolderPacket::encode, ExportFolderPacket::decode);

    private static void encode(FriendlyByteBuf buf, ExportFolderPacket p) {
        buf.writeBlockPos(p.typewriterPos());
        // The name is limited to FriendlyByteBuf's default of 32767 characters by writeUtf.
        buf.writeUtf(p.folderName());
    }

    private static ExportFolderPacket decode(FriendlyByteBuf buf) {
        // readBlockPos runs before readUtf because Java evaluates arguments left to right, which
        // keeps the layout equal to encode's.
        return new ExportFolderPacket(buf.readBlockPos(), buf.readUtf());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
