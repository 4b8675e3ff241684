/*
 * Exposes a files namespace to scripts that reads and edits the directory tree stored on the item
 * loaded in the executing Computer, and runs script files. inject binds a FilesNamespace to the
 * alias, and each script call enters callMethod, which dispatches by name to a handler. Handlers
 * fetch the tree fresh through getRootDir, walk it with resolveDirByPath, change it, then persist
 * it with saveRootDir. When no directory item is loaded, list, exists, read, delete and both run
 * helpers use the context's flat name-to-content map, while write, rename, move, create and
 * createDir throw through requireWritableRoot. run executes a file inside the caller's
 * interpreter; runIsolated starts a separate script that gets a snapshot of the files.
 */
package belrovio.wwfmod.library;

import belrovio.wwfmod.block.ComputerBlockEntity;
import belrovio.wwfmod.filesystem.WerewolfDirectory;
import belrovio.wwfmod.filesystem.WerewolfFile;
import belrovio.wwfmod.item.DirectoryItem;
import belrovio.wwfmod.item.WerewolfItems;
import belrovio.wwfmod.lang.interpreter.Environment;
import belrovio.wwfmod.lang.interpreter.Interpreter;
import belrovio.wwfmod.lang.interpreter.NativeObjectWrapper;
import belrovio.wwfmod.lang.interpreter.WerewolfRuntimeException;
import belrovio.wwfmod.lang.interpreter.WerewolfValue;
import belrovio.wwfmod.lang.lexer.Lexer;
import belrovio.wwfmod.lang.parser.Parser;
import belrovio.wwfmod.lang.parser.ast.ClassDeclNode;
import belrovio.wwfmod.lang.parser.ast.ImportNode;
import belrovio.wwfmod.lang.parser.ast.Node;
import belrovio.wwfmod.lang.parser.ast.ProgramNode;
import belrovio.wwfmod.library.api.WerewolfLibrary;
import belrovio.wwfmod.runtime.ScriptContext;
import belrovio.wwfmod.runtime.ScriptHandle;
import belrovio.wwfmod.runtime.ScriptManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.item.ItemStack;

/**
 * File management library — list, read, write, create, delete, rename and
 * move files and directories, plus the {@code run} and {@code runIsolated}
 * helpers.
 *
 * <p>The DirectoryItem loaded in the executing Computer
 * (via {@link ComputerBlockEntity#getLoadedItem()}) is the working filesystem;
 * changes are written back to the loaded item. Without a loaded directory,
 * reads fall back to the script context's flat filesystem map and writes fail.</p>
 *
 * <pre>
 * import files;
 *
 * files.list();
 * files.create("notes.wwf");
 * files.write("notes.wwf", "renar renar");
 * files.read("notes.wwf");
 * files.rename("notes.wwf", "todo.wwf");
 * files.delete("todo.wwf");
 * files.run("startup.wwf");
 * files.runIsolated("task.wwf");
 * </pre>
 */
public class FilesLibrary implements WerewolfLibrary {

    @Override
    public String getId() { return "files"; }

    /**
     * Defines the given alias in env as a native value wrapping a new FilesNamespace for ctx, so
     * script calls on that alias reach callMethod below.
     */
    @Override
    public void inject(String alias, Environment env, ScriptContext ctx) {
        env.define(alias, WerewolfValue.ofNative(new FilesNamespace(ctx)));
    }

    // ── Namespace wrapper ─────────────────────────────────────────────────────

    public static class FilesNamespace extends NativeObjectWrapper {

        /**
         * This is the only state the namespace keeps. Executor, loaded item, flat map,
         * interpreter, player and level are all read through it at call time, so a disk swapped
         * between two calls is seen by the second one.
         */
        private final ScriptContext ctx;

        FilesNamespace(ScriptContext ctx) { this.ctx = ctx; }

        /**
         * Returns null when there is no executor, the loaded stack is empty, or the stack holds
         * some other item. Each handler treats null as the signal to use the flat-map fallback or
         * to throw.
         */
        private WerewolfDirectory getRootDir() {
            ComputerBlockEntity exec = ctx.getExecutor();
            if (exec == null) return null;
            ItemStack loaded = exec.getLoadedItem();
            if (loaded.isEmpty()) return null;
            if (loaded.getItem() == WerewolfItems.DIRECTORY_ITEM.get()) {
                return DirectoryItem.getDirectory(loaded);
            }
            return null;
        }

        /**
         * Stores dir on a copy of the loaded stack and hands that copy to setLoadedItem. It does
         * nothing if the executor or directory item is gone by now. Handlers therefore call it
         * last, after every change has been made to the same root object they got from getRootDir.
         */
        private void saveRootDir(WerewolfDirectory dir) {
            ComputerBlockEntity exec = ctx.getExecutor();
            if (exec == null) return;
            ItemStack loaded = exec.getLoadedItem();
            if (loaded.isEmpty()) return;
            if (loaded.getItem() == WerewolfItems.DIRECTORY_ITEM.get()) {
                ItemStack copy = loaded.copy();
                DirectoryItem.setDirectory(copy, dir);
                exec.setLoadedItem(copy);
            }
        }

        /**
         * Walks one path segment at a time from root through getSubDirectory. Empty and '.'
         * segments are skipped, so '/a//b/./c' resolves like 'a/b/c'. '..' is looked up as an
         * ordinary child name. Returns root for null, blank, '/' or '.', and returns null at the
         * first segment with no matching subdirectory, e.g. 'a/x' when a has no x.
         */
        private WerewolfDirectory resolveDirByPath(WerewolfDirectory root, String path) {
            if (path == null || path.isBlank() || path.equals("/") || path.equals(".")) return root;
            String[] parts = path.split("/");
            WerewolfDirectory cur = root;
            for (String p : parts) {
                if (p.isEmpty() || p.equals(".")) continue;
                cur = cur.getSubDirectory(p);
                if (cur == null) return null;
            }
            return cur;
        }

        /**
         * Every mutating handler calls this first. Without a loaded directory it throws before any
         * path is parsed, even for calls that would otherwise just return false.
         */
        private WerewolfDirectory requireWritableRoot() {
            WerewolfDirectory root = getRootDir();
            if (root == null) {
                throw new WerewolfRuntimeException(
                    "files: writing requires a DirectoryItem loaded in the Computer");
            }
            return root;
        }

        /**
         * Names are case-sensitive and any unknown name throws. Arguments are passed through as
         * they are, and each handler reads them by position.
         */
        @Override
        public WerewolfValue callMethod(String method, List<WerewolfValue> args) {
            return switch (method) {
                case "list"      -> doList(args);
                case "exists"    -> doExists(args);
                case "read"      -> doRead(args);
                case "write"     -> doWrite(args);
                case "delete"    -> doDelete(args);
                case "rename"    -> doRename(args);
                case "move"      -> doMove(args);
                case "create"    -> doCreate(args);
                case "createDir" -> doCreateDir(args);
                case "run"         -> doRun(args);
                case "runIsolated" -> doRunIsolated(args);
                default -> throw new WerewolfRuntimeException("files has no method '" + method + "'");
            };
        }

        /**
         * The namespace exposes methods only, so every field access throws.
         */
        @Override
        public WerewolfValue getField(String field) {
            throw new WerewolfRuntimeException("files has no field '" + field + "'");
        }

        // ── list ──────────────────────────────────────────────────────────────
        // No arg → root-level entries; with arg → entries of that path
        private WerewolfValue doList(List<WerewolfValue> args) {
            WerewolfDirectory root = getRootDir();
            List<WerewolfValue> out = new ArrayList<>();
            // The flat fallback ignores the path argument and returns every key of the map, in the
            // map's iteration order.
            if (root == null) {
                // no disk loaded — fall back to ctx.getFilesystem() flat list
                Map<String, String> fs = ctx.getFilesystem();
                if (fs != null) {
                    for (String k : fs.keySet()) out.add(WerewolfValue.ofString(k));
                }
                return WerewolfValue.ofList(out);
            }
            // An unknown path gives an empty list, not an error. Files come first, then
            // subdirectories with a trailing '/', so list('docs') might return ['a.txt', 'img/'].
            String path = args.isEmpty() ? "" : args.get(0).asString();
            WerewolfDirectory dir = resolveDirByPath(root, path);
            if (dir == null) return WerewolfValue.ofList(out);
            for (WerewolfFile f : dir.getFiles()) {
                out.add(WerewolfValue.ofString(f.getName()));
            }
            for (WerewolfDirectory sub : dir.getSubDirectories()) {
                out.add(WerewolfValue.ofString(sub.getName() + "/"));
            }
            return WerewolfValue.ofList(out);
        }

        // ── exists(name) ──────────────────────────────────────────────────────
        // True for an existing file or for a directory path other than the root.
        private WerewolfValue doExists(List<WerewolfValue> args) {
            String name = args.get(0).asString();
            WerewolfDirectory root = getRootDir();
            if (root == null) {
                Map<String, String> fs = ctx.getFilesystem();
                return WerewolfValue.ofBool(fs != null && fs.containsKey(name));
            }
            // resolveFile receives the whole name, folders included.
            WerewolfFile f = root.resolveFile(name);
            if (f != null) return WerewolfValue.ofBool(true);
            // try treating name as directory path
            WerewolfDirectory d = resolveDirByPath(root, name);
            // Comparing against root makes exists(''), exists('/') and exists('.') false, because
            // resolveDirByPath maps all three to root.
            return WerewolfValue.ofBool(d != null && d != root);
        }

        // ── read(name) ────────────────────────────────────────────────────────
        // Auto-suffix fallback: on a loaded directory tries name, then name.wwf;
        // on the flat filesystem also name.ww and name.txt
        private WerewolfValue doRead(List<WerewolfValue> args) {
            String name = args.get(0).asString();
            WerewolfDirectory root = getRootDir();
            if (root != null) {
                // On a loaded directory only '.wwf' is tried as a suffix. read('notes') returns
                // the content of notes.wwf when no file named exactly 'notes' exists, and a miss
                // yields NULL rather than an error.
                WerewolfFile f = root.resolveFile(name);
                if (f != null) return WerewolfValue.ofString(f.getContent());
                // auto-suffix
                f = root.resolveFile(name + ".wwf");
                if (f != null) return WerewolfValue.ofString(f.getContent());
                return WerewolfValue.NULL;
            }
            Map<String, String> fs = ctx.getFilesystem();
            if (fs == null) return WerewolfValue.NULL;
            // The exact name wins. Otherwise the suffixes are tried in order and the first hit
            // ends the loop, so with both 'x.wwf' and 'x.txt' present, read('x') returns the
            // content of 'x.wwf'.
            String content = fs.get(name);
            if (content == null) {
                for (String ext : new String[]{".wwf", ".ww", ".txt"}) {
                    content = fs.get(name + ext);
                    if (content != null) break;
                }
            }
            return content != null ? WerewolfValue.ofString(content) : WerewolfValue.NULL;
        }

        // ── write(name, content) ──────────────────────────────────────────────
        // Overwrites existing file OR creates a new one. Path may include folders.
        private WerewolfValue doWrite(List<WerewolfValue> args) {
            String name = args.get(0).asString();
            String content = args.get(1).asString();
            WerewolfDirectory root = requireWritableRoot();
            // Splits at the last slash: 'docs/a.txt' gives parent 'docs' and file 'a.txt', while
            // 'a.txt' gives parent '', which resolves to root. Missing folders are not created
            // here.
            int slash = name.lastIndexOf('/');
            String parentPath = slash >= 0 ? name.substring(0, slash) : "";
            String fileName = slash >= 0 ? name.substring(slash + 1) : name;
            WerewolfDirectory parent = resolveDirByPath(root, parentPath);
            if (parent == null) {
                throw new WerewolfRuntimeException(
                    "files.write: parent directory does not exist: '" + parentPath + "'");
            }
            // Only the parent's file list is consulted when choosing between overwrite and add.
            WerewolfFile existing = parent.getFile(fileName);
            if (existing != null) {
                existing.setContent(content);
            } else {
                parent.addFile(new WerewolfFile(fileName, content));
            }
            saveRootDir(root);
            // also mirror to ctx.getFilesystem() if present
            Map<String, String> fs = ctx.getFilesystem();
            // The mirror is keyed by the full path as given, e.g. 'docs/a.txt', not by the bare
            // file name.
            if (fs != null) fs.put(name, content);
            return WerewolfValue.NULL;
        }

        // ── delete(name) ──────────────────────────────────────────────────────
        private WerewolfValue doDelete(List<WerewolfValue> args) {
            String name = args.get(0).asString();
            WerewolfDirectory root = getRootDir();
            if (root == null) {
                Map<String, String> fs = ctx.getFilesystem();
                return WerewolfValue.ofBool(fs != null && fs.remove(name) != null);
            }
            // A file wins over a subdirectory with the same name. The tree is saved and the
            // flat-map entry dropped only when something was removed, so deleting a missing name
            // returns false without writing anything back.
            int slash = name.lastIndexOf('/');
            String parentPath = slash >= 0 ? name.substring(0, slash) : "";
            String last = slash >= 0 ? name.substring(slash + 1) : name;
            WerewolfDirectory parent = resolveDirByPath(root, parentPath);
            if (parent == null) return WerewolfValue.ofBool(false);
            boolean removed = false;
            if (parent.hasFile(last)) {
                parent.removeFile(last); removed = true;
            } else if (parent.hasSubDirectory(last)) {
                parent.removeSubDirectory(last); removed = true;
            }
            if (removed) {
                saveRootDir(root);
                Map<String, String> fs = ctx.getFilesystem();
                if (fs != null) fs.remove(name);
            }
            return WerewolfValue.ofBool(removed);
        }

        // ── rename(old, new) ──────────────────────────────────────────────────
        // Same parent only; `new` must be a bare name — use move() to relocate.
        // Returns false if the target name is already taken.
        private WerewolfValue doRename(List<WerewolfValue> args) {
            String oldName = args.get(0).asString();
            String newName = args.get(1).asString();
            WerewolfDirectory root = requireWritableRoot();
            int slash = oldName.lastIndexOf('/');
            String parentPath = slash >= 0 ? oldName.substring(0, slash) : "";
            String oldLast = slash >= 0 ? oldName.substring(slash + 1) : oldName;
            // A missing parent returns false before the bare-name check runs, so the slash error
            // is raised only when the old path resolves.
            WerewolfDirectory parent = resolveDirByPath(root, parentPath);
            if (parent == null) return WerewolfValue.ofBool(false);
            if (newName.contains("/")) {
                throw new WerewolfRuntimeException(
                    "files.rename: 'new' must be a bare name (use files.move to relocate)");
            }
            // The entry is removed under its old name before setName and added back afterwards, so
            // the parent finds it under the new name. Renaming to the current name returns false,
            // because hasFile(newName) already matches.
            if (parent.hasFile(oldLast)) {
                WerewolfFile f = parent.getFile(oldLast);
                // The new name must be free of both files and subdirectories in this parent.
                if (parent.hasFile(newName) || parent.hasSubDirectory(newName)) {
                    return WerewolfValue.ofBool(false);
                }
                parent.removeFile(oldLast);
                f.setName(newName);
                parent.addFile(f);
                saveRootDir(root);
                return WerewolfValue.ofBool(true);
            } else if (parent.hasSubDirectory(oldLast)) {
                WerewolfDirectory d = parent.getSubDirectory(oldLast);
                if (parent.hasFile(newName) || parent.hasSubDirectory(newName)) {
                    return WerewolfValue.ofBool(false);
                }
                // The directory is renamed with the same remove, rename and re-add order as files.
                // The same object is re-added, so its contents come along unchanged.
                parent.removeSubDirectory(oldLast);
                d.setName(newName);
                parent.addSubDirectory(d);
                saveRootDir(root);
                return WerewolfValue.ofBool(true);
            }
            return WerewolfValue.ofBool(false);
        }

        // ── move(from, dest_folder) ───────────────────────────────────────────
        // Moves a file or directory into another directory by path. The
        // folder must already exist; use createDir first if needed.
        private WerewolfValue doMove(List<WerewolfValue> args) {
            String name = args.get(0).asString();
            String destFolder = args.get(1).asString();
            WerewolfDirectory root = requireWritableRoot();
            // destFolder is a folder path resolved from root, not a new name. move('a.txt',
            // 'docs') therefore puts the file at docs/a.txt and keeps its name.
            int slash = name.lastIndexOf('/');
            String parentPath = slash >= 0 ? name.substring(0, slash) : "";
            String last = slash >= 0 ? name.substring(slash + 1) : name;
            WerewolfDirectory parent = resolveDirByPath(root, parentPath);
            WerewolfDirectory dest = resolveDirByPath(root, destFolder);
            if (parent == null || dest == null) return WerewolfValue.ofBool(false);
            // A move within the same folder reports success without changing or saving anything.
            if (parent == dest) return WerewolfValue.ofBool(true);
            if (parent.hasFile(last)) {
                // Collisions are checked only against entries of the same kind in dest: an
                // existing file blocks a file, an existing directory blocks a directory.
                if (dest.hasFile(last)) return WerewolfValue.ofBool(false);
                WerewolfFile f = parent.getFile(last);
                parent.removeFile(last);
                dest.addFile(f);
                saveRootDir(root);
                return WerewolfValue.ofBool(true);
            } else if (parent.hasSubDirectory(last)) {
                if (dest.hasSubDirectory(last)) return WerewolfValue.ofBool(false);
                // Example: move('a', 'a/b') resolves dest to b inside a. isWithin(a, b) is true,
                // so the call returns false and the tree is untouched.
                WerewolfDirectory d = parent.getSubDirectory(last);
                // A directory cannot go into itself or its own subtree: it would be cut off from root.
                if (isWithin(d, dest)) return WerewolfValue.ofBool(false);
                parent.removeSubDirectory(last);
                dest.addSubDirectory(d);
                saveRootDir(root);
                return WerewolfValue.ofBool(true);
            }
            return WerewolfValue.ofBool(false);
        }

        /** True when target is dir itself or a directory anywhere below it. */
        private boolean isWithin(WerewolfDirectory dir, WerewolfDirectory target) {
            // Depth-first search that compares directories by identity, not by name. It may visit
            // dir's whole subtree. For a containing b containing c, isWithin(a, c) is true through
            // a, b, c, while isWithin(b, a) is false.
            return dir == target || dir.getSubDirectories().stream().anyMatch(s -> isWithin(s, target));
        }

        // ── create(name) ──────────────────────────────────────────────────────
        // Creates an empty file. Errors if the file already exists.
        private WerewolfValue doCreate(List<WerewolfValue> args) {
            String name = args.get(0).asString();
            WerewolfDirectory root = requireWritableRoot();
            int slash = name.lastIndexOf('/');
            String parentPath = slash >= 0 ? name.substring(0, slash) : "";
            String fileName = slash >= 0 ? name.substring(slash + 1) : name;
            WerewolfDirectory parent = resolveDirByPath(root, parentPath);
            if (parent == null) {
                throw new WerewolfRuntimeException(
                    "files.create: parent directory does not exist: '" + parentPath + "'");
            }
            // Only an existing file blocks creation, and the new file starts with empty content.
            if (parent.hasFile(fileName)) {
                throw new WerewolfRuntimeException(
                    "files.create: file already exists: '" + name + "'");
            }
            parent.addFile(new WerewolfFile(fileName, ""));
            saveRootDir(root);
            return WerewolfValue.NULL;
        }

        // ── createDir(name) ───────────────────────────────────────────────────
        // Creates a sub-directory. Errors if it already exists.
        private WerewolfValue doCreateDir(List<WerewolfValue> args) {
            String name = args.get(0).asString();
            WerewolfDirectory root = requireWritableRoot();
            int slash = name.lastIndexOf('/');
            String parentPath = slash >= 0 ? name.substring(0, slash) : "";
            String dirName = slash >= 0 ? name.substring(slash + 1) : name;
            WerewolfDirectory parent = resolveDirByPath(root, parentPath);
            if (parent == null) {
                throw new WerewolfRuntimeException(
                    "files.createDir: parent directory does not exist: '" + parentPath + "'");
            }
            // Only an existing subdirectory blocks creation. One level is made per call, so
            // createDir('a/b') needs 'a' to exist first, or the parent check above throws.
            if (parent.hasSubDirectory(dirName)) {
                throw new WerewolfRuntimeException(
                    "files.createDir: directory already exists: '" + name + "'");
            }
            parent.addSubDirectory(new WerewolfDirectory(dirName));
            saveRootDir(root);
            return WerewolfValue.NULL;
        }

        // ── run(name) ─────────────────────────────────────────────────────────
        // Reads the script and runs it on the CALLER's interpreter — its
        // variables, functions, classes, etc. stay accessible after return.
        private WerewolfValue doRun(List<WerewolfValue> args) {
            String name = args.get(0).asString();
            // The file is found with the same lookups as read, but a miss throws instead of
            // returning NULL.
            String src = readFileOrThrow(name);
            Interpreter interp = ctx.getCurrentInterpreter();
            if (interp == null) {
                throw new WerewolfRuntimeException(
                    "files.run: no current interpreter (cannot share environment)");
            }
            try {
                Lexer lex = new Lexer(src);
                Parser parser =
                    new Parser(lex.tokenize());
                ProgramNode ast = parser.parse();
                // imports first, then class declarations, then top-level statements
                for (ImportNode imp : ast.imports()) {
                    imp.accept(interp);
                }
                for (ClassDeclNode cls : ast.classes()) {
                    cls.accept(interp);
                }
                for (Node stmt : ast.topLevelStatements()) {
                    stmt.accept(interp);
                }
            } catch (WerewolfRuntimeException e) {
                throw e;  // bubble up — same context
            } catch (Exception e) {
                throw new WerewolfRuntimeException(
                    "files.run('" + name + "'): " + e.getMessage());
            }
            return WerewolfValue.NULL;
        }

        // ── runIsolated(name) ─────────────────────────────────────────────────
        // Spawns a fresh script via ScriptManager with the caller's player, level
        // and output; independent environment so the parent doesn't see the child's vars.
        private WerewolfValue doRunIsolated(List<WerewolfValue> args) {
            String name = args.get(0).asString();
            String src = readFileOrThrow(name);
            ScriptManager mgr = ScriptManager.getInstance();
            if (mgr == null) {
                throw new WerewolfRuntimeException("files.runIsolated: ScriptManager unavailable");
            }
            ComputerBlockEntity exec = ctx.getExecutor();
            // The spawned script gets a new map holding a snapshot of names and contents. Entries
            // it adds or removes in that map do not reach this script's map.
            Map<String, String> fs = new HashMap<>();
            // Pass a flat content map from the loaded directory (if any) to the spawned script
            WerewolfDirectory root = getRootDir();
            if (root != null) {
                // With a loaded directory the snapshot comes from getAllFilesFlat, and the
                // context's own map is not used.
                fs.putAll(root.getAllFilesFlat());
            } else if (ctx.getFilesystem() != null) {
                fs.putAll(ctx.getFilesystem());
            }
            ScriptHandle handle;
            // With an executor the new script runs on that same Computer. In both branches its
            // output goes through this script's print.
            if (exec != null) {
                handle = mgr.runScriptOnComputer(src, name, ctx.getPlayer(), ctx.getLevel(),
                        fs, exec, ctx::print);
            } else {
                handle = mgr.runScript(src, name, ctx.getPlayer(), ctx.getLevel(),
                        fs, ctx::print);
            }
            // Returns the new script's handle id as a string, or NULL when the manager returned no
            // handle.
            return handle != null ? WerewolfValue.ofString(handle.getId().toString()) : WerewolfValue.NULL;
        }

        /**
         * Uses the same lookup order as doRead: exact name then '.wwf' on a loaded directory, and
         * exact name then '.wwf', '.ww', '.txt' on the flat map. It throws on a miss and also when
         * there is no flat map at all.
         */
        private String readFileOrThrow(String name) {
            WerewolfDirectory root = getRootDir();
            if (root != null) {
                WerewolfFile f = root.resolveFile(name);
                if (f == null) f = root.resolveFile(name + ".wwf");
                if (f == null) {
                    throw new WerewolfRuntimeException("files: file not found: '" + name + "'");
                }
                return f.getContent();
            }
            Map<String, String> fs = ctx.getFilesystem();
            if (fs == null) throw new WerewolfRuntimeException("files: no filesystem available");
            String content = fs.get(name);
            if (content == null) {
                for (String ext : new String[]{".wwf", ".ww", ".txt"}) {
                    content = fs.get(name + ext);
                    if (content != null) break;
                }
            }
            if (content == null) {
                throw new WerewolfRuntimeException("files: file not found: '" + name + "'");
            }
            return content;
        }
    }
}
