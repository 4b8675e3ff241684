// Stand-in for the host (Minecraft): the vanilla items the mod names.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class Items {
    public static final Item REDSTONE = BuiltInRegistries.ITEM.get(ResourceLocation.parse("redstone"));
}
