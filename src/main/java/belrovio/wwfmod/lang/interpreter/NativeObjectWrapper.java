package belrovio.wwfmod.lang.interpreter;

import java.util.List;

/**
 * Wraps a native Java object so Werewolf scripts can call methods on it.
 * Method dispatch is done by name at runtime (no Java reflection needed).
 */
public abstract class NativeObjectWrapper {
    /**
     * Call a method on this native object.
     * @param method method name
     * @param args   arguments as Werewolf values
     * @return return value as Werewolf value
     */
    public abstract WerewolfValue callMethod(String method, List<WerewolfValue> args);

    /**
     * Optional: get a field/property.
     */
    public WerewolfValue getField(String field) {
        // Default for wrappers with no readable fields. Subclasses override this to serve the
        // names they know, and every other name still throws.
        throw new WerewolfRuntimeException("Field '" + field + "' not found on " + getClass().getSimpleName());
    }

    /**
     * Optional: set a field/property.
     */
    public void setField(String field, WerewolfValue value) {
        // Default makes every field read-only unless a subclass overrides this.
        throw new WerewolfRuntimeException("Cannot set field '" + field + "' on " + getClass().getSimpleName());
    }
}
