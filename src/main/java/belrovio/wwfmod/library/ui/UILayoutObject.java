/*
 * Wraps a layout name for scripts. Any method call on it, whatever its name or arguments, returns
 * that name as a string, and a panel's setLayout reads the name to store it.
 */
package belrovio.wwfmod.library.ui;

import belrovio.wwfmod.lang.interpreter.NativeObjectWrapper;
import belrovio.wwfmod.lang.interpreter.WerewolfValue;

import java.util.List;

// ============================================================
// ВСПОМОГАТЕЛЬНЫЕ ОБЪЕКТЫ
// ============================================================

public class UILayoutObject extends NativeObjectWrapper {
    private final String name;
    public UILayoutObject(String name) { this.name = name; }
    public String getName() { return name; }
    @Override public WerewolfValue callMethod(String method, List<WerewolfValue> args) {
        return WerewolfValue.ofString(name);
    }
}
