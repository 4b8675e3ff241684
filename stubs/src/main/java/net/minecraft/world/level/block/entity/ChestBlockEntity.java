// Stand-in for the host (Minecraft): a chest's 27 slots, saved as NBT.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class ChestBlockEntity extends BlockEntity implements Container {
    private final ItemStack[] items = new ItemStack[27];

    public ChestBlockEntity(BlockPos pos, BlockState state) {
        super(BuiltInRegistries.BLOCK_ENTITY_TYPE.get(ResourceLocation.parse("chest")), pos, state);
        java.util.Arrays.fill(items, ItemStack.EMPTY);
    }

    @Override public int getContainerSize() { return items.length; }

    @Override public ItemStack getItem(int slot) { return slot >= 0 && slot < items.length ? items[slot] : ItemStack.EMPTY; }

    @Override public void setItem(int slot, ItemStack stack) { if (slot >= 0 && slot < items.length) items[slot] = stack; setChanged(); }

    @Override protected void saveAdditional(CompoundTag tag, HolderLookup.Provider reg) {
        ListTag list = new ListTag();
        for (int i = 0; i < items.length; i++) {
            if (items[i].isEmpty()) continue;
            CompoundTag t = (CompoundTag) items[i].save(reg);
            t.putByte("Slot", (byte) i);
            list.add(t);
        }
        tag.put("Items", list);
    }

    @Override protected void loadAdditional(CompoundTag tag, HolderLookup.Provider reg) {
        java.util.Arrays.fill(items, ItemStack.EMPTY);
        ListTag list = tag.getList("Items", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.getCompound(i);
            // Minecraft skips an entry whose slot lies outside the chest; here a Slot of 27 or
            // more throws.
            items[t.getByte("Slot") & 255] = ItemStack.parse(reg, t).orElse(ItemStack.EMPTY);
        }
    }
}
