/*
 * Requests creation of a folder on the typewriter disk at a block position. The codec writes the
 * position and then the folder name, and decode reads them back in that order.
 */
package belrovio.wwfmod.network.packets;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Create a folder in the typewriter disk at typewriterPos; folderName is its path from the root.
 */
public record CreateFolderPacket(BlockPos typewriterPos, String folderName) implements CustomPacketPayload {
    public static final Type<CreateFolderPacket> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("wwfmod", "create_folder")
    );

    public static final StreamCodec<FriendlyByteBuf, CreateFolderPacket> STREAM_CODEC =
        StreamCodec.of(CreateFolderPacket::encode, CreateFolderPacket::decode);

    private static void encode(FriendlyByteBuf buf, CreateFolderPacket p) {
        buf.writeBlockPos(p.typewriterPos());
        buf.writeUtf(p.folderName());
    }

    private static CreateFolderPacket decode(FriendlyByteBuf buf) {
        // Java evaluates constructor arguments left to right, so the position is read before the
        // name, matching encode.
        return new CreateFolderPacket(buf.readBlockPos(), buf.readUtf());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
