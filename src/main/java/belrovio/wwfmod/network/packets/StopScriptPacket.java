/*
 * Carries the id of a script to stop, as text, in a custom payload.
 */
package belrovio.wwfmod.network.packets;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record StopScriptPacket(String scriptIdStr) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<StopScriptPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("wwfmod", "stop_script"));

    /**
     * The single field uses the standard ByteBufCodecs.STRING_UTF8 codec rather than the NetCodecs
     * ones used by the other packets.
     */
    public static final StreamCodec<ByteBuf, StopScriptPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8, StopScriptPacket::scriptIdStr,
                    StopScriptPacket::new
            );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

}
