package belrovio.wwfmod.block;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * BlockEntity for the Werewolf Computer.
 *
 * Energy model:
 *   - Each computer starts with DEFAULT_ENERGY_MAX energy
 *   - Scripts drain energy through consumeEnergy()
 *   - Energy is restored by right-clicking the block with redstone
 *   - Redstone gives REDSTONE_ENERGY_VALUE energy per piece
 *   - BATTERY_UPGRADE_BONUS is added to MAX when a battery upgrade is applied
 *   - Creative computers have unlimited energy + ALL libraries auto-unlocked
 *
 * Also supports upgrades (Upgraders item):
 *   - "battery"  → max energy += BATTERY_UPGRADE_BONUS
 *   - "creative" → creative mode ON (infinite energy + all libs)
 *   - "lib_<name>" → unlock a specific library
 */
public class ComputerBlockEntity extends BlockEntity {

    /**
     * Never null; ItemStack.EMPTY means nothing is loaded.
     */
    private ItemStack loadedItem = ItemStack.EMPTY;

    /** Addressable name. Defaults to "wwf:<shortId>" — never null after first access. */
    private String address = null;

    /** Set of library names this computer can access. */
    private final Set<String> unlockedLibraries = new HashSet<>();

    // ── Energy ────────────────────────────────────────────────────────────────
    /** Current energy stored. */
    private int energyCurrent = DEFAULT_ENERGY_MAX;
    /** Maximum energy this computer can hold (can be increased by upgrades). */
    private int energyMax = DEFAULT_ENERGY_MAX;
    /** Creative: unlimited energy + all libraries. */
    private boolean creativeMode = false;
    /** Persistent key-value storage for WWF scripts. */
    private CompoundTag computerData = new CompoundTag();
    /** Network port (-1 = unset). */
    private int networkPort = -1;

    /**
     * An empty default battery refills with 50 redstone (50000 / 1000). One battery upgrade adds
     * the worth of 100 redstone.
     */
    public static final int DEFAULT_ENERGY_MAX = 50000;
    public static final int BATTERY_UPGRADE_BONUS = 100000;
    public static final int REDSTONE_ENERGY_VALUE = 1000;

    // ── Redstone outputs ──────────────────────────────────────────────────
    /** Per-face redstone output level, indexed by Direction.get3DDataValue() (0–5). */
    private final int[] redstoneOutputs = new int[6];

    public int getRedstoneOutput(Direction d) {
        // The index is get3DDataValue, so the array follows Direction's 0–5 order.
        return redstoneOutputs[d.get3DDataValue()];
    }

    public void setRedstoneOutput(Direction d, int level) {
        int clamped = Math.max(0, Math.min(15, level));
        // An unchanged level returns early, skipping the save mark and the neighbour update.
        if (redstoneOutputs[d.get3DDataValue()] == clamped) return;
        redstoneOutputs[d.get3DDataValue()] = clamped;
        setChanged();
        // level is null until the entity is placed in a world.
        if (this.level != null) {
            this.level.updateNeighborsAt(worldPosition, getBlockState().getBlock());
        }
    }

    /** Maximum output across all 6 faces. */
    public int getRedstoneOutputMax() {
        int max = 0;
        for (int v : redstoneOutputs) if (v > max) max = v;
        return max;
    }

    /** Libraries always available without an upgrade. */
    public static final Set<String> FREE_LIBRARIES = Set.of("math", "time", "filesystem");

    public ComputerBlockEntity(BlockPos pos, BlockState state) {
        // COMPUTER_BE must already be registered when the first computer is created.
        super(WerewolfBlocks.COMPUTER_BE.get(), pos, state);
    }

    // ── ItemStack ─────────────────────────────────────────────────────────────

    public ItemStack getLoadedItem() { return loadedItem; }

    public void setLoadedItem(ItemStack stack) {
        // Stores its own copy, so later changes to the caller's stack don't reach the loaded item.
        // getLoadedItem hands out this stored instance itself.
        this.loadedItem = stack.copy();
        setChanged();
    }

    // ── Address ──────────────────────────────────────────────────────────────

    /**
     * Returns the computer's address. Auto-assigns "wwf:<6-char-id>" on first call.
     * The address is persistent (saved in NBT).
     */
    public String getAddress() {
        if (address == null) {
            // Six hex digits from a random UUID, about 16.7 million values. Nothing here checks
            // that the address is unique.
            address = "wwf:" + UUID.randomUUID().toString().substring(0, 6);
            setChanged();
        }
        return address;
    }

    /** Sets a custom address. Pass null or blank to reset to auto-assign on next access. */
    public void setAddress(String newAddress) {
        // Blank counts as unset, so the next getAddress call generates a new random address.
        this.address = (newAddress == null || newAddress.isBlank()) ? null : newAddress;
        setChanged();
    }

    // ── Libraries ────────────────────────────────────────────────────────────

    /** Every library name; all of them are available in creative mode. */
    public static final Set<String> ALL_LIBRARIES = Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList(
            "world", "worldspace", "chest", "entity", "player", "math", "time", "mod", "nbt", "data",
            "inventory", "ui", "render", "gui", "filesystem", "network", "players", "redstone", "storage")));

    /**
     * All library names available in this computer.
     * Creative: all of ALL_LIBRARIES. Normal: FREE_LIBRARIES + unlocked.
     */
    public Set<String> getUnlockedLibraries() {
        // Creative returns the shared unmodifiable set. Otherwise a fresh set is built on each
        // call, so editing it never changes what is unlocked.
        if (creativeMode) return ALL_LIBRARIES;
        Set<String> all = new HashSet<>(FREE_LIBRARIES);
        all.addAll(unlockedLibraries);
        return all;
    }

    public boolean isLibraryUnlocked(String libId) {
        return getUnlockedLibraries().contains(libId);
    }

    public CompoundTag getComputerData() { return computerData; }

    /** Unlocks a library. Returns true if newly unlocked, false if already had it. */
    public boolean unlockLibrary(String libId) {
        // Free libraries are never stored, so the saved list holds only upgrades. Names are not
        // checked against ALL_LIBRARIES.
        if (unlockedLibraries.contains(libId) || FREE_LIBRARIES.contains(libId)) return false;
        unlockedLibraries.add(libId);
        setChanged();
        return true;
    }

    // ── Energy ───────────────────────────────────────────────────────────────

    /** Current energy level (creative computers always return energyMax). */
    public int getEnergyCurrent() { return creativeMode ? energyMax : energyCurrent; }

    public int getEnergyMax() { return energyMax; }

    /**
     * Consumes `amount` energy. Returns false (and drains to 0) if there is not enough.
     * When returning false, the caller should halt script execution.
     * Creative mode always returns true.
     */
    public boolean consumeEnergy(int amount) {
        if (creativeMode) return true;
        // A request larger than what is left empties the battery instead of leaving it as is: 300
        // stored and 500 asked gives 0 and false.
        if (energyCurrent < amount) {
            energyCurrent = 0;
            setChanged();
            return false;
        }
        energyCurrent -= amount;
        if (energyCurrent < 0) energyCurrent = 0; // safety clamp
        setChanged();
        return true;
    }

    /** Adds energy (from redstone or other sources), clamped to max. */
    public void addEnergy(int amount) {
        // Surplus is lost: 49500 + 1000 at a max of 50000 stores 50000.
        energyCurrent = Math.min(energyMax, energyCurrent + amount);
        setChanged();
    }

    /** Increases the max energy capacity (battery upgrade). Does NOT refill current. */
    public void increaseEnergyMax(int amount) {
        // There is no upper bound; each battery upgrade raises max again.
        energyMax += amount;
        setChanged();
    }

    /** Sets creative mode (unlimited energy + all libraries). */
    public void setCreativeMode(boolean v) {
        this.creativeMode = v;
        // Turning creative off later leaves energy at this full value.
        if (v) { energyCurrent = energyMax; } // top up to max
        setChanged();
    }

    public boolean isCreativeMode() { return creativeMode; }

    public int getNetworkPort() { return networkPort; }
    public void setNetworkPort(int port) { this.networkPort = port; setChanged(); }

    // ── NBT serialisation ─────────────────────────────────────────────────────

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider reg) {
        super.saveAdditional(tag, reg);
        // An empty item and an unset address are left out. On load a missing address stays null
        // and is regenerated on first access.
        if (!loadedItem.isEmpty()) {
            tag.put("loaded", loadedItem.save(reg));
        }
        if (address != null) {
            tag.putString("address", address);
        }
        // Stores the raw field, not the creative-adjusted getter value.
        tag.putInt("energy", energyCurrent);
        tag.putInt("energy_max", energyMax);
        tag.putBoolean("creative", creativeMode);
        tag.putInt("port", networkPort);
        ListTag libs = new ListTag();
        for (String lib : unlockedLibraries) libs.add(StringTag.valueOf(lib));
        tag.put("unlocked_libs", libs);
        tag.put("computer_data", computerData);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider reg) {
        super.loadAdditional(tag, reg);
        if (tag.contains("loaded")) {
            loadedItem = ItemStack.parse(reg, tag.getCompound("loaded")).orElse(ItemStack.EMPTY);
        }
        if (tag.contains("address")) {
            address = tag.getString("address");
        }
        if (tag.contains("energy")) {
            energyCurrent = tag.getInt("energy");
        }
        if (tag.contains("energy_max")) {
            // The saved max is floored at the default, so a smaller stored value loads as 50000.
            // Current energy is not clamped to it.
            energyMax = Math.max(DEFAULT_ENERGY_MAX, tag.getInt("energy_max"));
        }
        if (tag.contains("creative")) {
            creativeMode = tag.getBoolean("creative");
        }
        if (tag.contains("port")) {
            networkPort = tag.getInt("port");
        }
        // Cleared first so a reload replaces the unlocked set instead of merging into it. Other
        // fields keep their current values when their key is absent.
        unlockedLibraries.clear();
        if (tag.contains("unlocked_libs")) {
            // Only string entries are read; a list of another element type comes back empty.
            ListTag libs = tag.getList("unlocked_libs", Tag.TAG_STRING);
            for (int i = 0; i < libs.size(); i++) {
                unlockedLibraries.add(libs.getString(i));
            }
        }
        if (tag.contains("computer_data")) {
            computerData = tag.getCompound("computer_data");
        }
    }
}
