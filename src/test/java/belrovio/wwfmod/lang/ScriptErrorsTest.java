/*
 * Runs whole scripts through ScriptRunner.run and compares the returned text. This fixes the exact
 * wording of lex, parse and runtime errors, and the call trace appended to runtime errors. It also
 * covers the instruction and stack limits and imports resolved from the in-memory file map. One
 * test checks the exception raised when host code calls a script function through
 * Interpreter.callMethod.
 */
package belrovio.wwfmod.lang;

import belrovio.wwfmod.lang.interpreter.Interpreter;
import belrovio.wwfmod.lang.interpreter.WerewolfRuntimeException;
import belrovio.wwfmod.lang.lexer.Lexer;
import belrovio.wwfmod.lang.parser.Parser;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;

import static belrovio.wwfmod.lang.ScriptRunner.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ScriptErrorsTest {

    @Test
    void lexErrors() {
        assertEquals("[LEX ERROR] Unexpected character '#' at line 2", run("int x = 1;\nint y = 5 # 3;"));
        assertEquals("[LEX ERROR] Unterminated string starting at line 1", run("print(\"abc);"));
    }

    @Test
    void parseErrorNamesItsLine() {
        assertEquals("[PARSE ERROR] Unexpected token: SEMICOLON ';' at line 2", run("int a = 1;\nint b = ;\n"));
    }

    @Test
    void runtimeErrorCarriesItsCallTrace() {
        assertEquals("""
                before
                [RUNTIME ERROR] List index out of bounds: 5 (line 3)
                  at inner() line 1
                  at outer() line 5""", run("""
                fn inner(int d) {
                    list<int> xs = [1];
                    return xs[d];
                }
                fn outer() {
                    return inner(5);
                }
                print("before");
                outer();
                """));
    }

    @Test
    void instructionLimitStopsEndlessLoop() {
        assertEquals("[RUNTIME ERROR] Script exceeded maximum instruction count. Possible infinite loop.",
                run("int n = 0; while (true) { n++; }"));
        // Unbounded recursion reports a stack overflow that names f, and its trace starts with f's
        // own frame; only this prefix is compared.
        assertTrue(run("fn f(int n) { return f(n + 1); } f(0);").startsWith("[RUNTIME ERROR] Stack overflow in f() (line 1)\n  at f() line 1"));
    }

    @Test
    void importsAnotherFileWithoutItsExtension() {
        Map<String, String> fs = Map.of("helpers.wwf", "int BASE = 10;\nfn square(int x) -> int { return x * x; }\n");
        // "import helpers" finds helpers.wwf, and both its global BASE and its function square
        // become visible to the importer: 10 * 10 prints 100.
        assertEquals("100", run("import helpers;\nprint(square(BASE));", fs));
    }

    @Test
    void filesImportingEachOtherEndInAScriptError() {
        Map<String, String> fs = Map.of("a.wwf", "import b;\n", "b.wwf", "import a;\n");
        assertEquals("[RUNTIME ERROR] Failed to import file 'a': Failed to import file 'b': "
                + "Circular import of file 'a' (line 1) (line 1) (line 1)", run("import a;", fs));
    }

    @Test
    void hostCallOfAScriptFunctionIsNotCallable() {
        // The interpreter is built with null and no ScriptManager; the script is lexed, parsed and
        // executed directly.
        Interpreter interp = new Interpreter(null);
        interp.execute(new Parser(new Lexer("fn greet() { return 1; }").tokenize()).parse());
        // A script-declared fn cannot be reached through callMethod; the call throws instead of
        // running it.
        WerewolfRuntimeException e = assertThrows(WerewolfRuntimeException.class, () -> interp.callMethod("greet", List.of()));
        assertEquals("'greet' is not callable.", e.getMessage());
    }
}
