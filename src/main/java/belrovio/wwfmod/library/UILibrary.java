/*
 * Hands scripts a namespace object whose fields are factories: ui.window, one widget factory per
 * widget type, and ui.layout. inject captures the context's player and the interpreter from
 * ScriptManager.InterpreterRef. Both travel through UINamespace into each factory and on into the
 * windows and widgets it builds. A factory creates an object only through its new method. Layouts
 * come from ui.layout's fields or its grid method, and any other name throws a
 * WerewolfRuntimeException that names the path.
 */
package belrovio.wwfmod.library;

import belrovio.wwfmod.lang.interpreter.Environment;
import belrovio.wwfmod.lang.interpreter.Interpreter;
import belrovio.wwfmod.lang.interpreter.NativeObjectWrapper;
import belrovio.wwfmod.lang.interpreter.WerewolfRuntimeException;
import belrovio.wwfmod.lang.interpreter.WerewolfValue;
import belrovio.wwfmod.library.api.WerewolfLibrary;
import belrovio.wwfmod.library.ui.ScriptableWidget;
import belrovio.wwfmod.library.ui.UILayoutObject;
import belrovio.wwfmod.library.ui.UIWidgetObject;
import belrovio.wwfmod.library.ui.UIWindowObject;
import belrovio.wwfmod.runtime.ScriptContext;
import belrovio.wwfmod.runtime.ScriptManager;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.server.level.ServerPlayer;

/**
 * UILibrary — exposes the {@code ui.*} namespace to scripts.
 */
public class UILibrary implements WerewolfLibrary {

    @Override
    public String getId() {
        return "ui";
    }

    @Override
    public void inject(String alias, Environment env, ScriptContext ctx) {
        ServerPlayer player = ctx.getPlayer();
        Interpreter interp = ScriptManager.InterpreterRef.get();
        // The namespace is bound under the alias passed in, so the caller of inject chooses the
        // name scripts see.
        env.define(alias, WerewolfValue.ofNative(new UINamespace(player, interp)));
    }

    // ── ui namespace ────────────────────────────────────────────────────────

    public static class UINamespace extends NativeObjectWrapper {
        private final ServerPlayer player;
        private final Interpreter interp;
        private static final AtomicInteger COUNTER = new AtomicInteger(0);

        public UINamespace(ServerPlayer player, Interpreter interp) {
            this.player = player; this.interp = interp;
        }

        /**
         * Each read builds a fresh factory, so two reads of ui.button give distinct objects that
         * share only the captured player and interpreter.
         */
        @Override
        public WerewolfValue getField(String field) {
            return switch (field) {
                case "window" -> WerewolfValue.ofNative(new WindowFactory(player, interp));
                case "button" -> WerewolfValue.ofNative(new WidgetFactory(ScriptableWidget.Type.BUTTON, interp));
                case "textfield" -> WerewolfValue.ofNative(new WidgetFactory(ScriptableWidget.Type.TEXTFIELD, interp));
                case "label" -> WerewolfValue.ofNative(new WidgetFactory(ScriptableWidget.Type.LABEL, interp));
                case "panel" -> WerewolfValue.ofNative(new WidgetFactory(ScriptableWidget.Type.PANEL, interp));
                case "slider" -> WerewolfValue.ofNative(new WidgetFactory(ScriptableWidget.Type.SLIDER, interp));
                case "checkbox" -> WerewolfValue.ofNative(new WidgetFactory(ScriptableWidget.Type.CHECKBOX, interp));
                case "progressbar" -> WerewolfValue.ofNative(new WidgetFactory(ScriptableWidget.Type.PROGRESSBAR, interp));
                case "layout" -> WerewolfValue.ofNative(new LayoutNamespace());
                // Unknown names throw here instead of falling back to super.getField.
                default -> throw new WerewolfRuntimeException("ui has no field '" + field + "'");
            };
        }

        @Override
        public WerewolfValue callMethod(String method, List<WerewolfValue> args) {
            throw new WerewolfRuntimeException("ui has no method '" + method + "'; use ui.window, ui.button, etc.");
        }
    }

    /** Factory for ui.window. */
    public static class WindowFactory extends NativeObjectWrapper {
        private final ServerPlayer player;
        private final Interpreter interp;
        WindowFactory(ServerPlayer p, Interpreter i) { this.player = p; this.interp = i; }

        @Override
        public WerewolfValue callMethod(String method, List<WerewolfValue> args) {
            if ("new".equals(method)) {
                // Arguments are positional: title, width, height. The long from asInt is narrowed
                // to int, so ui.window.new("Menu", 200, 120) builds a 200 by 120 window.
                String title = args.get(0).asString();
                int w = (int) args.get(1).asInt();
                int h = (int) args.get(2).asInt();
                return WerewolfValue.ofNative(new UIWindowObject(title, w, h, player, interp));
            }
            throw new WerewolfRuntimeException("ui.window has no method '" + method + "'");
        }
    }

    /** Generic factory for ui.button / ui.label / etc. */
    public static class WidgetFactory extends NativeObjectWrapper {
        private final ScriptableWidget.Type type;
        private final Interpreter interp;
        /**
         * UINamespace fixes the type when it creates the factory, so one class serves every widget
         * kind.
         */
        WidgetFactory(ScriptableWidget.Type t, Interpreter i) { this.type = t; this.interp = i; }

        @Override
        public WerewolfValue callMethod(String method, List<WerewolfValue> args) {
            if ("new".equals(method)) {
                // Every new call builds its own widget, and arguments after the first are ignored.
                UIWidgetObject obj = new UIWidgetObject(type, interp);
                // an optional first argument becomes the widget's "text" prop
                if (!args.isEmpty()) obj.getWidget().setProp("text", args.get(0).asString());
                return WerewolfValue.ofNative(obj);
            }
            throw new WerewolfRuntimeException("ui.widget factory has no method '" + method + "'");
        }
    }

    /** Namespace for ui.layout.row / column / absolute and ui.layout.grid(n). */
    public static class LayoutNamespace extends NativeObjectWrapper {
        @Override
        public WerewolfValue getField(String field) {
            return switch (field) {
                // Each read builds a new layout object identified only by its kind string.
                case "row" -> WerewolfValue.ofNative(new UILayoutObject("row"));
                case "column" -> WerewolfValue.ofNative(new UILayoutObject("column"));
                case "absolute" -> WerewolfValue.ofNative(new UILayoutObject("absolute"));
                default -> throw new WerewolfRuntimeException("ui.layout has no field '" + field + "'");
            };
        }
        @Override
        public WerewolfValue callMethod(String method, List<WerewolfValue> args) {
            if ("grid".equals(method)) {
                // The column count is folded into the kind string: ui.layout.grid(3) creates a
                // layout of kind grid_3.
                int cols = (int) args.get(0).asInt();
                return WerewolfValue.ofNative(new UILayoutObject("grid_" + cols));
            }
            throw new WerewolfRuntimeException("ui.layout has no method '" + method + "'");
        }
    }
}
