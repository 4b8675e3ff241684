/*
 * Covers the filesystem script library and file imports. One test goes through the typewriter
 * screen, driven by console key and click commands. The others go through ScriptRunner.run with a
 * LinkedHashMap as the run's files. Names given without an extension resolve to .wwf files, and
 * writes go back into the map. Missing files, parse failures, failing imports and unknown methods
 * surface as runtime errors.
 */
package belrovio.wwfmod.library;

import host.Console;
import org.junit.jupiter.api.Test;

import java.util.LinkedHashMap;
import java.util.Map;

import static belrovio.wwfmod.lang.ScriptRunner.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class FilesystemLibraryTest {

    @Test
    void importRunsAnotherFileOfTheTypewriter() throws Exception {
        // The main script is typed first. A second file is then created and named util, holding
        // twice, before the main file runs. It prints twice(21) = 42, true for exists("util"), and
        // its own name untitled_1.wwf.
        String out = Console.run("/setblock 1501 64 0 wwfmod:typewriter", "/give Dev wwfmod:file_item 2", "use 1501 64 0",
                "type import util;", "key enter",
                "type print(twice(21), filesystem.exists(\"util\"), filesystem.currentFile());",
                "key n ctrl", "key a ctrl", "type util", "key enter",
                "type fn twice(int x) -> int { return x * 2; }", "key s ctrl",
                "click 10 5", "key r ctrl", "screen", "key escape");
        assertTrue(out.contains(") 42 true untitled_1.wwf\n"), out);
    }

    @Test
    void readWriteListAndModulesOverTheRunFiles() {
        // Insertion order is kept, and filesystem.list() reflects it, with log appended last.
        Map<String, String> fs = new LinkedHashMap<>();
        fs.put("main.wwf", "M");
        fs.put("main.txt", "T");
        fs.put("shapes.wwf", """
                int SIDES = 4;
                fn area(int w, int h) -> int { return w * h; }
                class Box {
                    int w;
                    fn constructor(int w) { this.w = w; }
                    fn twice() -> int { return this.w * 2; }
                }
                """);
        // read("main") resolves to main.wwf, not main.txt, and a missing file reads as null.
        // size() counts 3 entries, then 4 once log exists. write then append gives "ab", and
        // append on a missing file creates it. delete returns true once and false after that.
        // getCode exposes the module's global, function and class: 3 * 4 = 12 and Box(5).twice() =
        // 10.
        assertEquals("""
                M null true 3 test.wwf
                ab c true false [main.wwf, main.txt, shapes.wwf, log] 4
                4 12 10 shapes.wwf""", run("""
                print(filesystem.read("main"), filesystem.read("nope"), filesystem.exists("shapes"), filesystem.size(), filesystem.currentFile());
                filesystem.write("log", "a");
                filesystem.append("log", "b");
                filesystem.append("new", "c");
                print(filesystem.read("log"), filesystem.read("new"), filesystem.delete("new"), filesystem.delete("new"), filesystem.list(), filesystem.size());
                Module m = filesystem.getFile("shapes").getCode();
                print(m.SIDES, m.area(3, 4), m.instantiate("Box", 5).twice(), filesystem.getFile("shapes").name);
                """, fs));
        // Writes land in the map passed to run, so the host can read the final log contents.
        assertEquals("ab", fs.get("log"));
    }

    @Test
    void missingOrBrokenFilesAreErrors() {
        // bad.wwf fails to parse and boom.wwf divides by zero when run, giving one error case
        // each.
        Map<String, String> fs = new LinkedHashMap<>(Map.of("bad.wwf", "int x = ;", "boom.wwf", "int y = 1 / 0;"));
        assertTrue(run("filesystem.getFile(\"none\").getCode();", fs).startsWith("[RUNTIME ERROR] File 'none' does not exist."));
        assertTrue(run("filesystem.getFile(\"bad\").getCode();", fs).startsWith("[RUNTIME ERROR] Module 'bad.wwf' parse error:"));
        assertTrue(run("import boom;", fs).startsWith("[RUNTIME ERROR] Failed to import file 'boom':"));
        assertTrue(run("filesystem.format();", fs).startsWith("[RUNTIME ERROR] filesystem has no method 'format'"));
    }
}
