/*
 * Runs small programs through ScriptRunner.run and compares the text they print: arguments of one
 * print are joined by spaces, separate prints by newlines, and a failing script gives a line
 * starting with "[RUNTIME ERROR]".
 */
package belrovio.wwfmod.lang;

import org.junit.jupiter.api.Test;

import static belrovio.wwfmod.lang.ScriptRunner.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class LanguageTest {

    @Test
    void operatorsOnIntsFloatsAndStrings() {
        // Integer division truncates toward zero, so -7 / 2 is -3; * binds tighter than +, so 2 +
        // 3 * 4 is 14.
        assertEquals("3 -3 1 14 20", run("print(7 / 2, -7 / 2, 7 % 3, 2 + 3 * 4, (2 + 3) * 4);"));
        // An int mixed with a float gives a float, so 2.0 * 3 prints 6.0, and 1 == 1.0 holds.
        assertEquals("3.5 2.5 6.0 true", run("print(7 / 2.0, 1.5 + 1, 2.0 * 3, 1 == 1.0);"));
        // + with a string concatenates, and strings compare by content.
        assertEquals("a1 true true false true",
                run("print(\"a\" + 1, \"ab\" == \"ab\", \"a\" < \"b\", false || 1 > 2, true && !false);"));
    }

    @Test
    void printShowsEveryKindOfValue() {
        // Strings print without quotes; the empty print() adds an empty line, so the output ends
        // in a newline.
        assertEquals("a\"b 1 2.5 true null [1, x]\n", run("print(\"a\\\"b\", 1, 2.5, true, null, [1, \"x\"]); print();"));
    }

    @Test
    void variablesAndScopes() {
        // The inner int x shadows the outer one only inside its block, while x = 3 without a type
        // assigns the outer x.
        assertEquals("2\n1\n3", run("""
                int x = 1;
                { int x = 2; print(x); }
                print(x);
                { x = 3; }
                print(x);
                """));
        assertTrue(run("{ int y = 1; } print(y);").startsWith("[RUNTIME ERROR] Undefined variable: 'y'"));
        // Assigning to an undeclared name is an error; it does not declare the variable.
        assertTrue(run("z = 1;").startsWith("[RUNTIME ERROR] Undefined variable: 'z'"));
    }

    @Test
    void ifElseWhileAndForWithBreakAndContinue() {
        assertEquals("neg zero pos", run("""
                fn sign(int n) -> string {
                    if (n < 0) { return "neg"; } else if (n == 0) { return "zero"; } else { return "pos"; }
                }
                print(sign(-4), sign(0), sign(9));
                """));
        // Odd i from 1 to 9 are summed, 1+3+5+7+9 = 25; i = 10 is skipped as even and i = 11
        // breaks.
        assertEquals("25", run("""
                int i = 0;
                int sum = 0;
                while (true) {
                    i++;
                    if (i % 2 == 0) { continue; }
                    if (i > 9) { break; }
                    sum += i;
                }
                print(sum);
                """));
        // k = 2 is skipped and k = 5 breaks, leaving "0134"; continue still runs k++, or the loop
        // would stop at 2.
        assertEquals("0134", run("""
                string s = "";
                for (int k = 0; k < 10; k++) {
                    if (k == 2) { continue; }
                    if (k == 5) { break; }
                    s += k;
                }
                print(s);
                """));
    }

    @Test
    void functionsClosuresAndRecursion() {
        // makeAdder's lambda keeps n = 5, so add5(3) is 8; each call of next increments the same
        // captured c, giving 1, 2, 3 from left to right.
        assertEquals("120 8 1 2 3", run("""
                fn fact(int n) -> int {
                    if (n <= 1) { return 1; }
                    return n * fact(n - 1);
                }
                fn makeAdder(int n) { return fn(int x) { return x + n; }; }
                fn counter() {
                    int c = 0;
                    return fn() { c++; return c; };
                }
                Fn add5 = makeAdder(5);
                Fn next = counter();
                print(fact(5), add5(3), next(), next(), next());
                """));
    }

    @Test
    void classWithFieldsConstructorAndMethods() {
        // The field starts at 0 and the constructor sets the label; print's arguments are
        // evaluated left to right, so c.count reads 5 before c.inc(2) returns 7.
        assertEquals("clicks 5 7", run("""
                class Counter {
                    int count = 0;
                    string label;
                    fn constructor(string l) { this.label = l; }
                    fn inc(int by) -> int {
                        this.count += by;
                        return this.count;
                    }
                }
                fn main() {
                    Counter c = new Counter("clicks");
                    c.inc(5);
                    print(c.label, c.count, c.inc(2));
                }
                """));
    }

    @Test
    void listsStringMethodsAndLambda() {
        // [3, 1, 4] becomes [3, 1, 4, 1], then [9, 1, 4, 1] after set(0, 9), then [9, 4, 1] after
        // remove(1).
        assertEquals("[9, 4, 1] 3 true 9 false", run("""
                list<int> xs = [3, 1, 4];
                xs.add(1);
                xs.set(0, 9);
                xs.remove(1);
                print(xs, xs.size(), xs.contains(4), xs[0], xs.isEmpty());
                """));
        // The trimmed "Hello, World" is 12 characters long, split(", ")[1] is "World", and
        // "42".toInt() + 1 is 43.
        assertEquals("HELLO, WORLD 12 Hello Hello, Wolf World 43", run("""
                string t = "  Hello, World  ".trim();
                print(t.toUpper(), t.length(), t.substring(0, 5), t.replace("World", "Wolf"),
                      t.split(", ")[1], "42".toInt() + 1);
                """));
        // A lambda passed as an Fn parameter is called like a named function: 7 * 7 = 49.
        assertEquals("49", run("""
                fn apply(Fn f, int v) { return f(v); }
                print(apply(fn(int x) { return x * x; }, 7));
                """));
    }
}
