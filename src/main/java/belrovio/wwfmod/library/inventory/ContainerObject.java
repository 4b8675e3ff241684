/*
 * Gives scripts a fixed-size box of item slots held in memory, with a title and a lock flag. Every
 * slot starts empty, and callMethod dispatches by name. Items cross in and out as copies through
 * ItemObject, so a script never holds a live reference to a slot.
 */
package belrovio.wwfmod.library.inventory;

import belrovio.wwfmod.lang.interpreter.NativeObjectWrapper;
import belrovio.wwfmod.lang.interpreter.WerewolfFunction;
import belrovio.wwfmod.lang.interpreter.WerewolfRuntimeException;
import belrovio.wwfmod.lang.interpreter.WerewolfValue;

import java.util.List;

import net.minecraft.world.item.ItemStack;

// ── Container object ──────────────────────────────────────────────────────────

public class ContainerObject extends NativeObjectWrapper {

    private final ItemStack[] slots;
    private String title = "Container";
    private boolean locked = false;
    private WerewolfFunction onChange = null;

    public ContainerObject(int size) {
        this.slots = new ItemStack[size];
        for (int i = 0; i < size; i++) slots[i] = ItemStack.EMPTY;
    }

    @Override
    public WerewolfValue callMethod(String method, List<WerewolfValue> args) {
        return switch (method) {
            case "size"      -> WerewolfValue.ofInt(slots.length);
            case "get"       -> {
                // The index is not range-checked, so an index outside 0 to size-1 fails with
                // Java's array exception rather than a WerewolfRuntimeException.
                int i = (int) args.get(0).asInt();
                yield WerewolfValue.ofNative(new ItemObject(slots[i]));
            }
            case "set"       -> {
                // The lock only blocks set and clear. Title, lock and callback changes still go
                // through, so setLocked(false) can always undo it.
                if (locked) throw new WerewolfRuntimeException("Container is locked.");
                int i = (int) args.get(0).asInt();
                // Any value that does not wrap an item empties the slot instead of failing.
                slots[i] = args.get(1).isNative() && args.get(1).asNative() instanceof ItemObject io
                    ? io.getStack().copy() : ItemStack.EMPTY;
                yield WerewolfValue.NULL;
            }
            case "clear"     -> {
                if (locked) throw new WerewolfRuntimeException("Container is locked.");
                for (int i = 0; i < slots.length; i++) slots[i] = ItemStack.EMPTY;
                yield WerewolfValue.NULL;
            }
            case "onChange"  -> {
                // A non-function argument is ignored and leaves the previous callback in place.
                if (args.get(0).isNative() && args.get(0).asNative() instanceof WerewolfFunction fn)
                    onChange = fn;
                yield WerewolfValue.NULL;
            }
            case "setTitle"  -> { title = args.get(0).asString(); yield WerewolfValue.NULL; }
            case "setLocked" -> { locked = args.get(0).asBool(); yield WerewolfValue.NULL; }
            case "getTitle"  -> WerewolfValue.ofString(title);
            case "isLocked"  -> WerewolfValue.ofBool(locked);
            default -> throw new WerewolfRuntimeException("container has no method '" + method + "'");
        };
    }
}
