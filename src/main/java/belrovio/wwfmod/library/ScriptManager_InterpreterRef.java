package belrovio.wwfmod.library;

import belrovio.wwfmod.lang.interpreter.Interpreter;

/**
 * Thread-local holder so native objects can access the current
 * interpreter instance.
 */
public class ScriptManager_InterpreterRef {

    private static final ThreadLocal<Interpreter> REF =
            new ThreadLocal<>();

    /**
     * Each thread sees only the interpreter it set; clear removes the entry so get returns null
     * afterwards.
     */
    public static void set(Interpreter interp) {
        REF.set(interp);
    }

    public static Interpreter get() {
        return REF.get();
    }

    public static void clear() {
        REF.remove();
    }
}
