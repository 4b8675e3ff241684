/*
 * Carries one message from a script, tagged with the script's id and an error flag, as a custom
 * payload. The codec writes the id, the message and the flag in that order and builds the record
 * from the three decoded values.
 */
package belrovio.wwfmod.network.packets;

import belrovio.wwfmod.network.NetCodecs;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * A message produced by a running script; isError marks error output.
 */
public record ScriptOutputPacket(
        String  scriptId,
        String  message,
        boolean isError
) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<ScriptOutputPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("wwfmod", "script_output"));

    /**
     * Both text fields use the project's LARGE_UTF8 codec, and the flag is a single boolean.
     */
    public static final StreamCodec<ByteBuf, ScriptOutputPacket> STREAM_CODEC =
            StreamCodec.composite(
                    NetCodecs.LARGE_UTF8, ScriptOutputPacket::scriptId,
                    NetCodecs.LARGE_UTF8, ScriptOutputPacket::message,
                    ByteBufCodecs.BOOL,   ScriptOutputPacket::isError,
                    ScriptOutputPacket::new
            );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

}
