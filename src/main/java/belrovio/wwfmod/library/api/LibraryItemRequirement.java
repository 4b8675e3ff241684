package belrovio.wwfmod.library.api;

import belrovio.wwfmod.block.ComputerBlockEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Static registry: library ID -> Item that must be in the computer for the
 * library to be injected.
 *
 * To add a new gated library:
 *   LibraryItemRequirement.require("mylibrary", () -> ModItems.MY_ITEM.get());
 *
 * Libraries NOT registered here load unconditionally.
 */
public class LibraryItemRequirement {

    // Map of libraryId -> item supplier (resolved lazily)
    private static final Map<String, Supplier<Item>> REQUIREMENTS = new HashMap<>();

    /**
     * Register that a library requires the given item to be equipped.
     *
     * @param libraryId  the library's getId() string, e.g. "werewolf"
     * @param itemSupplier  supplier returning the required Item
     */
    public static void require(String libraryId, Supplier<Item> itemSupplier) {
        // Registering the same library ID again replaces the earlier supplier.
        REQUIREMENTS.put(libraryId, itemSupplier);
    }

    /**
     * Returns the required item for the given library, or null if unconditional.
     */
    public static Item getRequired(String libraryId) {
        Supplier<Item> s = REQUIREMENTS.get(libraryId);
        // The supplier is called on every lookup; its result is not cached here.
        return s != null ? s.get() : null;
    }

    /**
     * Returns true if the library is usable with the given computer.
     * Libraries with no requirement always return true.
     */
    public static boolean isEquipped(String libraryId,
                                     ComputerBlockEntity computer) {
        Item required = getRequired(libraryId);
        if (required == null) return true;   // no requirement = always on
        if (computer == null) return true;   // no computer context = allow
        ItemStack loaded = computer.getLoadedItem();
        // Matches on Item identity only. Stack count and NBT are ignored, and an empty slot never
        // satisfies a requirement.
        return !loaded.isEmpty() && loaded.getItem() == required;
    }
}
