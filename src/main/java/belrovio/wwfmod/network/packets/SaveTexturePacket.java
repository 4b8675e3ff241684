/*
 * Sends an array of int pixel values together with a block position as a custom payload. encode
 * writes the position, the array length and then each value as a 4-byte int. decode reads them
 * back in the same order and checks the length before allocating the array.
 */
package belrovio.wwfmod.network.packets;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SaveTexturePacket(BlockPos blockPos, int[] pixels) implements CustomPacketPayload {
  public static final Type<SaveTexturePacket> TYPE =
      new Type<>(ResourceLocation.fromNamespaceAndPath("wwfmod", "save_texture"));
  public static final StreamCodec<ByteBuf, SaveTexturePacket> STREAM_CODEC =
      StreamCodec.of(
          (buf, p) -> encode(buf, p),
          buf -> decode(buf));

  @Override
  public Type<? extends CustomPacketPayload> type() {
    return TYPE;
  }

  private static SaveTexturePacket decode(ByteBuf buf) {
    BlockPos pos = BlockPos.STREAM_CODEC.decode(buf);
    int len = buf.readInt();
    // Rejects a negative count and any count larger than the remaining bytes could hold. With 64
    // readable bytes, at most 16 pixels are accepted, so a bad length fails before a large array
    // is allocated.
    if (len < 0 || len > buf.readableBytes() / Integer.BYTES) {
      throw new DecoderException("Invalid pixel count: " + len);
    }
    int[] pixels = new int[len];
    for (int i = 0; i < len; i++) {
      pixels[i] = buf.readInt();
    }
    return new SaveTexturePacket(pos, pixels);
  }

  private static void encode(ByteBuf buf, SaveTexturePacket pkt) {
    BlockPos.STREAM_CODEC.encode(buf, pkt.blockPos());
    buf.writeInt(pkt.pixels().length);
    for (int p : pkt.pixels()) {
      buf.writeInt(p);
    }
  }
}
