/*
 * Carries a request to save text to a file, tied to a block position, as a custom payload. The
 * composite codec writes the position, the two name strings and the content in that order, then
 * rebuilds the record from them in the same order. Only the content goes through the compressed
 * string codec.
 */
package belrovio.wwfmod.network.packets;

import belrovio.wwfmod.network.NetCodecs;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Requests file content to be saved.
 *
 * @param blockPos  typewriter position
 * @param dirPath   subfolder
 * @param fileName  target filename
 * @param content   file text
 */
public record SaveFilePacket(
        BlockPos blockPos,
        String   dirPath,
        String   fileName,
        String   content
) implements CustomPacketPayload {

    /**
     * Payload id wwfmod:save_file identifies this packet type.
     */
    public static final CustomPacketPayload.Type<SaveFilePacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("wwfmod", "save_file"));

    public static final StreamCodec<ByteBuf, SaveFilePacket> STREAM_CODEC =
            StreamCodec.composite(
                    BlockPos.STREAM_CODEC,       SaveFilePacket::blockPos,
                    NetCodecs.LARGE_UTF8,        SaveFilePacket::dirPath,
                    NetCodecs.LARGE_UTF8,        SaveFilePacket::fileName,
                    NetCodecs.COMPRESSED_STRING, SaveFilePacket::content,
                    SaveFilePacket::new
            );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

}
