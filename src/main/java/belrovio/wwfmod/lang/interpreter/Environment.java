package belrovio.wwfmod.lang.interpreter;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * One scope of variables, chained to its parent scope. Lookups search outwards to the root.
 */
public class Environment {

    /** This scope's own bindings, in the order they were first defined. */
    private final Map<String, WerewolfValue> vars = new LinkedHashMap<>();
    private final Environment parent;

    public Environment() {
        this(null);
    }

    public Environment(Environment parent) {
        this.parent = parent;
    }

    public Environment createChild() {
        return new Environment(this);
    }

    /** Binds the name in this scope, replacing any binding it already has here. */
    public void define(String name, WerewolfValue value) {
        vars.put(name, value);
    }

    public WerewolfValue get(String name) {
        for (Environment e = this; e != null; e = e.parent) {
            if (e.vars.containsKey(name)) return e.vars.get(name);
        }
        throw new WerewolfRuntimeException("Undefined variable: '" + name + "'");
    }

    public boolean has(String name) {
        for (Environment e = this; e != null; e = e.parent) {
            if (e.vars.containsKey(name)) return true;
        }
        return false;
    }

    /** Changes the nearest scope that holds the name; assigning an undeclared name throws. */
    public void assign(String name, WerewolfValue value) {
        for (Environment e = this; e != null; e = e.parent) {
            if (e.vars.containsKey(name)) {
                e.vars.put(name, value);
                return;
            }
        }
        throw new WerewolfRuntimeException("Undefined variable: '" + name + "'");
    }

    /** This scope's own map, without the parents' names. */
    public Map<String, WerewolfValue> localVars() {
        return vars;
    }

    public Set<String> localKeys() {
        return vars.keySet();
    }
}
