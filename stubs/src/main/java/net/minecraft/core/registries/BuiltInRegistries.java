// Stand-in for the host (Minecraft): the game's registries, holding the vanilla handful plus what mods register.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.PoweredBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class BuiltInRegistries {
    public static final Registry<Block> BLOCK = new Registry<>("block", "minecraft:air");
    public static final Registry<Item> ITEM = new Registry<>("item", "minecraft:air");
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = new Registry<>("block_entity_type", null);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = new Registry<>("creative_mode_tab", null);
    public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>("entity_type", "minecraft:pig");
    public static final Registry<MobEffect> MOB_EFFECT = new Registry<>("mob_effect", null);

    static {
        // Only these few vanilla entries exist in this stub. Any other vanilla id falls to the
        // default: air for blocks and items, pig for entity types, null for the others. Minecraft
        // would find the real entry.
        for (String b : new String[] {"air", "stone", "dirt"})
            BLOCK.register(mc(b), new Block(BlockBehaviour.Properties.of()));
        ChestBlock chest = BLOCK.register(mc("chest"), new ChestBlock(BlockBehaviour.Properties.of()));
        BLOCK_ENTITY_TYPE.register(mc("chest"), BlockEntityType.Builder.of(ChestBlockEntity::new, chest).build(null));
        BLOCK.register(mc("redstone_block"), new PoweredBlock(BlockBehaviour.Properties.of()));
        ITEM.register(mc("air"), new Item(new Item.Properties()));
        for (String b : new String[] {"stone", "dirt"})
            ITEM.register(mc(b), new BlockItem(BLOCK.get(mc(b)), new Item.Properties()));
        for (String i : new String[] {"diamond", "paper", "redstone"})
            ITEM.register(mc(i), new Item(new Item.Properties()));
        ENTITY_TYPE.register(mc("pig"), new EntityType<>(Mob::new));
        ENTITY_TYPE.register(mc("zombie"), new EntityType<>(Mob::new));
        MOB_EFFECT.register(mc("speed"), new MobEffect());
        MOB_EFFECT.register(mc("regeneration"), new MobEffect());
    }

    private static ResourceLocation mc(String path) { return ResourceLocation.fromNamespaceAndPath("minecraft", path); }
}
