package belrovio.wwfmod.lang.interpreter;

/** Thrown by {@code continue} statements to skip to the next iteration of the enclosing loop. */
public class ContinueSignal extends RuntimeException {
    /**
     * Message and cause are null; only the type carries meaning.
     */
    public ContinueSignal() {
        super(null, null, true, false);  // no stack trace — signal only, not an error
    }
}
