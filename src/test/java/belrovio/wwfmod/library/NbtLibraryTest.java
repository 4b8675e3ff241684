/*
 * Checks the nbt script library through ScriptRunner.run. It covers parsing compound text, typed
 * put and get, nested tags and lists, clone independence and toString. It also covers missing
 * keys, bad input and unknown methods.
 */
package belrovio.wwfmod.library;

import org.junit.jupiter.api.Test;

import static belrovio.wwfmod.lang.ScriptRunner.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class NbtLibraryTest {

    @Test
    void parsePutGetEachTypeCloneAndToString() {
        // 9000000000 is beyond the int range, and putLong keeps it whole. keys().size() is 10:
        // name and lvl from the parsed text plus the eight put keys. Removing s from the clone
        // leaves it in the original, hence "true false".
        assertEquals("""
                Rex 3 7 9000000000 1.5 2.25 hi true
                1 [1, a] true 10
                true false
                {x:1}""", run("""
                Nbt t = nbt.parse("{name:\\"Rex\\",lvl:3}");
                t.putInt("i", 7); t.putLong("l", 9000000000); t.putFloat("f", 1.5); t.putDouble("d", 2.25);
                t.putString("s", "hi"); t.putBool("b", true);
                Nbt inner = nbt.new();
                inner.putInt("x", 1);
                t.putTag("in", inner); t.putList("xs", [1, "a"]);
                print(t.getString("name"), t.getInt("lvl"), t.getInt("i"), t.getLong("l"), t.getFloat("f"), t.getDouble("d"), t.getString("s"), t.getBool("b"));
                print(t.getTag("in").getInt("x"), t.getList("xs"), t.has("s"), t.keys().size());
                Nbt c = t.clone();
                c.remove("s");
                print(t.has("s"), c.has("s"));
                print(inner.toString());
                """));
    }

    /**
     * Missing int, string and bool keys give 0, an empty string (hence the two spaces in the
     * expected line) and false.
     */
    @Test
    void missingKeysBadTextAndUnknownMethod() {
        // A missing tag reads as a detached empty compound; putTag ignores a value that is not nbt.
        assertEquals("0  false {} false", run("""
                Nbt t = nbt.new();
                t.putTag("k", 5);
                print(t.getInt("no"), t.getString("no"), t.getBool("no"), t.getTag("no").toString(), t.has("k"));
                """));
        // Malformed text makes parse fail as a script runtime error.
        assertTrue(run("nbt.parse(\"{broken\");").startsWith("[RUNTIME ERROR] nbt.parse() failed:"));
        assertTrue(run("nbt.new().putShort(\"a\", 1);").startsWith("[RUNTIME ERROR] nbt has no method 'putShort'"));
    }
}
