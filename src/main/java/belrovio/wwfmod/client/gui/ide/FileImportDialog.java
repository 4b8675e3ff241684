package belrovio.wwfmod.client.gui.ide;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.lwjgl.PointerBuffer;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.util.tinyfd.TinyFileDialogs;

/**
 * Native (client-side) file/folder picker for importing scripts into the IDE.
 *
 * <p>File contents are read locally and handed to the caller; per-file size, per-folder file count
 * and an extension allow-list are enforced.
 *
 * <p>The caller supplies the {@link BiConsumer} that receives (name, content) pairs.
 */
@OnlyIn(Dist.CLIENT)
public final class FileImportDialog {

    /** Allow-listed extensions (lowercase). Anything else is skipped. */
    private static final String[] ALLOWED_EXTENSIONS = {
            ".wwf", ".ww", ".txt", ".md", ".json"
    };

    /** Hard per-file size cap (512 KiB). */
    private static final long MAX_FILE_BYTES = 512L * 1024L;

    /** Hard per-import file-count cap for folder imports. */
    private static final int MAX_FILES_PER_IMPORT = 500;

    /**
     * The picker shows only these patterns as a hint. Every chosen path is still checked against
     * ALLOWED_EXTENSIONS before it is read.
     */
    private static final String[] FILTER_PATTERNS = {"*.wwf", "*.ww", "*.txt"};
    private static final String FILTER_DESC = "Werewolf scripts (.wwf, .ww, .txt)";

    private FileImportDialog() {}

    /**
     * Open a multi-select file picker. For each selected file (subject to extension/size checks)
     * reads the content and calls {@code onEntry.accept(name, content)} with the bare filename. The
     * number of skipped files is reported via {@code onProgress} as a [WARN] line.
     */
    public static void pickFiles(BiConsumer<String, String> onEntry, Consumer<String> onProgress) {
        String result;
        // The UTF-8 pattern strings and the pointer buffer live in this stack frame, so the dialog
        // call has to stay inside the try-with-resources. They are released when it exits.
        try (MemoryStack stack = MemoryStack.stackPush()) {
            PointerBuffer filters = stack.mallocPointer(FILTER_PATTERNS.length);
            for (String p : FILTER_PATTERNS) filters.put(stack.UTF8(p));
            // Flip sets the limit to the three patterns just written, and that is the count tinyfd
            // reads.
            filters.flip();
            result = TinyFileDialogs.tinyfd_openFileDialog(
                    "Import Werewolf files", "", filters, FILTER_DESC, true);
        } catch (Throwable t) {
            // Headless runs / tinyfd missing at runtime shouldn't crash the screen.
            onProgress.accept("[ERROR] Native picker unavailable: " + t.getClass().getSimpleName());
            return;
        }
        if (result == null) return; // user cancelled
        // With multi-select on, all chosen paths come back in one string joined by '|'. The pipe
        // is escaped because split takes a regex.
        String[] paths = result.split("\\|");
        int sent = 0;
        int skipped = 0;
        for (String pathStr : paths) {
            // Relative paths resolve against the working directory, and normalize drops "." and
            // ".." segments.
            Path p = Path.of(pathStr).toAbsolutePath().normalize();
            if (!isReadableTextFile(p)) { skipped++; continue; }
            String content = readClamped(p);
            if (content == null) { skipped++; continue; }
            String name = p.getFileName().toString();
            // A throwing callback counts as a skip and does not stop the remaining files.
            try {
                onEntry.accept(name, content);
                sent++;
            } catch (Exception e) {
                skipped++;
            }
        }
        if (sent > 0) onProgress.accept("[INFO] Imported " + sent + " file(s).");
        if (skipped > 0) onProgress.accept("[WARN] Skipped " + skipped + " file(s) (too big / unsupported).");
        if (sent == 0 && skipped == 0) onProgress.accept("[INFO] No files selected.");
    }

    /**
     * Pick a folder and import everything inside it (recursively, but bounded by
     * {@link #MAX_FILES_PER_IMPORT} and {@link #MAX_FILE_BYTES}).
     * Names are reported as {@code folderName/relative/path.ext} with forward slashes so the imported
     * folder keeps its structure.
     */
    public static void pickFolder(BiConsumer<String, String> onEntry, Consumer<String> onProgress) {
        String picked;
        try {
            // No filter buffer is passed here, so no MemoryStack frame is needed.
            picked = TinyFileDialogs.tinyfd_selectFolderDialog("Import a folder into the directory", "");
        } catch (Throwable t) {
            onProgress.accept("[ERROR] Native picker unavailable: " + t.getClass().getSimpleName());
            return;
        }
        if (picked == null) return; // user cancelled
        Path root = Path.of(picked).toAbsolutePath().normalize();
        if (!Files.isDirectory(root)) {
            onProgress.accept("[ERROR] Not a directory: " + root);
            return;
        }
        // getFileName is null for a filesystem root such as "/", which is why the prefix falls
        // back to "imported".
        String rootName = root.getFileName() == null ? "imported" : root.getFileName().toString();
        List<Path> targets = new ArrayList<>();
        try {
            collectFiles(root, targets);
        } catch (IOException e) {
            onProgress.accept("[ERROR] Failed to walk folder: " + e.getMessage());
            return;
        }
        if (targets.isEmpty()) {
            onProgress.accept("[INFO] No importable files (.wwf .ww .txt) in '" + rootName + "'.");
            return;
        }
        // collectFiles stops at 501 entries, so the count shown is at most 501. Any count above
        // 500 rejects the whole import instead of truncating it.
        if (targets.size() > MAX_FILES_PER_IMPORT) {
            onProgress.accept("[ERROR] Too many files (" + targets.size() + "). Limit is " + MAX_FILES_PER_IMPORT + ".");
            return;
        }
        int sent = 0;
        int skipped = 0;
        for (Path p : targets) {
            // Windows separators become '/'. For example, root C:\s and file C:\s\a\b.wwf give
            // "s/a/b.wwf" after the root name is prefixed.
            String rel = root.relativize(p).toString().replace('\\', '/');
            String content = readClamped(p);
            if (content == null) { skipped++; continue; }
            try {
                onEntry.accept(rootName + "/" + rel, content);
                sent++;
            } catch (Exception e) {
                skipped++;
            }
        }
        onProgress.accept("[INFO] Imported '" + rootName + "' (" + sent + " file(s)).");
        if (skipped > 0) onProgress.accept("[WARN] Skipped " + skipped + " file(s) (too big).");
    }

    /** True only for allow-listed extensions on a regular, non-hidden file. */
    private static boolean isReadableTextFile(Path p) {
        try {
            if (!Files.isRegularFile(p)) return false;
            if (Files.isHidden(p)) return false;
        } catch (IOException e) {
            return false;
        }
        // The name is lowercased first, so "A.WWF" matches ".wwf".
        String n = p.getFileName().toString().toLowerCase();
        for (String ext : ALLOWED_EXTENSIONS) if (n.endsWith(ext)) return true;
        return false;
    }

    /** Walk the tree; collect files that pass the type gate. Stops once more than {@link #MAX_FILES_PER_IMPORT} are found. */
    private static void collectFiles(Path root, List<Path> out) throws IOException {
        Files.walkFileTree(root, new SimpleFileVisitor<>() {
            @Override
            public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) {
                // Skip hidden dirs and common VCS/build/IDE folders.
                try {
                    // The picked root is exempt, so choosing a hidden folder still imports its
                    // contents. If the hidden check itself fails, the directory is let through.
                    if (!dir.equals(root) && Files.isHidden(dir)) return FileVisitResult.SKIP_SUBTREE;
                } catch (IOException ignored) {}
                String name = dir.getFileName() == null ? "" : dir.getFileName().toString();
                if (name.equals(".git") || name.equals(".gradle") || name.equals("build")
                        || name.equals("node_modules") || name.equals(".idea") || name.equals(".vscode")
                        || name.equals("out")) {
                    return FileVisitResult.SKIP_SUBTREE;
                }
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
                // Holding one file past the cap lets pickFolder detect the overflow. Once 501
                // files are held, the walk ends at the next visited file.
                if (out.size() >= MAX_FILES_PER_IMPORT + 1) return FileVisitResult.TERMINATE;
                if (isReadableTextFile(file)) out.add(file);
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult visitFileFailed(Path file, IOException exc) {
                // Unreadable files (permissions etc.) are silently skipped rather than aborting the walk.
                return FileVisitResult.CONTINUE;
            }
        });
    }

    /** Read the file as UTF-8; returns null if it exceeds {@link #MAX_FILE_BYTES} or can't be read (caller counts as a skip). */
    private static String readClamped(Path p) {
        try {
            // The size is checked before reading, so an oversized file is never loaded into
            // memory.
            if (Files.size(p) > MAX_FILE_BYTES) return null;
            byte[] bytes = Files.readAllBytes(p);
            // Malformed UTF-8 sequences are replaced with U+FFFD rather than raising an error.
            return new String(bytes, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }
}
