package belrovio.wwfmod.filesystem;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Represents a directory stored on a Directory Item.
 * Contains files and nested sub-directories.
 */
public class WerewolfDirectory {

    /**
     * Names are unique within each map: adding a file or sub-directory whose name is already
     * present replaces the old entry, which keeps its original position.
     */
    private String name;
    /** Files keyed by filename. */
    private final Map<String, WerewolfFile> files = new LinkedHashMap<>();
    /** Sub-directories keyed by directory name. */
    private final Map<String, WerewolfDirectory> subdirs = new LinkedHashMap<>();

    public WerewolfDirectory(String name) {
        this.name = name;
    }

    // ── Name ─────────────────────────────────────────────────────────────────

    public String getName()        { return name; }
    /**
     * The map key a parent holds this directory under does not change on rename; lookups by the
     * new name miss until it is re-added.
     */
    public void   setName(String n){ name = n; }

    // ── Files ────────────────────────────────────────────────────────────────

    public void addFile(WerewolfFile f)     { files.put(f.getName(), f); }
    public void removeFile(String name)     { files.remove(name); }
    public WerewolfFile getFile(String n)   { return files.get(n); }
    public boolean hasFile(String n)        { return files.containsKey(n); }
    /**
     * Read-only view of the live map: it shows later adds and removes, and changing this directory
     * while iterating the view throws ConcurrentModificationException.
     */
    public Collection<WerewolfFile> getFiles() { return Collections.unmodifiableCollection(files.values()); }
    public int getFileCount()               { return files.size(); }

    // ── Sub-directories ───────────────────────────────────────────────────────

    public void addSubDirectory(WerewolfDirectory dir)      { subdirs.put(dir.getName(), dir); }
    public void removeSubDirectory(String name)             { subdirs.remove(name); }
    public WerewolfDirectory getSubDirectory(String n)      { return subdirs.get(n); }
    public boolean hasSubDirectory(String n)                { return subdirs.containsKey(n); }
    public Collection<WerewolfDirectory> getSubDirectories(){ return Collections.unmodifiableCollection(subdirs.values()); }

    // ── Path helpers ──────────────────────────────────────────────────────────

    /**
     * Resolve a relative path like "sub/file.wwf" from this directory.
     * Returns null if not found.
     */
    public WerewolfFile resolveFile(String path) {
        // Only the first slash splits, so "a/b/c.wwf" finds "a" here and resolves "b/c.wwf" inside
        // it; every segment must be an exact direct child. A trailing slash yields null.
        if (path == null || path.isBlank()) return null;
        int slash = path.indexOf('/');
        if (slash < 0) {
            // direct child file
            return getFile(path);
        }
        String dirName  = path.substring(0, slash);
        String rest     = path.substring(slash + 1);
        WerewolfDirectory sub = getSubDirectory(dirName);
        return sub != null ? sub.resolveFile(rest) : null;
    }

    /**
     * Returns a flattened map of path → content for every file in this directory
     * and all sub-directories. Paths are relative to this directory root.
     * e.g. "file.wwf", "sub/file.wwf", "sub/deep/file.wwf"
     */
    public Map<String, String> getAllFilesFlat() {
        // This directory's own files come first, then each sub-directory's entries in insertion
        // order. For example, "a.wwf" plus sub "s" holding "b.wwf" gives "a.wwf", "s/b.wwf".
        Map<String, String> result = new LinkedHashMap<>();
        for (WerewolfFile f : files.values()) {
            result.put(f.getName(), f.getContent());
        }
        for (WerewolfDirectory sub : subdirs.values()) {
            sub.getAllFilesFlat().forEach((k, v) -> result.put(sub.getName() + "/" + k, v));
        }
        return result;
    }

    /**
     * Recursively find a sub-directory by name anywhere in the tree.
     * Direct children are checked first, then each sub-directory in turn.
     */
    public WerewolfDirectory findSubDirectoryRecursive(String name) {
        if (name == null || name.isBlank()) return null;
        // Support slash paths like "parent/target"
        if (name.indexOf('/') >= 0) {
            // Walk into sub-directory tree one segment at a time
            int slash = name.indexOf('/');
            // The first segment must be a direct child, but the remainder is searched again from
            // there: "p/t" also finds a "t" nested at p/x/t.
            WerewolfDirectory sub = subdirs.get(name.substring(0, slash));
            return sub != null ? sub.findSubDirectoryRecursive(name.substring(slash + 1)) : null;
        }
        // Direct child
        WerewolfDirectory direct = subdirs.get(name);
        if (direct != null) return direct;
        // Recurse
        for (WerewolfDirectory sub : subdirs.values()) {
            // Depth-first in insertion order, so when a name repeats at several depths the first
            // branch's match wins, not the shallowest.
            WerewolfDirectory found = sub.findSubDirectoryRecursive(name);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Recursively find a file by bare name anywhere in this directory tree.
     * If name already contains a slash it is treated as a relative path from this directory.
     */
    public WerewolfFile findFileRecursive(String name) {
        if (name == null || name.isBlank()) return null;
        // Slash paths are not searched; each segment must be an exact direct child from here.
        if (name.indexOf('/') >= 0) return resolveFile(name);
        WerewolfFile direct = getFile(name);
        if (direct != null) return direct;
        for (WerewolfDirectory sub : subdirs.values()) {
            WerewolfFile found = sub.findFileRecursive(name);
            if (found != null) return found;
        }
        return null;
    }
}
