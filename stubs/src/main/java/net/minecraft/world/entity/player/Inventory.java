// Stand-in for the host (Minecraft): a player's 36 slots, the first 9 the hotbar.
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    private final ItemStack[] items = new ItemStack[36];
    public int selected;
    public final Player player;

    public Inventory(Player player) { this.player = player; Arrays.fill(items, ItemStack.EMPTY); }

    /**
     * 36 here, while the host's player inventory also counts four armour slots and the offhand, 41
     * in all.
     */
    @Override public int getContainerSize() { return items.length; }

    @Override public ItemStack getItem(int slot) { return slot >= 0 && slot < items.length ? items[slot] : ItemStack.EMPTY; }

    @Override public void setItem(int slot, ItemStack stack) { if (slot >= 0 && slot < items.length) items[slot] = stack; }

    @Override public void setChanged() {}

    public ItemStack getSelected() { return items[selected]; }

    public int getFreeSlot() {
        for (int i = 0; i < items.length; i++) if (items[i].isEmpty()) return i;
        return -1;
    }

    public int getSlotWithRemainingSpace(ItemStack stack) {
        for (int i = 0; i < items.length; i++) {
            ItemStack s = items[i];
            if (!s.isEmpty() && ItemStack.isSameItemSameComponents(s, stack) && s.getCount() < s.getMaxStackSize()) return i;
        }
        return -1;
    }

    /** Merges into stacks of the same item, then free slots; what fits leaves the given stack. */
    public boolean add(ItemStack stack) {
        // There is no creative case here, while the host's add empties the stack and gives true
        // for a creative player even when nothing fits.
        if (stack.isEmpty()) return false;
        while (!stack.isEmpty()) {
            int slot = getSlotWithRemainingSpace(stack);
            if (slot >= 0) {
                ItemStack s = items[slot];
                int move = Math.min(stack.getCount(), s.getMaxStackSize() - s.getCount());
                s.grow(move);
                stack.shrink(move);
                continue;
            }
            slot = getFreeSlot();
            if (slot < 0) return false;
            items[slot] = stack.split(Math.min(stack.getCount(), stack.getMaxStackSize()));
        }
        return true;
    }
}
