/*
 * Provides stream codecs for strings too big for the default string codec. LARGE_UTF8 writes plain
 * UTF-8 up to 1,048,576 characters. COMPRESSED_STRING gzips the UTF-8 bytes and sends them as a
 * length-prefixed byte array: its encode calls gzip and its decode calls gunzip, and both ends are
 * bounded by MAX_COMPRESSED_BYTES.
 */
package belrovio.wwfmod.network;

import io.netty.buffer.ByteBuf;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public final class NetCodecs {
    private NetCodecs() {}

    public static final int LARGE_STRING_MAX = 1024 * 1024;
    public static final StreamCodec<ByteBuf, String> LARGE_UTF8 = ByteBufCodecs.stringUtf8(LARGE_STRING_MAX);

    public static final StreamCodec<ByteBuf, String> COMPRESSED_STRING = new StreamCodec<>() {
        @Override
        public void encode(ByteBuf buf, String value) {
            // A null value is sent as an empty string, so decode yields an empty string rather
            // than null for it.
            if (value == null) value = "";
            byte[] compressed = gzip(value);
            ByteBufCodecs.byteArray(MAX_COMPRESSED_BYTES).encode(buf, compressed);
        }

        @Override
        public String decode(ByteBuf buf) {
            // The byte-array codec refuses arrays longer than MAX_COMPRESSED_BYTES (8 * 1024 *
            // 1024 = 8,388,608 bytes) when reading.
            byte[] compressed = ByteBufCodecs.byteArray(MAX_COMPRESSED_BYTES).decode(buf);
            return gunzip(compressed);
        }
    };

    public static final int MAX_COMPRESSED_BYTES = 8 * 1024 * 1024;

    private static byte[] gzip(String s) {
        try {
            var bos = new ByteArrayOutputStream();
            // The stream is closed before toByteArray so that the gzip trailer is flushed into
            // bos; taking the bytes earlier would give an incomplete gzip stream.
            try (var gz = new GZIPOutputStream(bos)) {
                gz.write(s.getBytes(StandardCharsets.UTF_8));
            }
            return bos.toByteArray();
        } catch (Exception e) {
            throw new RuntimeException("Failed to gzip string", e);
        }
    }

    private static String gunzip(byte[] data) {
        // A null or zero-length array decodes to an empty string without touching the gzip reader.
        if (data == null || data.length == 0) return "";
        try {
            var bis = new ByteArrayInputStream(data);
            try (var gz = new GZIPInputStream(bis)) {
                var bos = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                long total = 0;
                while ((n = gz.read(buffer)) != -1) {
                    total += n;
                    // The same bound caps the decompressed total, checked per read. With the
                    // 4096-byte buffer, the read that brings total above 8,388,608 throws before
                    // its chunk is written, so bos never holds more than the limit.
                    if (total > MAX_COMPRESSED_BYTES) {
                        throw new java.io.IOException("Decompressed string exceeds " + MAX_COMPRESSED_BYTES + " bytes");
                    }
                    bos.write(buffer, 0, n);
                }
                return bos.toString(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            // Corrupt gzip data and the size limit both reach the caller of decode as this
            // unchecked exception.
            throw new RuntimeException("Failed to gunzip string", e);
        }
    }
}
