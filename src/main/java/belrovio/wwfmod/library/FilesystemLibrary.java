/*
 * Lets scripts read and change the name-to-source map that the ScriptContext supplies as its
 * filesystem, and load a stored file as a module. The namespace looks the map up again on every
 * call. When the context has no map, read, exists and delete report absence, list and size report
 * nothing, and write and append raise errors. Lookups by name try the exact key first, then the
 * suffixes .wwf, .ww and .txt in that order; write, append and delete use the exact key only.
 * getFile returns a handle that resolves its name afresh on each use, and getCode builds a module
 * from the resolved source with the context's current interpreter.
 */
package belrovio.wwfmod.library;

import belrovio.wwfmod.lang.interpreter.Environment;
import belrovio.wwfmod.lang.interpreter.Interpreter;
import belrovio.wwfmod.lang.interpreter.NativeObjectWrapper;
import belrovio.wwfmod.lang.interpreter.WerewolfModuleObject;
import belrovio.wwfmod.lang.interpreter.WerewolfRuntimeException;
import belrovio.wwfmod.lang.interpreter.WerewolfValue;
import belrovio.wwfmod.library.api.WerewolfLibrary;
import belrovio.wwfmod.runtime.ScriptContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * FilesystemLibrary — gives scripts access to the Directory filesystem
 * and the ability to request Module objects from it.
 *
 * Provides:
 *   filesystem.read(name)    → string | null
 *   filesystem.exists(name)  → bool
 *   filesystem.list()        → [string...]
 *   filesystem.getFile(name) → WerewolfFileObject
 *   filesystem.currentFile() → string | null
 */
public class FilesystemLibrary implements WerewolfLibrary {

    @Override public String getId() { return "filesystem"; }

    @Override
    public void inject(String alias, Environment env, ScriptContext ctx) {
        // Unlike the chest and entity libraries, this namespace is bound under the alias the
        // caller passes.
        env.define(alias, WerewolfValue.ofNative(new FilesystemNamespace(ctx)));
    }

    // ── Namespace object ──────────────────────────────────────────

    public static class FilesystemNamespace extends NativeObjectWrapper {
        private final ScriptContext ctx;
        FilesystemNamespace(ScriptContext c) { this.ctx = c; }

        /**
         * The map is fetched on every use rather than cached, so the namespace follows whatever
         * map the context holds at call time.
         */
        private Map<String, String> fs() { return ctx.getFilesystem(); }

        @Override
        public WerewolfValue callMethod(String method, List<WerewolfValue> args) {
            switch (method) {

                case "read": {
                    String name = args.get(0).asString();
                    String content = fs() != null ? fs().get(name) : null;
                    if (content == null) {
                        // Suffix fallback: with keys "main.ww" and "main.txt" but no "main",
                        // read("main") returns the "main.ww" content, because .wwf is tried first,
                        // then .ww.
                        for (String ext : new String[]{".wwf", ".ww", ".txt"}) {
                            content = fs() != null ? fs().get(name + ext) : null;
                            if (content != null) break;
                        }
                    }
                    return content != null ? WerewolfValue.ofString(content) : WerewolfValue.NULL;
                }

                case "exists": {
                    String name = args.get(0).asString();
                    boolean ok = fs() != null && fs().containsKey(name);
                    if (!ok && fs() != null) {
                        for (String ext : new String[]{".wwf", ".ww", ".txt"}) {
                            if (fs().containsKey(name + ext)) { ok = true; break; }
                        }
                    }
                    return WerewolfValue.ofBool(ok);
                }

                case "list": {
                    List<WerewolfValue> out = new ArrayList<>();
                    if (fs() != null) {
                        // Names come out in the map's own iteration order, and every key is listed
                        // with its suffix.
                        for (String key : fs().keySet()) {
                            out.add(WerewolfValue.ofString(key));
                        }
                    }
                    return WerewolfValue.ofList(out);
                }

                case "write": {
                    if (fs() == null) throw new WerewolfRuntimeException("filesystem.write: no filesystem available (script not run from a Directory)");
                    String name = args.get(0).asString();
                    String content = args.get(1).asString();
                    // Stores under the exact name with no suffix search, so write("main") creates
                    // a key "main", which later reads find before "main.wwf".
                    fs().put(name, content);
                    return WerewolfValue.NULL;
                }

                case "append": {
                    if (fs() == null) throw new WerewolfRuntimeException("filesystem.append: no filesystem available");
                    String name = args.get(0).asString();
                    String addition = args.get(1).asString();
                    // A missing file counts as empty. Appending "c" to a missing name stores "c";
                    // appending it to an existing "ab" stores "abc".
                    String existing = fs().getOrDefault(name, "");
                    fs().put(name, existing + addition);
                    return WerewolfValue.NULL;
                }

                case "delete": {
                    if (fs() == null) return WerewolfValue.ofBool(false);
                    String name = args.get(0).asString();
                    // Only the exact key is removed, so delete("main") leaves "main.wwf" in place,
                    // and it returns false if "main" itself is absent.
                    return WerewolfValue.ofBool(fs().remove(name) != null);
                }

                case "size": {
                    return WerewolfValue.ofInt(fs() != null ? fs().size() : 0L);
                }

                case "currentFile": {
                    String f = ctx.getCurrentFileName();
                    return f != null ? WerewolfValue.ofString(f) : WerewolfValue.NULL;
                }

                case "getFile": {
                    String name = args.get(0).asString();
                    // The handle is created without checking that the file exists; a missing name
                    // only shows up when the handle's methods run.
                    return WerewolfValue.ofNative(new WerewolfFileObject(name, ctx));
                }

                default:
                    throw new WerewolfRuntimeException("filesystem has no method '" + method + "'");
            }
        }

        @Override
        public WerewolfValue getField(String field) {
            throw new WerewolfRuntimeException("filesystem has no field '" + field + "'");
        }
    }

    // ── File object ───────────────────────────────────────────────

    public static class WerewolfFileObject extends NativeObjectWrapper {
        private final String  requestedName;
        private final ScriptContext ctx;

        public WerewolfFileObject(String name, ScriptContext ctx) {
            this.requestedName = name; this.ctx = ctx;
        }

        /**
         * Uses the same precedence as read: the exact name, then .wwf, .ww and .txt. Returns null
         * when there is no map or no match.
         */
        private String resolveKey() {
            Map<String,String> fs = ctx.getFilesystem();
            if (fs == null) return null;
            if (fs.containsKey(requestedName)) return requestedName;
            for (String ext : new String[]{".wwf", ".ww", ".txt"}) {
                String k = requestedName + ext;
                if (fs.containsKey(k)) return k;
            }
            return null;
        }

        @Override
        public WerewolfValue callMethod(String method, List<WerewolfValue> args) {
            switch (method) {
                // Reports the key actually found, for example "main.wwf" for getFile("main"), or
                // the requested name unchanged when nothing matches.
                case "getName":    { String k = resolveKey(); return WerewolfValue.ofString(k != null ? k : requestedName); }
                case "exists":     return WerewolfValue.ofBool(resolveKey() != null);

                case "getContent": {
                    String key = resolveKey();
                    return key == null ? WerewolfValue.NULL
                            : WerewolfValue.ofString(ctx.getFilesystem().get(key));
                }

                case "getCode": {
                    // Returns a Module wrapping this file's source
                    String key = resolveKey();
                    if (key == null) throw new WerewolfRuntimeException("File '" + requestedName + "' does not exist.");
                    String source = ctx.getFilesystem().get(key);
                    // Retrieve the current interpreter from the script runtime context
                    Interpreter interp = ctx.getCurrentInterpreter();
                    if (interp == null) throw new WerewolfRuntimeException(
                            "Cannot load module: no active interpreter. Make sure getCode() is called from a running script.");
                    return WerewolfValue.ofNative(WerewolfModuleObject.create(key, source, interp));
                }

                default:
                    throw new WerewolfRuntimeException("File has no method '" + method + "'");
            }
        }

        @Override
        public WerewolfValue getField(String field) {
            switch (field) {
                case "name":   { String k = resolveKey(); return WerewolfValue.ofString(k != null ? k : requestedName); }
                case "exists": return WerewolfValue.ofBool(resolveKey() != null);
                default:       throw new WerewolfRuntimeException("File has no field '" + field + "'");
            }
        }
    }
}
