package belrovio.wwfmod.lang.interpreter;

import java.util.List;

/**
 * A Java function exposed to Werewolf scripts.
 */
@FunctionalInterface
public interface NativeFunction {
    /**
     * Takes the script arguments as one list and returns one WerewolfValue.
     */
    WerewolfValue call(List<WerewolfValue> args);
}
