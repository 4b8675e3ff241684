/*
 * Used on a block holding a ComputerBlockEntity, this item gives the player a copy of the stack
 * loaded in that computer and leaves the original in place. useOn does the work only on the
 * server: it checks the block, reads getLoadedItem, and puts a copy in the inventory or drops it.
 * It then sends a chat line naming what was copied, described through the FileItem and
 * DirectoryItem accessors and the recursive countFiles helper. The tooltip shows only fixed usage
 * text.
 */
package belrovio.wwfmod.item;

import belrovio.wwfmod.block.ComputerBlockEntity;
import belrovio.wwfmod.filesystem.WerewolfDirectory;
import belrovio.wwfmod.filesystem.WerewolfFile;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * CodeReader — right-click a Computer to copy its loaded item
 * (File or Directory) into your inventory. Non-destructive.
 */
public class CodeReaderItem extends Item {

    public CodeReaderItem() {
        // Limited to one per stack, like the file and directory items.
        super(new Properties().stacksTo(1));
    }

    // ══════════════════════════════════════════════════════════════════════════
    // Right-click on a block
    // ══════════════════════════════════════════════════════════════════════════

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        Level level = ctx.getLevel();
        // The client returns SUCCESS without touching any state, so the copy and the chat message
        // happen once, in the server call.
        if (level.isClientSide) return InteractionResult.SUCCESS;

        Player player = ctx.getPlayer();
        // A use with no player has no inventory to receive the copy, so the interaction passes.
        if (player == null) return InteractionResult.PASS;

        BlockPos pos  = ctx.getClickedPos();
        BlockEntity be = level.getBlockEntity(pos);

        // Must be a ComputerBlockEntity
        if (!(be instanceof ComputerBlockEntity cbe)) {
            player.sendSystemMessage(
                    Component.literal("§7[CodeReader] Right-click a Computer to read its code."));
            // PASS lets the click fall through to other handling, because nothing was done.
            return InteractionResult.PASS;
        }

        ItemStack loaded = cbe.getLoadedItem();

        if (loaded.isEmpty()) {
            player.sendSystemMessage(
                    Component.literal("§e[CodeReader] This Computer has no code loaded."));
            // CONSUME marks the use as handled even though nothing was given.
            return InteractionResult.CONSUME;
        }

        // Give a copy so the original stays in the Computer
        ItemStack copy = loaded.copy();
        // The computer keeps its own stack because only a copy is handed over; giving loaded
        // itself would move the stack out of the computer.
        boolean added  = player.getInventory().add(copy);
        // When the inventory refuses the copy, it is dropped at the player instead, so the copy is
        // not lost.
        if (!added) {
            // Inventory full — drop it at the player's feet
            player.drop(copy, false);
        }

        // Build a readable summary of what was copied
        String label;
        // The label is chosen by the item type of the loaded stack; for example, a file item gives
        // "file 'name'".
        if (loaded.getItem() instanceof FileItem) {
            label = "file '" + FileItem.getFileName(loaded) + "'";
        } else if (loaded.getItem() instanceof DirectoryItem) {
            WerewolfDirectory dir = DirectoryItem.getDirectory(loaded);
            // Only files are counted, including those in nested subdirectories. For example, two
            // top-level files plus a subdirectory holding one file gives 3 and "(3 files)", while
            // a total of 1 gives "(1 file)".
            int count = countFiles(dir);
            label = "directory '" + dir.getName() + "' ("
                    + count + " file" + (count != 1 ? "s" : "") + ")";
        } else {
            // Any other loaded item gets a generic label.
            label = "code";
        }

        player.sendSystemMessage(
                Component.literal("§a[CodeReader] Copied " + label
                        + " from Computer §7" + cbe.getAddress()));
        return InteractionResult.CONSUME;
    }

    // ══════════════════════════════════════════════════════════════════════════
    // Tooltip
    // ══════════════════════════════════════════════════════════════════════════

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx,
                                List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal("§7Right-click a Computer to copy its loaded")
                .withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.literal("§7file or directory into your inventory.")
                .withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.literal("§8(Non-destructive — does not interrupt the Computer.)")
                .withStyle(ChatFormatting.DARK_GRAY));
    }

    // ══════════════════════════════════════════════════════════════════════════
    // Helpers
    // ══════════════════════════════════════════════════════════════════════════

    private static int countFiles(WerewolfDirectory dir) {
        // Recursive total of the files in dir and in every subdirectory at any depth; a tree with
        // no files gives 0.
        int count = 0;
        for (WerewolfFile f : dir.getFiles()) count++;
        for (WerewolfDirectory sub : dir.getSubDirectories()) count += countFiles(sub);
        return count;
    }
}
