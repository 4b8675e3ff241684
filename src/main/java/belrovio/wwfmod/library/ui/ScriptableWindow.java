/*
 * Models a window's title, size, flags and background, together with its ordered widget list and a
 * map from event names to callback ids. Widgets are read back only through an unmodifiable view or
 * a lookup by id, while the event map is handed out directly.
 */
package belrovio.wwfmod.library.ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Скриптовое окно — серверная модель.
 * Хранит все виджеты. При open() отправляется клиенту.
 */
public class ScriptableWindow {

    private final String id;
    private String title;
    private int width, height;
    private boolean draggable = true;
    private String background = null;

    private final List<ScriptableWidget> widgets = new ArrayList<>();
    private final Map<String, String> eventCallbacks = new HashMap<>(); // event → callbackId

    public ScriptableWindow(String id, String title, int width, int height) {
        this.id = id;
        this.title = title;
        this.width = width;
        this.height = height;
    }

    public String getId() { return id; }
    public String getTitle() { return title; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public boolean isDraggable() { return draggable; }
    public void setDraggable(boolean d) { this.draggable = d; }
    public void setBackground(String bg) { this.background = bg; }
    public String getBackground() { return background; }

    public void addWidget(ScriptableWidget w) { widgets.add(w); }
    /**
     * Removes every widget with that id, so a widget added more than once goes in one call.
     */
    public void removeWidget(String widgetId) {
        widgets.removeIf(w -> w.getId().equals(widgetId));
    }
    public void clearWidgets() { widgets.clear(); }
    public List<ScriptableWidget> getWidgets() { return Collections.unmodifiableList(widgets); }
    /**
     * Returns the first match in insertion order, or empty when none matches.
     */
    public Optional<ScriptableWidget> findWidget(String widgetId) {
        return widgets.stream().filter(w -> w.getId().equals(widgetId)).findFirst();
    }

    /**
     * Defaults to true, so the background is hidden until a script turns this off.
     */
    private boolean hideBackground = true;
    public boolean isHideBackground() { return hideBackground; }
    public void setHideBackground(boolean h) { this.hideBackground = h; }

    public void setEventCallback(String event, String callbackId) { eventCallbacks.put(event, callbackId); }
    /**
     * Gives null for an event with no callback. A later registration for the same event replaces
     * the earlier id.
     */
    public String getEventCallback(String event) { return eventCallbacks.getOrDefault(event, null); }
    public Map<String,String> getEventCallbacks() { return eventCallbacks; }
}
