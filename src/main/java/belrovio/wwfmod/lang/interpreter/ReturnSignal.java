package belrovio.wwfmod.lang.interpreter;

/** Internal exception used to implement 'return' statements in method bodies. */
public class ReturnSignal extends RuntimeException {
    public final WerewolfValue value;

    public ReturnSignal(WerewolfValue value) {
        super(null, null, true, false); // no stack trace for performance
        this.value = value;
    }
}
