/*
 * Gives scripts a render namespace whose only members are three factory fields, each of which
 * builds native render objects through a new method. Reading a field constructs a fresh factory.
 * The overlay and model factories pass the script context on to the objects they build, while the
 * voxel factory passes only numbers. Calling a method on the namespace itself, or any method other
 * than new on a factory, is a script error, so the usable shape is render.<field>.new(...).
 */
package belrovio.wwfmod.library;

import belrovio.wwfmod.lang.interpreter.Environment;
import belrovio.wwfmod.lang.interpreter.NativeObjectWrapper;
import belrovio.wwfmod.lang.interpreter.WerewolfRuntimeException;
import belrovio.wwfmod.lang.interpreter.WerewolfValue;
import belrovio.wwfmod.library.api.WerewolfLibrary;
import belrovio.wwfmod.library.render.Model3DObject;
import belrovio.wwfmod.library.render.Overlay2DObject;
import belrovio.wwfmod.library.render.VoxelObject;
import belrovio.wwfmod.runtime.ScriptContext;

import java.util.List;

/**
 * Native {@code render} library: factories for 2D overlays, 3D models and voxels.
 */
public class RenderLibrary implements WerewolfLibrary {

    @Override
    public String getId() { return "render"; }

    @Override
    public void inject(String alias, Environment env, ScriptContext ctx) {
        env.define(alias, WerewolfValue.ofNative(new RenderNamespace(ctx)));
    }

    // ------------------------------------------------------------------
    // Namespace
    // ------------------------------------------------------------------

    public static class RenderNamespace extends NativeObjectWrapper {
        private final ScriptContext ctx;
        RenderNamespace(ScriptContext ctx) { this.ctx = ctx; }

        /**
         * A new factory is built on each field read, so a factory carries nothing between accesses
         * beyond the shared context.
         */
        @Override
        public WerewolfValue getField(String field) {
            return switch (field) {
                case "overlay2d" -> WerewolfValue.ofNative(new Overlay2DFactory(ctx));
                case "model3d"   -> WerewolfValue.ofNative(new Model3DFactory(ctx));
                case "voxel"     -> WerewolfValue.ofNative(new VoxelFactory());
                default -> throw new WerewolfRuntimeException("render has no field '" + field + "'");
            };
        }

        /**
         * Every method name is rejected here, because the namespace is reached only through its
         * fields.
         */
        @Override
        public WerewolfValue callMethod(String method, List<WerewolfValue> args) {
            throw new WerewolfRuntimeException("render has no method '" + method + "'");
        }
    }

    // ------------------------------------------------------------------
    // Factories
    // ------------------------------------------------------------------

    public static class Overlay2DFactory extends NativeObjectWrapper {
        private final ScriptContext ctx;
        Overlay2DFactory(ScriptContext ctx) { this.ctx = ctx; }

        @Override
        public WerewolfValue callMethod(String method, List<WerewolfValue> args) {
            if ("new".equals(method)) {
                // Width and height arrive as script integers and are narrowed with an int cast;
                // the values go to the Overlay2DObject constructor without a range check.
                int w = (int) args.get(0).asInt();
                int h = (int) args.get(1).asInt();
                return WerewolfValue.ofNative(new Overlay2DObject(w, h, ctx));
            }
            throw new WerewolfRuntimeException("render.overlay2d has no method '" + method + "'");
        }
    }

    public static class Model3DFactory extends NativeObjectWrapper {
        private final ScriptContext ctx;
        Model3DFactory(ScriptContext ctx) { this.ctx = ctx; }

        @Override
        public WerewolfValue callMethod(String method, List<WerewolfValue> args) {
            if ("new".equals(method)) {
                // The single argument is read as a string and passed on together with the
                // unchanged context.
                return WerewolfValue.ofNative(new Model3DObject(args.get(0).asString(), ctx));
            }
            throw new WerewolfRuntimeException("render.model3d has no method '" + method + "'");
        }
    }

    /**
     * Unlike the other two factories, this one holds no context, and the voxels it creates receive
     * none from it.
     */
    public static class VoxelFactory extends NativeObjectWrapper {

        @Override
        public WerewolfValue callMethod(String method, List<WerewolfValue> args) {
            if ("new".equals(method)) {
                // Six float arguments are read by position, in the order x, y, z, w, h, d, and
                // passed on unchanged.
                double x = args.get(0).asFloat();
                double y = args.get(1).asFloat();
                double z = args.get(2).asFloat();
                double w = args.get(3).asFloat();
                double h = args.get(4).asFloat();
                double d = args.get(5).asFloat();
                return WerewolfValue.ofNative(new VoxelObject(x, y, z, w, h, d));
            }
            throw new WerewolfRuntimeException("render.voxel has no method '" + method + "'");
        }
    }
}
