/*
 * Exposes a Minecraft compound NBT tag to scripts by dispatching method names onto it. callMethod
 * converts script arguments through the small str, lng, dbl and bool helpers and then reads or
 * writes the wrapped tag. Put methods yield NULL, and get methods wrap the tag's results back into
 * script values. Nested compounds come back as new NbtObject wrappers, and lists are stored and
 * read back as lists of strings only.
 */
package belrovio.wwfmod.library.nbt;

import static belrovio.wwfmod.lang.interpreter.WerewolfValue.NULL;
import static belrovio.wwfmod.lang.interpreter.WerewolfValue.ofBool;
import static belrovio.wwfmod.lang.interpreter.WerewolfValue.ofFloat;
import static belrovio.wwfmod.lang.interpreter.WerewolfValue.ofInt;
import static belrovio.wwfmod.lang.interpreter.WerewolfValue.ofList;
import static belrovio.wwfmod.lang.interpreter.WerewolfValue.ofNative;
import static belrovio.wwfmod.lang.interpreter.WerewolfValue.ofString;

import belrovio.wwfmod.lang.interpreter.NativeObjectWrapper;
import belrovio.wwfmod.lang.interpreter.WerewolfRuntimeException;
import belrovio.wwfmod.lang.interpreter.WerewolfValue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

/**
 * Wraps a {@link CompoundTag} for scripting access.
 *
 * <p>Security: pure data wrapper.</p>
 */
public class NbtObject extends NativeObjectWrapper {

    /**
     * The wrapped tag, shared with whoever built this wrapper; every put and remove changes it in
     * place, and getTag hands it out without copying.
     */
    private final CompoundTag tag;

    public NbtObject(CompoundTag tag) {
        this.tag = tag;
    }

    public CompoundTag getTag() {
        return tag;
    }

    @Override
    public WerewolfValue callMethod(String method, List<WerewolfValue> args) {
        return switch (method) {
            // The long argument is narrowed to int, so only its low 32 bits survive: 4294967297 is
            // stored as 1.
            case "putInt"    -> { tag.putInt(str(args, 0), (int) lng(args, 1)); yield NULL; }
            case "putLong"   -> { tag.putLong(str(args, 0), lng(args, 1)); yield NULL; }
            case "putFloat"  -> { tag.putFloat(str(args, 0), (float) dbl(args, 1)); yield NULL; }
            case "putDouble" -> { tag.putDouble(str(args, 0), dbl(args, 1)); yield NULL; }
            case "putString" -> { tag.putString(str(args, 0), str(args, 1)); yield NULL; }
            case "putBool"   -> { tag.putBoolean(str(args, 0), bool(args, 1)); yield NULL; }

            case "putTag" -> {
                String k = str(args, 0);
                // Any argument that is not an NbtObject handle is ignored without error. The other
                // wrapper's own tag is stored, not a copy made here, so call clone first to store
                // an independent snapshot.
                if (args.get(1).isNative() && args.get(1).asNative() instanceof NbtObject nb) {
                    tag.put(k, nb.tag);
                }
                yield NULL;
            }

            case "putList" -> {
                String k = str(args, 0);
                ListTag lt = new ListTag();
                // A non-list argument still stores an empty list under the key. Every element is
                // turned into its string form, so numbers or booleans come back from getList as
                // strings.
                if (args.get(1).isList()) {
                    for (WerewolfValue v : args.get(1).asList()) lt.add(StringTag.valueOf(v.asString()));
                }
                tag.put(k, lt);
                yield NULL;
            }

            case "getInt"    -> ofInt(tag.getInt(str(args, 0)));
            case "getLong"   -> ofInt(tag.getLong(str(args, 0)));
            case "getFloat"  -> ofFloat(tag.getFloat(str(args, 0)));
            case "getDouble" -> ofFloat(tag.getDouble(str(args, 0)));
            case "getString" -> ofString(tag.getString(str(args, 0)));
            case "getBool"   -> ofBool(tag.getBoolean(str(args, 0)));

            case "getTag" -> {
                // A missing or non-compound key yields a fresh empty tag that is not attached to
                // this one, so writes to it are lost unless the script stores it back with putTag.
                if (!tag.contains(str(args, 0), Tag.TAG_COMPOUND)) {
                    yield ofNative(new NbtObject(new CompoundTag()));
                }
                yield ofNative(new NbtObject(tag.getCompound(str(args, 0))));
            }

            case "getList" -> {
                // Reading with the string element type matches what putList writes.
                ListTag lt = tag.getList(str(args, 0), Tag.TAG_STRING);
                List<WerewolfValue> result = new ArrayList<>();
                for (int i = 0; i < lt.size(); i++) result.add(ofString(lt.getString(i)));
                yield ofList(result);
            }

            case "has"  -> ofBool(tag.contains(str(args, 0)));
            case "remove" -> { tag.remove(str(args, 0)); yield NULL; }

            case "keys" -> {
                List<WerewolfValue> ks = new ArrayList<>();
                tag.getAllKeys().forEach(k -> ks.add(ofString(k)));
                yield ofList(ks);
            }

            case "clone"    -> ofNative(new NbtObject(tag.copy()));
            case "toString" -> ofString(tag.toString());

            default -> throw new WerewolfRuntimeException("nbt has no method '" + method + "'");
        };
    }

    /**
     * Each helper reads one positional argument and converts it through WerewolfValue; a call with
     * too few arguments fails in List.get with an IndexOutOfBoundsException.
     */
    private String str(List<WerewolfValue> args, int i) { return args.get(i).asString(); }
    private long   lng(List<WerewolfValue> args, int i) { return args.get(i).asInt(); }
    private double dbl(List<WerewolfValue> args, int i) { return args.get(i).asFloat(); }
    private boolean bool(List<WerewolfValue> args, int i) { return args.get(i).asBool(); }
}
