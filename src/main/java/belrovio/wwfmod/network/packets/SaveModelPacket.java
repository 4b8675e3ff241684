/*
 * Carries the model editor's cuboids to the server as one payload. The wire form is the block
 * position, an int count, and then six floats per cuboid in array order; decode reads them back in
 * the same order. Before reading any floats, decode checks the count against the bytes left, so a
 * corrupt or hostile count cannot make it build a huge list.
 */
package belrovio.wwfmod.network.packets;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** The model editor's cuboids, each {x, y, z, width, height, depth}, for the station at blockPos. */
public record SaveModelPacket(BlockPos blockPos, List<float[]> cuboids) implements CustomPacketPayload {
  public static final Type<SaveModelPacket> TYPE =
      new Type<>(ResourceLocation.fromNamespaceAndPath("wwfmod", "save_model"));
  public static final StreamCodec<ByteBuf, SaveModelPacket> STREAM_CODEC =
      StreamCodec.of(
          (buf, p) -> encode(buf, p),
          buf -> decode(buf));

  @Override
  public Type<? extends CustomPacketPayload> type() {
    return TYPE;
  }

  private static SaveModelPacket decode(ByteBuf buf) {
    BlockPos pos = BlockPos.STREAM_CODEC.decode(buf);
    int len = buf.readInt();
    // Each cuboid takes 6 × 4 = 24 bytes. With 48 readable bytes a count of 2 passes and 3 is
    // rejected, and any negative count is rejected as well.
    if (len < 0 || len > buf.readableBytes() / (6 * Float.BYTES)) {
      throw new DecoderException("Invalid cuboid count: " + len);
    }
    List<float[]> cuboids = new ArrayList<>();
    for (int i = 0; i < len; i++) {
      cuboids.add(new float[] {buf.readFloat(), buf.readFloat(), buf.readFloat(),
          buf.readFloat(), buf.readFloat(), buf.readFloat()});
    }
    return new SaveModelPacket(pos, cuboids);
  }

  private static void encode(ByteBuf buf, SaveModelPacket pkt) {
    BlockPos.STREAM_CODEC.encode(buf, pkt.blockPos());
    buf.writeInt(pkt.cuboids().size());
    for (float[] c : pkt.cuboids()) {
      // Exactly six floats are written per array: a shorter array throws
      // ArrayIndexOutOfBoundsException, and any entries past six are not sent.
      for (int i = 0; i < 6; i++) buf.writeFloat(c[i]);
    }
  }
}
