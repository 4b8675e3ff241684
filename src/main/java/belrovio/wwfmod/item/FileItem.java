package belrovio.wwfmod.item;

import belrovio.wwfmod.filesystem.FileSerializer;
import belrovio.wwfmod.filesystem.WerewolfFile;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;

/**
 * FileItem stores a WerewolfFile inside an ItemStack using custom NBT data
 * under the key "wwf_file".
 */
public class FileItem extends Item {

    public FileItem() {
        // One per stack, since each stack holds its own file.
        super(new Properties().stacksTo(1));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx,
                                List<Component> tooltip, TooltipFlag flag) {
        if (hasFile(stack)) {
            WerewolfFile file = getFile(stack);
            tooltip.add(Component.literal(file.getName()).withStyle(ChatFormatting.AQUA));
        } else {
            tooltip.add(Component.literal("(blank)").withStyle(ChatFormatting.DARK_GRAY));
        }
    }

    // ── File data accessors ───────────────────────────────────────────────────

    /**
     * Retrieve the WerewolfFile stored in this item, or a new default file if none is stored.
     */
    public static WerewolfFile getFile(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        // The default file is not stored, so hasFile stays false until setFile is called.
        if (data == null) return new WerewolfFile("untitled.wwf", "");
        CompoundTag tag = data.copyTag();
        if (!tag.contains("wwf_file")) return new WerewolfFile("untitled.wwf", "");
        return FileSerializer.deserializeFile(tag.getCompound("wwf_file"));
    }

    /**
     * Persist a WerewolfFile into the ItemStack's custom data.
     */
    public static void setFile(ItemStack stack, WerewolfFile file) {
        CompoundTag root = getOrCreateTag(stack);
        // Other custom-data keys are kept; only "wwf_file" is replaced.
        root.put("wwf_file", FileSerializer.serializeFile(file));
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(root));
    }

    /**
     * Check whether this stack holds a file (i.e. was written to).
     */
    public static boolean hasFile(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) return false;
        // True once anything is stored, even a file with empty content.
        return data.copyTag().contains("wwf_file");
    }

    /**
     * Get just the name of the stored file.
     */
    public static String getFileName(ItemStack stack) {
        // Every accessor decodes the stored tag again, content included.
        return getFile(stack).getName();
    }

    /**
     * Get just the content of the stored file.
     */
    public static String getFileContent(ItemStack stack) {
        return getFile(stack).getContent();
    }

    /**
     * Replace this item's stored file with one of the given name and content.
     */
    public static void setFileContent(ItemStack stack, String name, String content) {
        // The stored name is replaced as well, not just the content.
        setFile(stack, new WerewolfFile(name, content));
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private static CompoundTag getOrCreateTag(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        return data != null ? data.copyTag() : new CompoundTag();
    }

    /** Whether the file has any content written to it yet. */
    public static boolean hasContent(ItemStack stack) {
        WerewolfFile file = getFile(stack);
        // Whitespace-only content counts as none; a blank stack also gives false.
        return !file.getContent().isBlank();
    }
}
