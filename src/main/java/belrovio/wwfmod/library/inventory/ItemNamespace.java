/*
 * Script entry point for making items. create builds a stack from a registry id and an optional
 * count, and empty returns an item with no contents; both come back wrapped in ItemObject.
 */
package belrovio.wwfmod.library.inventory;

import belrovio.wwfmod.lang.interpreter.NativeObjectWrapper;
import belrovio.wwfmod.lang.interpreter.WerewolfRuntimeException;
import belrovio.wwfmod.lang.interpreter.WerewolfValue;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

// ── Item namespace ────────────────────────────────────────────────────────────

public class ItemNamespace extends NativeObjectWrapper {

    @Override
    public WerewolfValue callMethod(String method, List<WerewolfValue> args) {
        return switch (method) {
            case "create" -> {
                String id = args.get(0).asString();
                // The second argument is only read when present, so create(id) gives a count of 1
                // and create(id, n) gives n.
                int count = args.size() > 1 ? (int) args.get(1).asInt() : 1;
                Item item = BuiltInRegistries.ITEM.get(
                    ResourceLocation.parse(id));
                // ItemObject copies the new stack again, so nothing else holds this one.
                yield WerewolfValue.ofNative(new ItemObject(new ItemStack(item, count)));
            }
            case "empty" -> WerewolfValue.ofNative(new ItemObject(ItemStack.EMPTY));
            default -> throw new WerewolfRuntimeException("item has no method '" + method + "'");
        };
    }
}
