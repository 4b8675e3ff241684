package belrovio.wwfmod.lang.interpreter;

/** Thrown by {@code break} statements to exit the enclosing loop. */
public class BreakSignal extends RuntimeException {
    /**
     * Message and cause are null; only the type carries meaning.
     */
    public BreakSignal() {
        super(null, null, true, false);  // no stack trace — signal only, not an error
    }
}
