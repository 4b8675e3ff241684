/*
 * Checks ImportHelper's static helpers: import lookup in a map from file name to content, and the
 * checks on names and content that come from clients.
 */
package belrovio.wwfmod.filesystem;

import org.junit.jupiter.api.Test;

import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ImportHelperTest {

    @Test
    void resolveImportTriesNameThenPathEachBareThenWithExtensions() {
        // The exact name wins over the .wwf file.
        assertEquals("bare", ImportHelper.resolveImport("a", Map.of("a", "bare", "a.wwf", "wwf")));
        assertEquals("wwf", ImportHelper.resolveImport("a", Map.of("a.txt", "txt", "a.wwf", "wwf")));
        // Without a .wwf file, .ww is taken over .txt.
        assertEquals("ww", ImportHelper.resolveImport("a", Map.of("a.txt", "txt", "a.ww", "ww")));
        // A dotted name is tried as it stands before its dots are read as folders.
        assertEquals("dotted", ImportHelper.resolveImport("x.y", Map.of("x/y.txt", "path", "x.y", "dotted")));
        assertEquals("path", ImportHelper.resolveImport("x.y", Map.of("x/y.txt", "path")));
        // No file: the import falls through to the library.
        assertNull(ImportHelper.resolveImport("math", Map.of("main.wwf", "")));
    }

    @Test
    void namesAndContentFromClients() {
        assertEquals("foo.wwf", ImportHelper.ensureExtension("foo"));
        assertEquals("notes.txt", ImportHelper.ensureExtension("notes.txt"));
        assertEquals("a.ww", ImportHelper.ensureExtension("a.ww"));
        assertTrue(ImportHelper.isValidFileName("main.wwf"));
        // Blank names, either kind of slash and a leading ".." are all refused.
        for (String bad : new String[]{" ", "a/b", "a\\b", "..x"}) assertFalse(ImportHelper.isValidFileName(bad), bad);
        assertEquals("", ImportHelper.sanitizeContent(null));
        assertEquals("a\nb\n", ImportHelper.sanitizeContent("a\r\nb\r\n"));
        // 524,288 characters is the largest content accepted; one more is refused.
        assertTrue(ImportHelper.isValidContent("x".repeat(524288)));
        assertFalse(ImportHelper.isValidContent("x".repeat(524289)));
    }
}
