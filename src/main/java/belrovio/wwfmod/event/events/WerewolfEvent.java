/*
 * Base for script event objects: each subclass names its event type and answers its own methods,
 * falling back here so an unknown method raises a script error.
 */
package belrovio.wwfmod.event.events;

import belrovio.wwfmod.lang.interpreter.NativeObjectWrapper;
import belrovio.wwfmod.lang.interpreter.WerewolfRuntimeException;
import belrovio.wwfmod.lang.interpreter.WerewolfValue;

import java.util.List;

/**
 * Base class representing a Werewolf-script level event object.
 */
public abstract class WerewolfEvent extends NativeObjectWrapper {

    public abstract String getEventType();

    @Override
    public WerewolfValue callMethod(String method, List<WerewolfValue> args) {
        // For a ChestOpenWEvent, calling foo gives "ChestOpenEvent.foo() not found."
        throw new WerewolfRuntimeException(getEventType() + "." + method + "() not found.");
    }
}
