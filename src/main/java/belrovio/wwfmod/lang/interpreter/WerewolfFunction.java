package belrovio.wwfmod.lang.interpreter;

import belrovio.wwfmod.lang.parser.ast.BlockNode;
import belrovio.wwfmod.lang.parser.ast.MethodDeclNode;
import belrovio.wwfmod.lang.parser.ast.ParamNode;

import java.util.List;

/**
 * A callable Werewolf function (global function or class method).
 * Wraps the AST (MethodDeclNode) with its closure environment.
 */
public class WerewolfFunction {
    public final String name;
    public final List<ParamNode> params;
    public final BlockNode body;
    public final Environment closure; // the env where the function was defined
    public final List<String> annotations; // e.g. "listener" or "listener:<event>"

    public WerewolfFunction(MethodDeclNode decl, Environment closure) {
        this.name = decl.name();
        this.params = decl.params();
        this.body = decl.body();
        this.closure = closure;
        this.annotations = decl.annotations();
    }

    public WerewolfFunction(String name, List<ParamNode> params, BlockNode body, Environment closure) {
        this.name = name;
        this.params = params;
        this.body = body;
        this.closure = closure;
        // Functions built this way carry no annotations, so isListener() is always false for them.
        this.annotations = List.of();
    }

    /** True if this function has the @listener annotation (any event type). */
    public boolean isListener() {
        // Null annotations from the declaration count as not a listener.
        if (annotations == null) return false;
        for (String a : annotations) {
            if (a.equals("listener") || a.startsWith("listener:")) return true;
        }
        return false;
    }

    /** Returns the event-type suffix after "listener:", or null for a bare @listener. */
    public String getListenerEventType() {
        if (annotations == null) return null;
        for (String a : annotations) {
            // Example: 'listener:tick' gives "tick", and 'listener:' gives an empty string.
            if (a.startsWith("listener:")) return a.substring("listener:".length());
            // The first matching annotation wins, so a bare 'listener' listed before 'listener:x'
            // yields null.
            if (a.equals("listener")) return null;
        }
        return null;
    }
}
