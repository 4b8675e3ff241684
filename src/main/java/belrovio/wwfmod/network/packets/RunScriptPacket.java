package belrovio.wwfmod.network.packets;

import belrovio.wwfmod.network.NetCodecs;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Requests a script to be run.
 *
 * @param scriptContent script source to execute
 * @param fileName      name of the script file
 * @param typewriterPos position of the originating typewriter block
 */
public record RunScriptPacket(
        String   scriptContent,
        String   fileName,
        BlockPos typewriterPos
) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<RunScriptPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("wwfmod", "run_script"));

    public static final StreamCodec<ByteBuf, RunScriptPacket> STREAM_CODEC =
            StreamCodec.composite(
                    NetCodecs.COMPRESSED_STRING, RunScriptPacket::scriptContent,
                    NetCodecs.LARGE_UTF8,        RunScriptPacket::fileName,
                    BlockPos.STREAM_CODEC,       RunScriptPacket::typewriterPos,
                    RunScriptPacket::new
            );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

}
