/*
 * Wraps one item stack for scripts, exposing id, count, name and emptiness as methods and partly
 * as fields. The stack is copied on construction so the wrapper owns it. Containers and
 * inventories copy it again when storing, which keeps later script edits to this object from
 * reaching stored items. The nbt field hands out a tag view that writes every change back into
 * this stack.
 */
package belrovio.wwfmod.library.inventory;

import belrovio.wwfmod.lang.interpreter.NativeObjectWrapper;
import belrovio.wwfmod.lang.interpreter.WerewolfRuntimeException;
import belrovio.wwfmod.lang.interpreter.WerewolfValue;
import belrovio.wwfmod.library.nbt.NbtObject;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

// ── Item object ───────────────────────────────────────────────────────────────

public class ItemObject extends NativeObjectWrapper {

    private final ItemStack stack;

    public ItemObject(ItemStack stack) { this.stack = stack.copy(); }
    /**
     * Returns the owned stack itself, not a copy, so callers that keep it must copy it first.
     */
    public ItemStack getStack() { return stack; }

    @Override
    public WerewolfValue callMethod(String method, List<WerewolfValue> args) {
        return switch (method) {
            case "getId"    -> WerewolfValue.ofString(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
            case "getCount" -> WerewolfValue.ofInt(stack.getCount());
            // Changes only this wrapper's copy; to affect a slot, the script has to set the item
            // back into it.
            case "setCount" -> { stack.setCount((int) args.get(0).asInt()); yield WerewolfValue.NULL; }
            case "getName"  -> WerewolfValue.ofString(stack.getDisplayName().getString());
            case "isEmpty"  -> WerewolfValue.ofBool(stack.isEmpty());
            case "toString" -> WerewolfValue.ofString(stack.toString());
            default -> throw new WerewolfRuntimeException("item has no method '" + method + "'");
        };
    }

    @Override
    public WerewolfValue getField(String field) {
        return switch (field) {
            case "nbt"   -> {
                // An item with no custom data starts from an empty tag. copyTag detaches the tag,
                // so changes reach the stack only through the write-back.
                CompoundTag tag = stack.get(DataComponents.CUSTOM_DATA) != null
                    ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
                // Every call on the returned tag writes it back into the stack's custom data
                yield WerewolfValue.ofNative(new NbtObject(tag) {
                    @Override public WerewolfValue callMethod(String m, List<WerewolfValue> a) {
                        // The parent call runs first so the write-back below carries its change.
                        // Reads write back too. An empty tag removes the custom data instead, so
                        // reading an item that has none leaves it stacking with its like.
                        var r = super.callMethod(m, a);
                        ItemObject.this.stack.set(DataComponents.CUSTOM_DATA, getTag().isEmpty() ? null : CustomData.of(getTag()));
                        return r;
                    }
                });
            }
            // These fields give the same values as getCount and getId.
            case "count" -> WerewolfValue.ofInt(stack.getCount());
            case "id"    -> WerewolfValue.ofString(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
            default -> throw new WerewolfRuntimeException("item has no field '" + field + "'");
        };
    }
}
