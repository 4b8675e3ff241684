/*
 * Carries the list of allowed library names. The list codec writes a VarInt element count followed
 * by each name as UTF-8 with the default 32767-character limit. composite passes the decoded list
 * to the record constructor.
 */
package belrovio.wwfmod.network.packets;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record LibraryPermPacket(List<String> allowedLibraries) implements CustomPacketPayload {
    public static final Type<LibraryPermPacket> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("wwfmod", "library_perm")
    );

    public static final StreamCodec<ByteBuf, LibraryPermPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()),
            LibraryPermPacket::allowedLibraries,
            LibraryPermPacket::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
