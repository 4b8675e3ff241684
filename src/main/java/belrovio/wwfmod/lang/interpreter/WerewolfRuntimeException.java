package belrovio.wwfmod.lang.interpreter;

import java.util.ArrayList;
import java.util.List;

public class WerewolfRuntimeException extends RuntimeException {
    private final int line;
    /**
     * Call stack frames added during unwinding, innermost first.
     */
    private final List<String> callStack = new ArrayList<>();

    public WerewolfRuntimeException(String message) {
        super(message);
        // -1 marks an unknown line, and callers of getScriptLine must allow for it.
        this.line = -1;
    }

    public WerewolfRuntimeException(String message, int line) {
        // The line is appended to the message, e.g. "Division by zero (line 12)".
        super(message + " (line " + line + ")");
        this.line = line;
    }

    /** The script line where the innermost error occurred, or -1 if unknown. */
    public int getScriptLine() { return line; }

    /** Append one frame string to the call stack trace (innermost first). */
    public void pushFrame(String frame) { callStack.add(frame); }

    /** Returns the call-stack frames in the order they were added. */
    public List<String> getCallStack() { return callStack; }

    /**
     * Returns the full message including the call stack trace,
     * formatted for log output: one line per frame prefixed with "  at ".
     */
    public String getFullTrace() {
        // getMessage already ends with "(line N)" when the two-argument constructor was used.
        StringBuilder sb = new StringBuilder(getMessage());
        for (String f : callStack) sb.append("\n  at ").append(f);
        return sb.toString();
    }
}
