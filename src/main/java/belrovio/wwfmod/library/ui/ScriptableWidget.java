/*
 * Holds a widget's fixed id and kind, a map of named properties and one callback id. The typed
 * getters return the caller's default when a key is missing or holds a value of another type.
 */
package belrovio.wwfmod.library.ui;

import java.util.HashMap;
import java.util.Map;

/**
 * Данные одного виджета в ScriptableWindow.
 */
public class ScriptableWidget {

    public enum Type {
        BUTTON, TEXTFIELD, LABEL, PANEL, SLIDER, CHECKBOX, PROGRESSBAR, SLOTVIEW
    }

    private final String id;
    private final Type type;
    private final Map<String, Object> props = new HashMap<>();
    private String callbackId; // ID скриптовой функции для обратного вызова

    public ScriptableWidget(String id, Type type) {
        this.id = id;
        this.type = type;
    }

    public String getId() { return id; }
    public Type getType() { return type; }

    // --- Свойства (можно расширять) ---
    public void setProp(String key, Object value) { props.put(key, value); }
    public Object getProp(String key) { return props.get(key); }
    public String getStr(String key, String def) {
        Object v = props.get(key); return v != null ? v.toString() : def;
    }
    public boolean getBool(String key, boolean def) {
        Object v = props.get(key); return v instanceof Boolean b ? b : def;
    }
    /**
     * Only Number values count. A string such as "3" gives the default, not 3.0.
     */
    public double getDbl(String key, double def) {
        Object v = props.get(key); return v instanceof Number n ? n.doubleValue() : def;
    }

    public String getCallbackId() { return callbackId; }
    public void setCallbackId(String cbId) { this.callbackId = cbId; }
    /**
     * Returns the live map, not a copy, so edits made through it change the widget.
     */
    public Map<String, Object> getProps() { return props; }
}
