/*
 * This item's upgrade kind is a string, stored under "upgrader_type" in the stack's custom data
 * or, when that key is absent, taken from the defaultType given to the item instance. getType
 * resolves the string, and getName and appendHoverText both switch on it. "battery" and "creative"
 * have fixed texts, and a "lib_" prefix takes the library name from the rest of the string. Other
 * values get generic wording.
 */
package belrovio.wwfmod.item;

import belrovio.wwfmod.block.ComputerBlockEntity;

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
 * UpgraderItem — a single item class used for all library/battery upgraders.
 *
 * Upgrade data is stored in the ItemStack's custom NBT data under the key "upgrader_type".
 *
 * To apply: right-click on a Computer with this item in hand.
 */
public class UpgraderItem extends Item {

    /**
     * A per-instance fallback type, so one class can back several items, each with its own
     * default.
     */
    private final String defaultType;

    public UpgraderItem(String defaultType) {
        // Stacks to 16, unlike the file and directory items, which stack to 1.
        super(new Properties().stacksTo(16));
        this.defaultType = defaultType;
    }

    public String getDefaultType() { return defaultType; }

    // ── NBT accessors ────────────────────────────────────────────────────────

    /**
     * Read the upgrade type from the stack. Falls back to defaultType for
     * stacks without a stored type.
     */
    public static String getType(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        // Resolution order: the stored "upgrader_type", else the item's defaultType, else
        // "unknown" when the stack's item is not an UpgraderItem.
        if (data == null) {
            // No NBT — use the item's fixed default type
            if (stack.getItem() instanceof UpgraderItem ui) return ui.defaultType;
            return "unknown";
        }
        CompoundTag tag = data.copyTag();
        if (tag.contains("upgrader_type")) return tag.getString("upgrader_type");
        if (stack.getItem() instanceof UpgraderItem ui) return ui.defaultType;
        return "unknown";
    }

    public static void setType(ItemStack stack, String type) {
        CustomData existing = stack.get(DataComponents.CUSTOM_DATA);
        // Existing keys are kept; only "upgrader_type" is overwritten.
        CompoundTag tag = existing != null ? existing.copyTag() : new CompoundTag();
        tag.putString("upgrader_type", type);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    // ── Naming ────────────────────────────────────────────────────────────────

    /** Dynamic display name based on stored type. */
    @Override
    public Component getName(ItemStack stack) {
        String type = getType(stack);
        String label = switch (type) {
            case "battery"  -> "Battery Upgrader";
            case "creative" -> "Creative Upgrader";
            default -> {
                // For example, "lib_math" becomes "math" after substring(4), then gets its first
                // letter uppercased, giving "Math Library Upgrader".
                if (type.startsWith("lib_")) {
                    String lib = type.substring(4);
                    yield Character.toUpperCase(lib.charAt(0)) + lib.substring(1) + " Library Upgrader";
                }
                // "unknown" and any other unmatched type are shown as "Upgrader".
                yield "Upgrader";
            }
        };
        return Component.literal(label);
    }

    // ── Tooltip ───────────────────────────────────────────────────────────────

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx,
                                List<Component> tooltip, TooltipFlag flag) {
        String type = getType(stack);
        switch (type) {
            // The battery text reads the bonus constant from ComputerBlockEntity, so the tooltip
            // follows that value.
            case "battery" ->
                    tooltip.add(Component.literal("§7+" + ComputerBlockEntity.BATTERY_UPGRADE_BONUS + " energy capacity for the Computer.")
                            .withStyle(ChatFormatting.GRAY));
            case "creative" ->
                    tooltip.add(Component.literal("§dGrants infinite energy + all libraries.")
                            .withStyle(ChatFormatting.LIGHT_PURPLE));
            // An unmatched type without the "lib_" prefix adds no description line, only the usage
            // line below.
            default -> {
                if (type.startsWith("lib_")) {
                    String lib = type.substring(4);
                    tooltip.add(Component.literal("§eUnlocks the '" + lib + "' library.")
                            .withStyle(ChatFormatting.YELLOW));
                }
            }
        }
        // This usage line is added for every type.
        tooltip.add(Component.literal("§8Right-click on a Computer to apply.")
                .withStyle(ChatFormatting.DARK_GRAY));
    }

}
