/*
 * Carries a request to rename one entry inside a single directory from an old name to a new one,
 * tied to a typewriter block position, and serializes it for the network. Its wire layout matches
 * the move packet, except that one directory path replaces the source and destination pair.
 */
package belrovio.wwfmod.network.packets;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record RenameFilePacket(
        BlockPos typewriterPos,
        String dirPath,
        String oldName,
        String newName,
        boolean isDir
) implements CustomPacketPayload {

    public static final Type<RenameFilePacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("wwfmod", "rename_file"));

    public static final StreamCodec<FriendlyByteBuf, RenameFilePacket> STREAM_CODEC = StreamCodec.of(
            RenameFilePacket::encode,
            RenameFilePacket::decode
    );

    private static void encode(FriendlyByteBuf buf, RenameFilePacket p) {
        buf.writeBlockPos(p.typewriterPos());
        buf.writeUtf(p.dirPath());
        buf.writeUtf(p.oldName());
        buf.writeUtf(p.newName());
        buf.writeBoolean(p.isDir());
    }

    /**
     * Constructor arguments are evaluated left to right, so these reads follow the write order in
     * encode; the trailing boolean says whether the entry is a directory.
     */
    private static RenameFilePacket decode(FriendlyByteBuf buf) {
        return new RenameFilePacket(
                buf.readBlockPos(),
                buf.readUtf(),
                buf.readUtf(),
                buf.readUtf(),
                buf.readBoolean()
        );
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
