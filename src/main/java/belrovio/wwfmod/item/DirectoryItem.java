/*
 * This item stores one WerewolfDirectory tree in its stack's custom data under "wwf_dir",
 * serialized with FileSerializer. Each read deserializes a fresh tree, so every change is a
 * read-modify-write: getDirectory, edit the tree, then setDirectory to store it back. Stacks
 * without the key read as an empty directory named "New Directory".
 */
package belrovio.wwfmod.item;

import belrovio.wwfmod.filesystem.FileSerializer;
import belrovio.wwfmod.filesystem.WerewolfDirectory;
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
 * DirectoryItem carries a WerewolfDirectory in its custom NBT data.
 *
 * NBT key used: "wwf_dir"
 */
public class DirectoryItem extends Item {

    public DirectoryItem() {
        super(new Properties().stacksTo(1));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx,
                                List<Component> tooltip, TooltipFlag flag) {
        // hasDirectory is checked first so that a blank stack shows "(blank)" rather than the
        // default directory name.
        if (hasDirectory(stack)) {
            WerewolfDirectory dir = getDirectory(stack);
            tooltip.add(Component.literal("[+] " + dir.getName()).withStyle(ChatFormatting.GOLD));
        } else {
            tooltip.add(Component.literal("(blank)").withStyle(ChatFormatting.DARK_GRAY));
        }
    }

    // ── Directory data accessors ──────────────────────────────────────────────

    public static WerewolfDirectory getDirectory(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        // A stack with no custom data, or with custom data lacking "wwf_dir", gets a new directory
        // that is not saved until setDirectory is called.
        if (data == null) return new WerewolfDirectory("New Directory");
        CompoundTag tag = data.copyTag();
        if (!tag.contains("wwf_dir")) return new WerewolfDirectory("New Directory");
        return FileSerializer.deserializeDirectory(tag.getCompound("wwf_dir"));
    }

    public static void setDirectory(ItemStack stack, WerewolfDirectory dir) {
        // Starting from the existing custom data keeps any other keys on the stack; only "wwf_dir"
        // is replaced.
        CompoundTag root = getOrCreateTag(stack);
        root.put("wwf_dir", FileSerializer.serializeDirectory(dir));
        // The tag is a copy, so it must be set back as new CustomData for the change to persist.
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(root));
    }

    public static boolean hasDirectory(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) return false;
        return data.copyTag().contains("wwf_dir");
    }

    public static void addFile(ItemStack stack, WerewolfFile file) {
        WerewolfDirectory dir = getDirectory(stack);
        // Files are keyed by name, so adding a file with an existing name replaces that file.
        dir.addFile(file);
        setDirectory(stack, dir);
    }

    public static void removeFile(ItemStack stack, String fileName) {
        WerewolfDirectory dir = getDirectory(stack);
        dir.removeFile(fileName);
        setDirectory(stack, dir);
    }

    public static void updateFile(ItemStack stack, String fileName, String content) {
        WerewolfDirectory dir = getDirectory(stack);
        WerewolfFile file = dir.getFile(fileName);
        // An unknown fileName leaves the stack unchanged; no file is created.
        if (file != null) {
            file.setContent(content);
            setDirectory(stack, dir);
        }
    }

    public static String getDirectoryName(ItemStack stack) {
        // On a blank stack this returns "New Directory".
        return getDirectory(stack).getName();
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private static CompoundTag getOrCreateTag(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        return data != null ? data.copyTag() : new CompoundTag();
    }
}
