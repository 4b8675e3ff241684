/*
 * Carries a file name and its full text for import. composite writes the name with the
 * 1,048,576-character UTF-8 codec and then the content gzip-compressed, and it decodes in the same
 * order into the record constructor. Unlike the export and delete packets, it carries no block
 * position.
 */
package belrovio.wwfmod.network.packets;

import belrovio.wwfmod.network.NetCodecs;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ImportFilePacket(String fileName, String content) implements CustomPacketPayload {
    public static final Type<ImportFilePacket> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("wwfmod", "import_file")
    );

    public static final StreamCodec<ByteBuf, ImportFilePacket> STREAM_CODEC = StreamCodec.composite(
        NetCodecs.LARGE_UTF8,
        ImportFilePacket::fileName,
        NetCodecs.COMPRESSED_STRING,
        ImportFilePacket::content,
        ImportFilePacket::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
