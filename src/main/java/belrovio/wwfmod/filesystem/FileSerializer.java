/*
 * Converts WerewolfFile and WerewolfDirectory trees to and from NBT compound tags. A file becomes
 * a "name" string plus its content, GZIP-compressed into the "content_gz" byte array. A directory
 * becomes "dirName" plus "files" and "subdirs" lists, built by calling the file or directory
 * serializer on each child, so nesting recurses to any depth. Reading mirrors this and rebuilds
 * the tree through addFile and addSubDirectory. For tags written without the compressed key, it
 * falls back to a plain "content" string.
 */
package belrovio.wwfmod.filesystem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

/**
 * Compression rules:
 *  - File CONTENT  → GZIP byte[] stored as "content_gz" in NBT
 *  - File NAME     → plain String in NBT
 */
public class FileSerializer {

    /**
     * Holds only static methods, so it is never instantiated.
     */
    private FileSerializer() {}

    // ══════════════════════════════════════════════════════════════════════════
    // File
    // ══════════════════════════════════════════════════════════════════════════

    public static CompoundTag serializeFile(WerewolfFile file) {
        CompoundTag tag = new CompoundTag();
        tag.putString("name", file.getName());
        tag.putByteArray("content_gz", gzip(file.getContent()));
        return tag;
    }

    public static WerewolfFile deserializeFile(CompoundTag tag) {
        String name    = tag.getString("name");
        // A tag without "content_gz" has its content read from the uncompressed "content" string
        // instead.
        String content = tag.contains("content_gz")
                ? gunzip(tag.getByteArray("content_gz"))
                : tag.getString("content"); // backwards-compat
        return new WerewolfFile(name, content);
    }

    // ══════════════════════════════════════════════════════════════════════════
    // Directory
    // ══════════════════════════════════════════════════════════════════════════

    public static CompoundTag serializeDirectory(WerewolfDirectory dir) {
        CompoundTag tag = new CompoundTag();
        tag.putString("dirName", dir.getName());

        ListTag filesTag = new ListTag();
        for (WerewolfFile f : dir.getFiles()) filesTag.add(serializeFile(f));
        tag.put("files", filesTag);

        ListTag dirsTag = new ListTag();
        for (WerewolfDirectory sub : dir.getSubDirectories())
            dirsTag.add(serializeDirectory(sub));
        tag.put("subdirs", dirsTag);

        return tag;
    }

    public static WerewolfDirectory deserializeDirectory(CompoundTag tag) {
        WerewolfDirectory dir = new WerewolfDirectory(tag.getString("dirName"));

        // WerewolfDirectory.addFile keys files by name, so if the list holds two entries with the
        // same name, only the later one survives.
        ListTag filesTag = tag.getList("files", Tag.TAG_COMPOUND);
        for (int i = 0; i < filesTag.size(); i++)
            dir.addFile(deserializeFile(filesTag.getCompound(i)));

        ListTag dirsTag = tag.getList("subdirs", Tag.TAG_COMPOUND);
        for (int i = 0; i < dirsTag.size(); i++)
            dir.addSubDirectory(deserializeDirectory(dirsTag.getCompound(i)));

        return dir;
    }

    // ══════════════════════════════════════════════════════════════════════════
    // GZIP helpers
    // ══════════════════════════════════════════════════════════════════════════

    private static byte[] gzip(String s) {
        // Null content is stored as a compressed empty string, so reading it back gives "" rather
        // than null.
        if (s == null) s = "";
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Closing the GZIP stream through try-with-resources finishes the stream and writes
            // its trailer. Calling toByteArray before the close would return truncated data that
            // gunzip cannot read.
            try (GZIPOutputStream gz = new GZIPOutputStream(bos)) {
                gz.write(s.getBytes(StandardCharsets.UTF_8));
            }
            return bos.toByteArray();
        } catch (Exception e) {
            throw new RuntimeException("Failed to gzip file content", e);
        }
    }

    private static String gunzip(byte[] data) {
        // Compressing even "" produces a non-empty header and trailer, so an empty or null array
        // only comes from a tag without real compressed data; it is mapped to "" without
        // attempting decompression.
        if (data == null || data.length == 0) return "";
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(data);
            try (GZIPInputStream gz = new GZIPInputStream(bis)) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = gz.read(buffer)) != -1) bos.write(buffer, 0, n);
                return bos.toString(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new RuntimeException("Failed to gunzip file content", e);
        }
    }
}
