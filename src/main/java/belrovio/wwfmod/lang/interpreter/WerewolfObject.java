package belrovio.wwfmod.lang.interpreter;

import java.util.HashMap;
import java.util.Map;

/**
 * An instance of a Werewolf class.
 * Fields are stored as a name->value map. Methods are looked up on the WerewolfClass.
 */
public class WerewolfObject {
    public final WerewolfClass wwClass;
    private final Map<String, WerewolfValue> fields = new HashMap<>();

    public WerewolfObject(WerewolfClass wwClass) {
        this.wwClass = wwClass;
    }

    /** Get a field value. Throws if field is undefined. */
    public WerewolfValue getField(String name) {
        // Checks presence, not value, so a field set to WerewolfValue.NULL reads back normally.
        if (!fields.containsKey(name)) {
            throw new WerewolfRuntimeException("Undefined field: '" + name + "' on class " + wwClass.name);
        }
        return fields.get(name);
    }

    /** Set a field value. */
    public void setField(String name, WerewolfValue value) {
        // Also accepts names the class never declared, because there is no check against
        // wwClass.fields.
        fields.put(name, value);
    }

    /** Check if field exists. */
    public boolean hasField(String name) {
        // True for declared fields even before they are set, so hasField can be true while
        // getField still throws.
        return fields.containsKey(name) || wwClass.fields.containsKey(name);
    }

    /** Check if this object has a given method. */
    public boolean hasMethod(String name) {
        return wwClass.methods.containsKey(name);
    }

    /** Get a method by name. Throws if undefined. */
    public WerewolfFunction getMethod(String name) {
        var fn = wwClass.methods.get(name);
        if (fn == null) {
            throw new WerewolfRuntimeException("Undefined method: '" + name + "' on class " + wwClass.name);
        }
        return fn;
    }

    public String toDisplayString() {
        // Based on identity hash, e.g. "Pt@1a2b3c". Two objects with equal fields still display
        // differently.
        return wwClass.name + "@" + Integer.toHexString(System.identityHashCode(this));
    }
}
