/*
 * Carries a request to move one named entry from one directory path to another, tied to a
 * typewriter block position, and serializes it for the network. Encoding and decoding handle the
 * fields in one fixed order, so adding or reordering a field means changing both.
 */
package belrovio.wwfmod.network.packets;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record MoveFilePacket(
        BlockPos typewriterPos,
        String fromDirPath,
        String toDirPath,
        String name,
        boolean isDir
) implements CustomPacketPayload {

    public static final Type<MoveFilePacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("wwfmod", "move_file"));

    public static final StreamCodec<FriendlyByteBuf, MoveFilePacket> STREAM_CODEC = StreamCodec.of(
            MoveFilePacket::encode,
            MoveFilePacket::decode
    );

    private static void encode(FriendlyByteBuf buf, MoveFilePacket p) {
        buf.writeBlockPos(p.typewriterPos());
        buf.writeUtf(p.fromDirPath());
        buf.writeUtf(p.toDirPath());
        buf.writeUtf(p.name());
        buf.writeBoolean(p.isDir());
    }

    /**
     * Reads in the exact order encode writes: position, source path, destination path, name, then
     * the directory flag; any mismatch would misread every later field.
     */
    private static MoveFilePacket decode(FriendlyByteBuf buf) {
        return new MoveFilePacket(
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
