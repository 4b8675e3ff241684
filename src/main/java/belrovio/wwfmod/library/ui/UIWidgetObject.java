/*
 * Exposes one ScriptableWidget to scripts and registers it with UICallbackStore under a fresh "w_"
 * id, so client input can update its values. Each script method writes a property under a fixed
 * key, reads one back, or registers a script function under a fresh "cb_" id. Panels record their
 * children as a comma-separated id list plus one "child_<id>" entry per child. Unknown method
 * names raise a runtime error.
 */
package belrovio.wwfmod.library.ui;

import belrovio.wwfmod.lang.interpreter.Interpreter;
import belrovio.wwfmod.lang.interpreter.NativeObjectWrapper;
import belrovio.wwfmod.lang.interpreter.WerewolfFunction;
import belrovio.wwfmod.lang.interpreter.WerewolfRuntimeException;
import belrovio.wwfmod.lang.interpreter.WerewolfValue;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

public class UIWidgetObject extends NativeObjectWrapper {

    /**
     * One counter feeds both widget ids and callback ids, so no two of them share a number. For
     * example, w_1 and cb_2 can come from consecutive calls.
     */
    private static final AtomicInteger ID_GEN = new AtomicInteger(0);
    private final ScriptableWidget widget;
    private final Interpreter interpreter;

    public UIWidgetObject(ScriptableWidget.Type type, Interpreter interp) {
        // Registering here means client-sent values for this id land on this same
        // ScriptableWidget, which getValue and isChecked then read.
        this.widget = new ScriptableWidget("w_" + ID_GEN.incrementAndGet(), type);
        UICallbackStore.registerWidget(widget.getId(), widget);
        this.interpreter = interp;
    }

    public ScriptableWidget getWidget() { return widget; }

    @Override
    public WerewolfValue callMethod(String method, List<WerewolfValue> args) {
        return switch (method) {

            // --- Общие ---
            case "setEnabled"  -> { widget.setProp("enabled",  args.get(0).asBool()); yield WerewolfValue.NULL; }
            case "setVisible"  -> { widget.setProp("visible",  args.get(0).asBool()); yield WerewolfValue.NULL; }
            case "setTooltip"  -> { widget.setProp("tooltip",  args.get(0).asString()); yield WerewolfValue.NULL; }
            case "setX"        -> { widget.setProp("x",        (int)args.get(0).asInt()); yield WerewolfValue.NULL; }
            case "setY"        -> { widget.setProp("y",        (int)args.get(0).asInt()); yield WerewolfValue.NULL; }
            case "setWidth"    -> { widget.setProp("width",    (int)args.get(0).asInt()); yield WerewolfValue.NULL; }
            case "setHeight"   -> { widget.setProp("height",   (int)args.get(0).asInt()); yield WerewolfValue.NULL; }

            // --- Button ---
            case "setText" -> { widget.setProp("text", args.get(0).asString()); yield WerewolfValue.NULL; }
            case "setIcon" -> { widget.setProp("icon", args.get(0).asString()); yield WerewolfValue.NULL; }
            // Only a native WerewolfFunction argument registers anything, and any other value is
            // ignored. Calling onClick again registers a new id and points the widget at it, and
            // the earlier store entry is not removed here.
            case "onClick" -> {
                if (args.get(0).isNative() && args.get(0).asNative() instanceof WerewolfFunction fn) {
                    String cbId = "cb_" + ID_GEN.incrementAndGet();
                    UICallbackStore.register(cbId, fn, interpreter);
                    this.widget.setCallbackId(cbId);
                }
                yield WerewolfValue.NULL;
            }

            // --- TextField ---
            case "setValue"       -> { widget.setProp("value",       widget.getType() == ScriptableWidget.Type.SLIDER ? args.get(0).asFloat() : args.get(0).asString()); yield WerewolfValue.NULL; }
            // Reads through getStr, so a slider's number comes back as text, for example 0.5 as
            // "0.5". An unset value comes back as the empty string.
            case "getValue"       -> WerewolfValue.ofString(widget.getStr("value", ""));
            case "setPlaceholder" -> { widget.setProp("placeholder", args.get(0).asString()); yield WerewolfValue.NULL; }
            case "setMaxLength"   -> { widget.setProp("maxLength",   (int)args.get(0).asInt()); yield WerewolfValue.NULL; }
            case "setMasked"      -> { widget.setProp("masked",      args.get(0).asBool()); yield WerewolfValue.NULL; }

            // --- Label ---
            case "setColor" -> { widget.setProp("color", (int)args.get(0).asInt()); yield WerewolfValue.NULL; }
            case "setAlign" -> { widget.setProp("align", args.get(0).asString()); yield WerewolfValue.NULL; }

            // --- Slider ---
            case "setRange" -> {
                widget.setProp("min", args.get(0).asFloat());
                widget.setProp("max", args.get(1).asFloat());
                yield WerewolfValue.NULL;
            }
            // Unlike onClick, the slider and checkbox callbacks are kept as the properties
            // "onChangeCb" and "onToggleCb", not in the widget's single callback id.
            case "onChange" -> {
                if (args.get(0).isNative() && args.get(0).asNative() instanceof WerewolfFunction fn) {
                    String cbId = "cb_" + ID_GEN.incrementAndGet();
                    UICallbackStore.register(cbId, fn, interpreter);
                    widget.setProp("onChangeCb", cbId);
                }
                yield WerewolfValue.NULL;
            }

            // --- Checkbox ---
            case "setChecked" -> { widget.setProp("checked", args.get(0).asBool()); yield WerewolfValue.NULL; }
            // Reads false when nothing is set. A value stored by updateWidgetValue is already a
            // Boolean and is read as is.
            case "isChecked"  -> WerewolfValue.ofBool(widget.getBool("checked", false));
            case "onToggle"   -> {
                if (args.get(0).isNative() && args.get(0).asNative() instanceof WerewolfFunction fn) {
                    String cbId = "cb_" + ID_GEN.incrementAndGet();
                    UICallbackStore.register(cbId, fn, interpreter);
                    widget.setProp("onToggleCb", cbId);
                }
                yield WerewolfValue.NULL;
            }

            // --- ProgressBar ---
            case "setProgress" -> { widget.setProp("progress", args.get(0).asFloat()); yield WerewolfValue.NULL; }

            // --- Panel ---
            case "setLayout" -> {
                if (args.get(0).isNative() && args.get(0).asNative() instanceof UILayoutObject lo)
                    widget.setProp("layout", lo.getName());
                yield WerewolfValue.NULL;
            }
            case "setPadding" -> { widget.setProp("padding", (int)args.get(0).asInt()); yield WerewolfValue.NULL; }
            case "setSpacing" -> { widget.setProp("spacing", (int)args.get(0).asInt()); yield WerewolfValue.NULL; }
            // Appends the child's id to the comma list, so "" becomes "w_3" and then "w_3,w_5". It
            // also stores the child widget itself under "child_<id>". Adding the same child twice
            // lists its id twice.
            case "add" -> {
                if (args.get(0).isNative() && args.get(0).asNative() instanceof UIWidgetObject wo) {
                    String children = widget.getStr("children", "");
                    widget.setProp("children", children.isEmpty() ? wo.getWidget().getId() : children + "," + wo.getWidget().getId());
                    widget.setProp("child_" + wo.getWidget().getId(), wo.getWidget());
                }
                yield WerewolfValue.NULL;
            }
            // Rebuilds the list without any occurrence of the child's id, and the matching
            // "child_<id>" property stays in place. On an empty list, split yields one empty
            // string, which passes the filter and joins back to "".
            case "remove" -> {
                if (args.get(0).isNative() && args.get(0).asNative() instanceof UIWidgetObject wo) {
                    String children = widget.getStr("children", "");
                    String newChildren = Arrays.stream(children.split(","))
                        .filter(id -> !id.equals(wo.getWidget().getId()))
                        .collect(Collectors.joining(","));
                    widget.setProp("children", newChildren);
                }
                yield WerewolfValue.NULL;
            }
            default -> throw new WerewolfRuntimeException("ui.widget has no method '" + method + "'");
        };
    }
}
