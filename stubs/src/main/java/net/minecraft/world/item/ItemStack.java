// Stand-in for the host (Minecraft): a count of one item with its data components.
package net.minecraft.world.item;

import java.util.*;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.component.CustomData;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

    public ItemStack(Item item) { this(item, 1); }

    public ItemStack(Item item, int count) { this.item = item; this.count = count; }

    public boolean isEmpty() { return this == EMPTY || item == null || count <= 0 || BuiltInRegistries.ITEM.getKey(item).getPath().equals("air"); }

    public Item getItem() { return isEmpty() ? BuiltInRegistries.ITEM.get((ResourceLocation) null) : item; }

    public boolean is(Item other) { return getItem() == other; }

    public int getCount() { return isEmpty() ? 0 : count; }

    public void setCount(int n) { if (this != EMPTY) count = n; }

    public void shrink(int n) { setCount(count - n); }

    public void grow(int n) { setCount(count + n); }

    public int getMaxStackSize() { return item == null ? 64 : item.getDefaultMaxStackSize(); }

    public ItemStack split(int n) {
        int taken = Math.min(n, getCount());
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    public ItemStack copy() { return copyWithCount(count); }

    public ItemStack copyWithCount(int n) {
        if (isEmpty()) return EMPTY;
        ItemStack c = new ItemStack(item, n);
        c.components.putAll(components);
        return c;
    }

    /**
     * Gives only components set on this stack; Minecraft also returns the item's default
     * components, which come back null here.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) { return (T) components.get(type); }

    public <T> T set(DataComponentType<? super T> type, T value) {
        @SuppressWarnings("unchecked") T old = (T) (value == null ? components.remove(type) : components.put(type, value));
        return old;
    }

    public boolean has(DataComponentType<?> type) { return components.containsKey(type); }

    public Component getDisplayName() { return Component.literal("[" + getHoverName().getString() + "]"); }

    /**
     * Ignores any custom name component, which Minecraft shows in place of the item's name.
     */
    public Component getHoverName() { return getItem().getName(this); }

    public List<Component> getTooltipLines(Item.TooltipContext ctx, Object player, TooltipFlag flag) {
        List<Component> lines = new ArrayList<>();
        lines.add(getHoverName());
        getItem().appendHoverText(this, ctx, lines, flag);
        return lines;
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem() && a.components.equals(b.components);
    }

    /**
     * Custom data is written at top level rather than under a components tag as in Minecraft, and
     * an empty stack is written where Minecraft throws.
     */
    public Tag save(HolderLookup.Provider reg) {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", BuiltInRegistries.ITEM.getKey(getItem()).toString());
        tag.putInt("count", getCount());
        CustomData data = get(DataComponents.CUSTOM_DATA);
        if (data != null) tag.put("custom_data", data.copyTag());
        return tag;
    }

    public static Optional<ItemStack> parse(HolderLookup.Provider reg, Tag tag) {
        if (!(tag instanceof CompoundTag c) || !c.contains("id")) return Optional.empty();
        Optional<Item> item = BuiltInRegistries.ITEM.getOptional(ResourceLocation.tryParse(c.getString("id")));
        if (item.isEmpty()) return Optional.empty();
        // A missing count reads as 0 and so gives an empty stack; Minecraft's codec takes 1.
        ItemStack stack = new ItemStack(item.get(), c.getInt("count"));
        if (c.contains("custom_data")) stack.set(DataComponents.CUSTOM_DATA, CustomData.of(c.getCompound("custom_data")));
        return Optional.of(stack);
    }

    @Override public String toString() { return getCount() + " " + getItem(); }
}
