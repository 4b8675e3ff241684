/*
 * Lets scripts read and change a player's own inventory through its slot indexes. Reads wrap each
 * stack in an ItemObject copy, and writes store a copy of the script's item. The id-based
 * removeItem and count scan every slot in index order, comparing full registry keys as strings.
 */
package belrovio.wwfmod.library.inventory;

import belrovio.wwfmod.lang.interpreter.NativeObjectWrapper;
import belrovio.wwfmod.lang.interpreter.WerewolfRuntimeException;
import belrovio.wwfmod.lang.interpreter.WerewolfValue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

// ── Inventory object ──────────────────────────────────────────────────────────

public class InventoryObject extends NativeObjectWrapper {

    private final Inventory inv;
    private final Player player;

    public InventoryObject(Player player) {
        this.player = player;
        this.inv    = player.getInventory();
    }

    @Override
    public WerewolfValue callMethod(String method, List<WerewolfValue> args) {
        return switch (method) {
            case "size" -> WerewolfValue.ofInt(inv.getContainerSize());

            case "get"  -> {
                int slot = (int) args.get(0).asInt();
                ItemStack s = inv.getItem(slot);
                yield WerewolfValue.ofNative(new ItemObject(s));
            }
            case "set"  -> {
                int slot = (int) args.get(0).asInt();
                // Passing anything other than an item clears the slot, as in ContainerObject.
                if (args.get(1).isNative() && args.get(1).asNative() instanceof ItemObject io)
                    inv.setItem(slot, io.getStack().copy());
                else inv.setItem(slot, ItemStack.EMPTY);
                yield WerewolfValue.NULL;
            }
            case "add"  -> args.get(0).isNative() && args.get(0).asNative() instanceof ItemObject io
                ? WerewolfValue.ofBool(player.getInventory().add(io.getStack().copy()))
                : WerewolfValue.FALSE;

            case "removeItem" -> {
                String id = args.get(0).asString();
                int count = (int) args.get(1).asInt();
                Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(id));
                int removed = 0;
                // Takes from the lowest slots first until count is met, and returns how many were
                // actually removed; this is less than asked when the inventory holds too few. For
                // example, asking for 5 with 3 in slot 0 and 10 in slot 4 takes 3, then 2, returns
                // 5 and leaves 8 in slot 4.
                for (int i = 0; i < inv.getContainerSize() && removed < count; i++) {
                    ItemStack s = inv.getItem(i);
                    // The match is an exact string comparison with the namespaced key, so an id
                    // given without its namespace matches no stack.
                    if (!s.isEmpty() && BuiltInRegistries.ITEM.getKey(s.getItem()).toString().equals(id)) {
                        int take = Math.min(count - removed, s.getCount());
                        s.shrink(take);
                        removed += take;
                    }
                }
                yield WerewolfValue.ofInt(removed);
            }
            case "count" -> {
                String id = args.get(0).asString();
                int total = 0;
                for (int i = 0; i < inv.getContainerSize(); i++) {
                    ItemStack s = inv.getItem(i);
                    if (!s.isEmpty() && BuiltInRegistries.ITEM.getKey(s.getItem()).toString().equals(id))
                        total += s.getCount();
                }
                yield WerewolfValue.ofInt(total);
            }
            case "hasSpaceFor" -> {
                // Returns true when there is an empty slot or a partly filled matching stack; it
                // does not check that the whole count fits.
                if (!args.get(0).isNative() || !(args.get(0).asNative() instanceof ItemObject io)) yield WerewolfValue.FALSE;
                yield WerewolfValue.ofBool(player.getInventory().getFreeSlot() >= 0
                        || player.getInventory().getSlotWithRemainingSpace(io.getStack()) >= 0);
            }
            case "clear" -> { inv.clearContent(); yield WerewolfValue.NULL; }
            case "getItems" -> {
                List<WerewolfValue> list = new ArrayList<>();
                for (int i = 0; i < inv.getContainerSize(); i++)
                    list.add(WerewolfValue.ofNative(new ItemObject(inv.getItem(i))));
                yield WerewolfValue.ofList(list);
            }
            default -> throw new WerewolfRuntimeException("inventory has no method '" + method + "'");
        };
    }
}
