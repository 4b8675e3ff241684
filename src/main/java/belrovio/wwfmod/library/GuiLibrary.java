/*
 * Exposes a gui namespace whose only member is the canvas field. That field is a factory whose
 * new(w, h) builds a CanvasObject. The namespace and the factory carry the ScriptContext so that
 * each new canvas can be tied to the script's player. Any other field or method on either object
 * raises a runtime error.
 */
package belrovio.wwfmod.library;

import belrovio.wwfmod.lang.interpreter.Environment;
import belrovio.wwfmod.lang.interpreter.Interpreter;
import belrovio.wwfmod.lang.interpreter.NativeObjectWrapper;
import belrovio.wwfmod.lang.interpreter.WerewolfRuntimeException;
import belrovio.wwfmod.lang.interpreter.WerewolfValue;
import belrovio.wwfmod.library.api.WerewolfLibrary;
import belrovio.wwfmod.library.gui.CanvasObject;
import belrovio.wwfmod.runtime.ScriptContext;
import belrovio.wwfmod.runtime.ScriptManager;

import java.util.List;

/**
 * GuiLibrary — UI engine.
 *
 * Canvas widget:
 *   gui.canvas.new(w, h)         → CanvasObject
 */
public class GuiLibrary implements WerewolfLibrary {

    @Override public String getId() { return "gui"; }

    @Override
    public void inject(String alias, Environment env, ScriptContext ctx) {
        // The namespace is bound under the caller's alias, so scripts reach the factory as that
        // alias followed by .canvas.
        env.define(alias, WerewolfValue.ofNative(new GuiNamespace(ctx)));
    }

    // ── Namespace ─────────────────────────────────────────────────

    public static class GuiNamespace extends NativeObjectWrapper {
        private final ScriptContext ctx;
        GuiNamespace(ScriptContext c) { ctx = c; }

        @Override
        public WerewolfValue getField(String field) {
            // A fresh factory is built on each access to the field; it holds nothing but the
            // context, so repeated accesses behave the same.
            if ("canvas".equals(field)) return WerewolfValue.ofNative(new CanvasFactory(ctx));
            throw new WerewolfRuntimeException("gui has no field '" + field + "'");
        }

        @Override
        public WerewolfValue callMethod(String method, List<WerewolfValue> args) {
            throw new WerewolfRuntimeException("gui has no method '" + method + "'");
        }
    }

    public static class CanvasFactory extends NativeObjectWrapper {
        private final ScriptContext ctx;
        CanvasFactory(ScriptContext c) { ctx = c; }

        @Override
        public WerewolfValue callMethod(String method, List<WerewolfValue> args) {
            switch (method) {
                case "new": {
                    // Width and height are narrowed from script integers to int and passed to
                    // CanvasObject as given.
                    int w = (int) args.get(0).asInt();
                    int h = (int) args.get(1).asInt();
                    CanvasObject canvas = new CanvasObject(w, h);

                    // The interpreter comes from ScriptManager.InterpreterRef, not from ctx.
                    Interpreter interp = ScriptManager.InterpreterRef.get();
                    // Ownership is set before the canvas is returned, so a script never receives a
                    // canvas without its player and interpreter attached.
                    canvas.setOwner(ctx.getPlayer(), interp);
                    return WerewolfValue.ofNative(canvas);
                }
                default: throw new WerewolfRuntimeException("gui.canvas has no method '" + method + "'");
            }
        }
    }


}
