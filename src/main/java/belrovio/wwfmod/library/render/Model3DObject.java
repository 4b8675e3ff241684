/*
 * Builds a block or item model in memory from script calls and writes it out as pretty-printed
 * JSON. Scripts set the parent and named textures, then add cuboid VoxelObject elements. The
 * handles returned to scripts are the same objects kept in the element list, so later edits
 * through them show up in the export. export hands the current state to exportToJson, which
 * assembles the map in parent, textures, elements order, confines the target path to the server's
 * export folder and writes the file.
 */
package belrovio.wwfmod.library.render;

import static belrovio.wwfmod.lang.interpreter.WerewolfValue.NULL;
import static belrovio.wwfmod.lang.interpreter.WerewolfValue.ofNative;
import static belrovio.wwfmod.lang.interpreter.WerewolfValue.ofString;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import belrovio.wwfmod.lang.interpreter.NativeObjectWrapper;
import belrovio.wwfmod.lang.interpreter.WerewolfRuntimeException;
import belrovio.wwfmod.lang.interpreter.WerewolfValue;
import belrovio.wwfmod.runtime.ScriptContext;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Wraps a JSON block/item model definition for the {@code render.model3d} library.
 *
 * <p>Generates a Minecraft model JSON and exports it on demand.
 * Model changes require {@code /reload} to take effect in-game.</p>
 */
public class Model3DObject extends NativeObjectWrapper {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final String name;
    private final ScriptContext ctx;
    /**
     * Parent used until setParent replaces it.
     */
    private String parent = "minecraft:block/block";
    /**
     * Maps a texture variable to a path; voxels refer to these keys as #key, so a cube added
     * without a texture needs a key named all here.
     */
    private final Map<String, String> textures = new LinkedHashMap<>();
    private final List<VoxelObject> elements = new ArrayList<>();

    public Model3DObject(String name, ScriptContext ctx) {
        this.name = name;
        this.ctx = ctx;
    }

    @Override
    public WerewolfValue callMethod(String method, List<WerewolfValue> args) {
        return switch (method) {
            case "setParent" -> { parent = args.get(0).asString(); yield NULL; }
            case "setTexture" -> {
                String key = args.get(0).asString();
                String path = args.get(1).asString();
                textures.put(key, path);
                yield NULL;
            }
            case "addCube" -> {
                // The arguments are the corner x, y, z followed by the sizes w, h, d; the optional
                // seventh picks the texture key and defaults to all.
                double x = args.get(0).asFloat(), y = args.get(1).asFloat(), z = args.get(2).asFloat();
                double w = args.get(3).asFloat(), h = args.get(4).asFloat(), d = args.get(5).asFloat();
                String tex = args.size() > 6 ? args.get(6).asString() : "all";
                VoxelObject vox = new VoxelObject(x, y, z, w, h, d);
                vox.texture = tex;
                elements.add(vox);
                yield ofNative(vox);
            }
            case "addCubeRotated" -> {
                double x = args.get(0).asFloat(), y = args.get(1).asFloat(), z = args.get(2).asFloat();
                double w = args.get(3).asFloat(), h = args.get(4).asFloat(), d = args.get(5).asFloat();
                String tex = args.size() > 6 ? args.get(6).asString() : "all";
                // Missing rotations default to 0; when several are non-zero,
                // VoxelObject.toJsonElement exports only one axis.
                double rx = args.size() > 7 ? args.get(7).asFloat() : 0;
                double ry = args.size() > 8 ? args.get(8).asFloat() : 0;
                double rz = args.size() > 9 ? args.get(9).asFloat() : 0;
                VoxelObject vox = new VoxelObject(x, y, z, w, h, d);
                vox.texture = tex;
                vox.rotX = rx;
                vox.rotY = ry;
                vox.rotZ = rz;
                elements.add(vox);
                yield ofNative(vox);
            }
            case "remove" -> {
                // Non-voxel arguments and voxels that are not in this model are ignored.
                if (args.get(0).isNative() && args.get(0).asNative() instanceof VoxelObject vox) {
                    elements.remove(vox);
                }
                yield NULL;
            }
            case "clear" -> { elements.clear(); yield NULL; }
            case "getName" -> ofString(name);
            case "preview" -> {
                ctx.print("[render] Model '" + name + "': " + elements.size() + " elements, textures: " + textures.keySet());
                yield NULL;
            }
            case "export" -> {
                String path = args.get(0).asString();
                exportToJson(path);
                yield NULL;
            }
            default -> throw new WerewolfRuntimeException("render.model3d has no method '" + method + "'");
        };
    }

    private void exportToJson(String path) {
        Map<String, Object> model = new LinkedHashMap<>();
        model.put("parent", parent);
        // Empty textures or elements are left out of the JSON entirely rather than written as
        // empty entries.
        if (!textures.isEmpty()) model.put("textures", textures);
        if (!elements.isEmpty()) {
            List<Map<String, Object>> els = new ArrayList<>();
            elements.forEach(v -> els.add(v.toJsonElement()));
            model.put("elements", els);
        }

        Path exportDir = ctx.getLevel().getServer().getServerDirectory()
                .resolve("wwfmod_exports").normalize();
        // normalize folds away dot-dot steps before the check: models/a.json lands at
        // wwfmod_exports/models/a.json, while ../a.json resolves beside the folder and fails. An
        // absolute path replaces the folder on resolve and also fails unless it lies inside the
        // folder.
        Path target = exportDir.resolve(path).normalize();
        // Keep exports inside the export directory
        if (!target.startsWith(exportDir)) {
            throw new WerewolfRuntimeException("render.model3d.export() failed: path outside export directory");
        }
        File exportFile = target.toFile();
        // The mkdirs result is not checked; if the folders cannot be made, opening the writer
        // fails and is reported through the IOException branch.
        exportFile.getParentFile().mkdirs();

        try (FileWriter fw = new FileWriter(exportFile)) {
            GSON.toJson(model, fw);
            ctx.print("[render] Exported model '" + name + "' to: " + exportFile.getAbsolutePath());
            ctx.print("[render] Note: run /reload to apply model changes.");
        } catch (IOException e) {
            // I/O failures are rethrown as script errors that carry the exception message.
            throw new WerewolfRuntimeException("render.model3d.export() failed: " + e.getMessage());
        }
    }
}
