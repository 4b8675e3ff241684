/*
 * Gives scripts a key-value store backed by an NBT CompoundTag. callMethod dispatches on the
 * method name and fetches the compound through tagGetter on every access, and each write runs
 * markDirty. scope builds a child DbObject over a sub-compound. The child's supplier and dirty
 * hook write that sub-compound back into this object's tag, so nested scopes chain to the root's
 * markDirty.
 */
package belrovio.wwfmod.library.db;

import belrovio.wwfmod.lang.interpreter.NativeObjectWrapper;
import belrovio.wwfmod.lang.interpreter.WerewolfRuntimeException;
import belrovio.wwfmod.lang.interpreter.WerewolfValue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

/**
 * Script-accessible database object (SessionDB / WorldDB / EntityDB).
 * Wraps a CompoundTag supplier so all backends share the same implementation.
 */
public class DbObject extends NativeObjectWrapper {

    /**
     * Called on each access through tag(), with no caching, so the result can differ between
     * calls.
     */
    private final Supplier<CompoundTag> tagGetter;
    /**
     * Run after every write, remove and flush; for a scope it first copies the child compound back
     * into its parent.
     */
    private final Runnable              markDirty;

    public DbObject(Supplier<CompoundTag> tagGetter, Runnable markDirty) {
        this.tagGetter = tagGetter;
        this.markDirty = markDirty;
    }

    private CompoundTag tag() { return tagGetter.get(); }

    @Override
    public WerewolfValue callMethod(String method, List<WerewolfValue> args) {
        return switch (method) {
            // asInt yields a long, so the cast keeps only the low 32 bits before an IntTag is
            // stored.
            case "setInt"   -> { tag().putInt   (k(args), (int) args.get(1).asInt());   dirty(); yield WerewolfValue.NULL; }
            case "setLong"  -> { tag().putLong  (k(args), args.get(1).asInt());  dirty(); yield WerewolfValue.NULL; }
            case "setFloat" -> { tag().putFloat (k(args), (float) args.get(1).asFloat()); dirty(); yield WerewolfValue.NULL; }
            case "setString"-> { tag().putString(k(args), args.get(1).asString());        dirty(); yield WerewolfValue.NULL; }
            case "setBool"  -> { tag().putBoolean(k(args), args.get(1).asBool());         dirty(); yield WerewolfValue.NULL; }
            case "set" -> {
                String key = k(args); WerewolfValue val = args.get(1);
                // Ints are always widened to a LongTag and floats to a DoubleTag; any other value
                // is stored as its string form.
                if      (val.isInt())   tag().putLong   (key, val.asInt());
                else if (val.isFloat()) tag().putDouble (key, val.asFloat());
                else if (val.isBool())  tag().putBoolean(key, val.asBool());
                else                    tag().putString (key, val.asString());
                dirty(); yield WerewolfValue.NULL;
            }
            // CompoundTag.getLong reads any numeric tag, so a value written by setInt reads back
            // here too; a missing key gives 0.
            case "getInt"    -> WerewolfValue.ofInt   (tag().contains(k(args)) ? tag().getLong(k(args)) : 0L);
            case "getLong"   -> WerewolfValue.ofInt   (tag().contains(k(args)) ? tag().getLong(k(args)) : 0L);
            case "getFloat"  -> WerewolfValue.ofFloat (tag().contains(k(args)) ? tag().getDouble(k(args)) : 0.0);
            // With no contains check, missing keys fall back to CompoundTag's own defaults rather
            // than NULL.
            case "getString" -> WerewolfValue.ofString(tag().getString(k(args)));
            case "getBool"   -> WerewolfValue.ofBool  (tag().getBoolean(k(args)));
            case "get" -> {
                String key = k(args);
                // Unlike the typed getters, a missing key yields NULL, so absent can be told apart
                // from zero.
                if (!tag().contains(key)) yield WerewolfValue.NULL;
                Tag t = tag().get(key);
                if (t == null) yield WerewolfValue.NULL;
                // Tag IDs 1–4 (byte to long) are read back through getLong and 5–6 (float and
                // double) through getDouble. Every other tag type goes through getString.
                yield switch (t.getId()) {
                    // Example: set("n", 3) stores a LongTag (ID 4), so get("n") returns the int 3.
                    case 1,2,3,4   -> WerewolfValue.ofInt(tag().getLong(key));
                    case 5,6       -> WerewolfValue.ofFloat(tag().getDouble(key));
                    default        -> WerewolfValue.ofString(tag().getString(key));
                };
            }
            case "has"    -> WerewolfValue.ofBool(tag().contains(k(args)));
            // Marks dirty even when the key was absent.
            case "remove" -> { tag().remove(k(args)); dirty(); yield WerewolfValue.NULL; }
            case "flush"  -> { dirty(); yield WerewolfValue.NULL; }
            case "scope" -> {
                String scopeName = k(args);
                // One-element array so both lambdas share the same compound: the existing
                // sub-compound, or a fresh one if none exists.
                CompoundTag[] inner = { tag().contains(scopeName) ? tag().getCompound(scopeName) : new CompoundTag() };
                // Re-adds the child compound if the parent lost the key, for example after
                // remove(scopeName) on the parent.
                Supplier<CompoundTag> sg = () -> { if (!tag().contains(scopeName)) tag().put(scopeName, inner[0]); return inner[0]; };
                // Writes the child into the parent and then runs the parent's dirty hook, which
                // chains up through nested scopes.
                Runnable sd = () -> { tag().put(scopeName, inner[0]); dirty(); };
                yield WerewolfValue.ofNative(new DbObject(sg, sd));
            }
            case "keys" -> {
                List<WerewolfValue> ks = new ArrayList<>();
                // The prefix is optional; with none, startsWith("") matches every key. Keys "ab"
                // and "b" with prefix "a" give ["ab"].
                String prefix = args.isEmpty() ? "" : args.get(0).asString();
                tag().getAllKeys().stream().filter(key -> key.startsWith(prefix))
                        .forEach(key -> ks.add(WerewolfValue.ofString(key)));
                yield WerewolfValue.ofList(ks);
            }
            default -> throw new WerewolfRuntimeException("db has no method '" + method + "'");
        };
    }

    /**
     * Every method that reads a key needs at least one argument; with an empty list, get(0)
     * throws.
     */
    private String k(List<WerewolfValue> args) { return args.get(0).asString(); }
    private void   dirty()                     { markDirty.run(); }
}
