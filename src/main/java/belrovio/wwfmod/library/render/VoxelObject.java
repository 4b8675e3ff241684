/*
 * Describes one cuboid of a model and converts it to the map that Model3DObject serialises as an
 * element. Scripts adjust UV, shading, rotation, position and texture through callMethod.
 * Model3DObject sets the texture and rotations directly through the package-private fields.
 */
package belrovio.wwfmod.library.render;

import static belrovio.wwfmod.lang.interpreter.WerewolfValue.NULL;

import belrovio.wwfmod.lang.interpreter.NativeObjectWrapper;
import belrovio.wwfmod.lang.interpreter.WerewolfRuntimeException;
import belrovio.wwfmod.lang.interpreter.WerewolfValue;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A single cuboid element used in a {@link Model3DObject}.
 *
 * <p>Coordinates are in Minecraft model space.</p>
 */
public class VoxelObject extends NativeObjectWrapper {

    /**
     * Corner position plus sizes: toJsonElement writes from as the corner and to as corner plus
     * size, so x = 4 with w = 8 spans 4 to 12.
     */
    double x, y, z, w, h, d;
    double rotX = 0, rotY = 0, rotZ = 0;
    /**
     * One UV rectangle, by default 0, 0 to 16, 16, shared by all six faces.
     */
    double u1 = 0, v1 = 0, u2 = 16, v2 = 16;
    boolean shade = true;
    String texture = "all";

    public VoxelObject(double x, double y, double z, double w, double h, double d) {
        this.x = x; this.y = y; this.z = z;
        this.w = w; this.h = h; this.d = d;
    }

    @Override
    public WerewolfValue callMethod(String method, List<WerewolfValue> args) {
        return switch (method) {
            case "setUV"    -> { u1 = args.get(0).asFloat(); v1 = args.get(1).asFloat(); u2 = args.get(2).asFloat(); v2 = args.get(3).asFloat(); yield NULL; }
            case "setShade" -> { shade = args.get(0).asBool(); yield NULL; }
            case "setTint"  -> { yield NULL; } // accepted but ignored
            case "rotate"   -> { rotX = args.get(0).asFloat(); rotY = args.get(1).asFloat(); rotZ = args.get(2).asFloat(); yield NULL; }
            // offset shifts the corner by the given amounts, while rotate replaces the angles
            // outright.
            case "offset"   -> { x += args.get(0).asFloat(); y += args.get(1).asFloat(); z += args.get(2).asFloat(); yield NULL; }
            case "setTexture" -> { texture = args.get(0).asString(); yield NULL; }
            default -> throw new WerewolfRuntimeException("render.voxel has no method '" + method + "'");
        };
    }

    public Map<String, Object> toJsonElement() {
        Map<String, Object> el = new LinkedHashMap<>();
        el.put("from", List.of(x, y, z));
        el.put("to",   List.of(x + w, y + h, z + d));
        // Shade is always written: the model format reads a missing key as true.
        el.put("shade", shade);
        Map<String, Object> faces = new LinkedHashMap<>();
        for (String dir : new String[]{"north","south","east","west","up","down"}) {
            Map<String, Object> face = new LinkedHashMap<>();
            face.put("uv", List.of(u1, v1, u2, v2));
            face.put("texture", "#" + texture);
            faces.put(dir, face);
        }
        el.put("faces", faces);
        if (rotX != 0 || rotY != 0 || rotZ != 0) {
            // Only one axis is written, chosen x first, then z, then y: with rotY = 45 and rotZ =
            // 22.5, the element turns 22.5 about z and the y angle is dropped.
            String axis = rotX != 0 ? "x" : (rotZ != 0 ? "z" : "y");
            double angle = rotX != 0 ? rotX : (rotZ != 0 ? rotZ : rotY);
            Map<String, Object> rot = new LinkedHashMap<>();
            // The pivot is fixed at 8, 8, 8 whatever the cube's position.
            rot.put("origin", List.of(8.0, 8.0, 8.0));
            rot.put("axis", axis);
            rot.put("angle", angle);
            el.put("rotation", rot);
        }
        return el;
    }
}
