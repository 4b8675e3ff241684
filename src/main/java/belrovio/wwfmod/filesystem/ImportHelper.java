package belrovio.wwfmod.filesystem;

import java.util.Map;

/**
 * Static helpers for script imports and for file names and contents sent by clients.
 */
public final class ImportHelper {

    /** Extensions tried after the bare name, in the order FilesystemLibrary reads them. */
    private static final String[] EXTENSIONS = {"", ".wwf", ".ww", ".txt"};
    /** The content limit ImportEntryPacket encodes with. */
    public static final int MAX_CONTENT_LENGTH = 524288;

    private ImportHelper() {}

    /**
     * Returns the source of the file an import names, or null when there is none, so that
     * "import math;" falls through to the library. "a.b" tries "a.b" then "a/b", each bare and
     * with .wwf, .ww and .txt.
     */
    public static String resolveImport(String dotted, Map<String, String> fs) {
        for (String base : new String[]{dotted, dotted.replace('.', '/')}) {
            for (String ext : EXTENSIONS) {
                String src = fs.get(base + ext);
                if (src != null) return src;
            }
        }
        return null;
    }

    /** Never null; Windows line ends become '\n'. */
    public static String sanitizeContent(String content) {
        if (content == null) return "";
        return content.replace("\r\n", "\n");
    }

    /** The IDE's rule: a name without .wwf, .ww or .txt gets .wwf appended. */
    public static String ensureExtension(String name) {
        if (name.endsWith(".wwf") || name.endsWith(".ww") || name.endsWith(".txt")) return name;
        return name + ".wwf";
    }

    /** A single non-blank path segment: no '/', '\\' or "..". */
    public static boolean isValidFileName(String name) {
        return name != null && !name.isBlank()
                && !name.contains("/") && !name.contains("\\") && !name.contains("..");
    }

    public static boolean isValidContent(String content) {
        return content == null || content.length() <= MAX_CONTENT_LENGTH;
    }
}
