package belrovio.wwfmod.network.packets;

import belrovio.wwfmod.filesystem.ImportHelper;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * A single entry sent as part of a folder import.
 *
 * <ul>
 *   <li>{@code parentDirPath} — path of the directory under which the
 *       import should be placed.</li>
 *   <li>{@code relativePath} — path of this entry inside the imported folder.</li>
 *   <li>{@code content} — entry content, limited to 524288 characters.</li>
 * </ul>
 */
public record ImportEntryPacket(
        BlockPos typewriterPos,
        String parentDirPath,
        String relativePath,
        String content
) implements CustomPacketPayload {

    /**
     * The id wwfmod:import_entry must be registered identically on client and server, or this
     * payload is dropped as unknown.
     */
    public static final Type<ImportEntryPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("wwfmod", "import_entry"));

    public static final StreamCodec<FriendlyByteBuf, ImportEntryPacket> STREAM_CODEC = StreamCodec.of(
            ImportEntryPacket::encode,
            ImportEntryPacket::decode
    );

    private static void encode(FriendlyByteBuf buf, ImportEntryPacket p) {
        buf.writeBlockPos(p.typewriterPos());
        buf.writeUtf(p.parentDirPath());
        buf.writeUtf(p.relativePath());
        // This 524288 limit must equal the one in decode; longer content fails to encode, and a
        // mismatched reader limit rejects valid packets.
        buf.writeUtf(p.content(), ImportHelper.MAX_CONTENT_LENGTH);
    }

    /**
     * Fields are read in exactly the order encode writes them; reordering either side shifts every
     * later field.
     */
    private static ImportEntryPacket decode(FriendlyByteBuf buf) {
        return new ImportEntryPacket(
                buf.readBlockPos(),
                buf.readUtf(),
                buf.readUtf(),
                buf.readUtf(ImportHelper.MAX_CONTENT_LENGTH)
        );
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
