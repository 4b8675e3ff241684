/*
 * Makes the computer block a redstone-aware host for scripts. It keeps a loaded file or directory
 * item in its ComputerBlockEntity and passes that item's source, plus a map from path to content,
 * to ScriptManager. This happens on an empty-hand right-click or when incoming power turns on.
 * Output power is the higher of the state's SIGNAL level (set through setSignal) and the block
 * entity's per-face levels. Held items change the entity: files and directories load, upgraders
 * raise capacity, enable creative mode or unlock libraries, and redstone dust refills energy.
 */
package belrovio.wwfmod.block;

import com.mojang.serialization.MapCodec;

import belrovio.wwfmod.filesystem.WerewolfDirectory;
import belrovio.wwfmod.filesystem.WerewolfFile;
import belrovio.wwfmod.item.DirectoryItem;
import belrovio.wwfmod.item.FileItem;
import belrovio.wwfmod.item.UpgraderItem;
import belrovio.wwfmod.item.WerewolfItems;
import belrovio.wwfmod.network.NetworkManager;
import belrovio.wwfmod.runtime.ScriptManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Werewolf Computer Block.
 * Right-click with a FileItem or DirectoryItem to load a .wwf script.
 * Redstone power in → runs the script again (rising edge).
 * Right-click with empty hand to re-run the loaded script.
 */
public class ComputerBlock extends BaseEntityBlock {

    /** True while the computer receives a redstone signal from a neighbour. */
    public static final BooleanProperty POWERED =
            BlockStateProperties.POWERED;

    /** Signal level emitted by this computer (0–15). */
    public static final IntegerProperty SIGNAL = IntegerProperty.create("signal", 0, 15);

    /** The computer reading its input: it sends nothing then, so a block it powers cannot feed its own signal back. */
    @Nullable private BlockPos readingInput;

    /**
     * Both properties start low: no input is recorded and SIGNAL is 0. A fresh computer therefore
     * emits only what its block entity's per-face outputs hold.
     */
    public ComputerBlock(BlockBehaviour.Properties props) {
        super(props);
        registerDefaultState(stateDefinition.any()
                .setValue(POWERED, false)
                .setValue(SIGNAL, 0));
    }

    @Override
    public MapCodec<? extends BaseEntityBlock> codec() {
        // simpleCodec rebuilds the block from its Properties alone, which is all the constructor
        // takes.
        return simpleCodec(ComputerBlock::new);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(POWERED, SIGNAL);
    }

    /** Returns the signal strength this block emits to adjacent blocks. */
    @Override
    public int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction dir) {
        // This check covers both the per-face output and the SIGNAL output, so nothing from this
        // computer counts while it reads its own input.
        if (pos.equals(readingInput)) return 0;
        // Per-face output: find what face of OUR output is facing `dir`.
        Direction myFace = dir.getOpposite();
        int faceSignal = 0;
        // Only a full Level gives access to the block entity here. With other BlockGetter views
        // the face level stays 0, and the SIGNAL property alone decides the output.
        if (level instanceof Level lvl) {
            BlockEntity be = lvl.getBlockEntity(pos);
            if (be instanceof ComputerBlockEntity cbe) {
                faceSignal = cbe.getRedstoneOutput(myFace);
            }
        }
        // Combine with the whole-block `signal` property.
        return Math.max(faceSignal, state.getValue(SIGNAL));
    }

    @Override
    public int getDirectSignal(BlockState state, BlockGetter level, BlockPos pos, Direction dir) {
        // Weak and strong output are equal, so the computer also powers a solid block it touches,
        // and that block then powers what lies beyond it.
        return getSignal(state, level, pos, dir);
    }

    /** Makes this block act as a redstone source on all faces. */
    @Override
    public boolean isSignalSource(BlockState state) {
        return true;
    }

    /** Enables comparator output. */
    @Override
    public boolean hasAnalogOutputSignal(BlockState state) {
        return true;
    }

    @Override
    public int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
        // Comparators read only the SIGNAL property, so per-face levels set on the block entity do
        // not reach them.
        return state.getValue(SIGNAL);
    }

    @Override
    public void neighborChanged(BlockState state, Level level, BlockPos pos,
            Block block, BlockPos fromPos, boolean isMoving) {
        // Input is read, and scripts run, only on the server.
        if (level.isClientSide) return;
        // As the redstone wire does, its own output is left out while it reads the neighbours.
        readingInput = pos;
        boolean powered = level.hasNeighborSignal(pos);
        readingInput = null;
        // Comparing against the stored POWERED value makes this edge-triggered: repeated neighbour
        // updates while the power level stays the same do nothing. The new state is written before
        // any script starts.
        if (powered != state.getValue(POWERED)) {
            level.setBlock(pos, state.setValue(POWERED, powered), Block.UPDATE_ALL);
            // On rising edge: re-run the loaded script.
            if (powered && level.getBlockEntity(pos) instanceof ComputerBlockEntity be) {
                ItemStack loaded = be.getLoadedItem();
                if (loaded.isEmpty()) return;
                // A script needs a player to run as and to receive its messages. The first player
                // in the level's list standing strictly within 32 blocks is used. If no one is
                // near, the power change is still recorded but nothing runs.
                ServerPlayer nearbyPlayer = null;
                ServerLevel sLevel = (ServerLevel) level;
                for (ServerPlayer p : sLevel.players()) {
                    if (p.blockPosition().closerThan(pos, 32.0)) { nearbyPlayer = p; break; }
                }
                if (nearbyPlayer == null) return;
                ScriptManager mgr = ScriptManager.getInstance();
                if (mgr == null) return;
                // Re-run
                String source = null;
                // This default survives only when the loaded item is neither a file nor a
                // directory, and in that case source stays null and nothing runs.
                String name = "computer.wwf";
                Map<String, String> fs = new HashMap<>();
                if (loaded.getItem() == WerewolfItems.FILE_ITEM.get()) {
                    WerewolfFile file = FileItem.getFile(loaded);
                    source = file.getContent();
                    name = file.getName();
                    fs.put(name, source);
                } else if (loaded.getItem() == WerewolfItems.DIRECTORY_ITEM.get()) {
                    // A directory runs the file chosen by findMain, always under the name
                    // main.wwf, with every file in the tree reachable by path. A directory without
                    // a main file does nothing here and sends no message.
                    WerewolfDirectory dir = DirectoryItem.getDirectory(loaded);
                    fs = flattenDirectory(dir);
                    source = findMain(dir);
                    name = "main.wwf";
                }
                if (source != null) {
                    // Effectively final copy for capture by the message lambda.
                    final ServerPlayer fp = nearbyPlayer;
                    mgr.runScriptOnComputer(source, name, fp, sLevel, fs, be,
                        msg -> fp.sendSystemMessage(Component.literal(msg)));
                }
            }
        }
    }

    /**
     * Sets the signal level of a computer block and triggers a neighbor update.
     * @param level  the world
     * @param pos    block position
     * @param signal new signal level (0–15)
     */
    public static void setSignal(Level level, BlockPos pos, int signal) {
        // Does nothing unless a computer stands at pos. The level is clamped, so 20 becomes 15 and
        // -3 becomes 0. After the state write, the explicit neighbour update makes adjacent
        // redstone read the new value.
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof ComputerBlock)) return;
        int clamped = Mth.clamp(signal, 0, 15);
        level.setBlock(pos, state.setValue(SIGNAL, clamped), Block.UPDATE_ALL);
        level.updateNeighborsAt(pos, state.getBlock());
    }

    /** Placing or removing a computer drops the cached peers of its level, as a cable does. */
    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        NetworkManager.get().invalidateAt(pos, level);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        super.onRemove(state, level, pos, newState, movedByPiston);
        NetworkManager.get().invalidateAt(pos, level);
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        // BaseEntityBlock draws nothing by default; MODEL makes the block's model render.
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Each placed computer gets its own entity, which holds the loaded item, energy, address,
        // port and libraries.
        return new ComputerBlockEntity(pos, state);
    }

    /**
     * Item-hand interaction:
     *   — FileItem / DirectoryItem → load it into the computer
     *   — UpgraderItem             → apply upgrade (consumed)
     *   — Redstone                 → convert to energy, charge the battery
     */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state,
            Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // The client answers SUCCESS at once so the hand swings; loading, upgrading and charging
        // happen only on the server.
        if (level.isClientSide) return ItemInteractionResult.SUCCESS;
        // If no computer entity is found at pos, the held item is ignored and the plain block
        // interaction takes over.
        if (!(level.getBlockEntity(pos) instanceof ComputerBlockEntity be)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        ItemStack held = player.getItemInHand(hand);

        // FileItem / DirectoryItem → load
        if (held.getItem() == WerewolfItems.FILE_ITEM.get()
                || held.getItem() == WerewolfItems.DIRECTORY_ITEM.get()) {
            // The computer keeps a copy and the player keeps the item. Loading uses nothing up and
            // replaces whatever was loaded before.
            be.setLoadedItem(held.copy());
            player.sendSystemMessage(Component.literal(
                "§a[Computer] Loaded: " + (held.getItem() == WerewolfItems.DIRECTORY_ITEM.get()
                    ? DirectoryItem.getDirectoryName(held) : FileItem.getFileName(held))));
            return ItemInteractionResult.CONSUME;
        }

        // Upgrader → apply effect
        if (held.getItem() instanceof UpgraderItem) {
            String type = UpgraderItem.getType(held);
            // Only the unknown-type message starts with §c. Results such as "already unlocked" or
            // "already in creative mode" therefore still use up one upgrader outside creative.
            String result = applyUpgrader(be, type);
            player.sendSystemMessage(Component.literal(result));
            // consume one upgrader (unless in creative or the type was unknown)
            if (!player.getAbilities().instabuild && !result.startsWith("§c")) {
                held.shrink(1);
            }
            return ItemInteractionResult.CONSUME;
        }

        // Redstone → add energy
        if (held.is(Items.REDSTONE)) {
            // In creative mode the entity reports its current energy as the maximum, so needed is
            // 0 and no dust is ever taken.
            int needed = be.getEnergyMax() - be.getEnergyCurrent();
            if (needed <= 0) {
                player.sendSystemMessage(Component.literal("§e[Computer] Battery already full."));
                return ItemInteractionResult.CONSUME;
            }
            // Energy gained per piece of redstone
            int energyPerRedstone = ComputerBlockEntity.REDSTONE_ENERGY_VALUE;
            // This is ceiling division. Needing 2500 at 1000 per piece takes (2500 + 999) / 1000 =
            // 3 pieces; with only 2 in hand, 2 are used and 2000 is gained.
            int redstoneNeeded = (needed + energyPerRedstone - 1) / energyPerRedstone;
            int redstoneToConsume = Math.min(redstoneNeeded, held.getCount());
            int gained = redstoneToConsume * energyPerRedstone;
            // addEnergy caps the stored total at the maximum, so the figure in parentheses shows
            // the actual level after charging.
            be.addEnergy(gained);
            if (!player.getAbilities().instabuild) held.shrink(redstoneToConsume);
            player.sendSystemMessage(Component.literal(
                "§a[Computer] Battery: +" + gained + " (" + be.getEnergyCurrent() + "/" + be.getEnergyMax() + ")"));
            return ItemInteractionResult.CONSUME;
        }

        // Any other held item gets the default handling, which leads on to useWithoutItem.
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    /** Applies an upgrader to the computer. Returns a status message. */
    private static String applyUpgrader(ComputerBlockEntity be, String type) {
        switch (type) {
            case "battery" -> {
                // The bonus raises the cap and adds that same amount of energy. For example, max
                // 50000 with 20000 stored becomes max 150000 with 120000 stored.
                int bonus = ComputerBlockEntity.BATTERY_UPGRADE_BONUS;
                be.increaseEnergyMax(bonus);
                be.addEnergy(bonus); // fill the new extra capacity
                return "§a[Computer] Battery upgraded: +" + bonus + " max energy (now " + be.getEnergyMax() + ").";
            }
            case "creative" -> {
                // Turning creative mode on also tops energy up to the maximum inside
                // setCreativeMode.
                if (be.isCreativeMode()) return "§e[Computer] Already in creative mode.";
                be.setCreativeMode(true);
                return "§d[Computer] Creative mode ENABLED — unlimited energy & all libraries.";
            }
            default -> {
                // "lib_<name>" pattern
                if (type.startsWith("lib_")) {
                    // Any text after the prefix is accepted; for example, lib_network unlocks
                    // network. A free library such as math reports "already unlocked", and so does
                    // any listed library while in creative mode.
                    String lib = type.substring("lib_".length());
                    if (be.isLibraryUnlocked(lib)) return "§e[Computer] Library '" + lib + "' is already unlocked.";
                    be.unlockLibrary(lib);
                    return "§a[Computer] Library '" + lib + "' UNLOCKED.";
                }
                return "§c[Computer] Unknown upgrader type: " + type;
            }
        }
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
            Player player, BlockHitResult hit) {
        // A shift-click shows the status. A plain click re-runs the loaded item, or gives a hint
        // when nothing is loaded.
        if (level.isClientSide) return InteractionResult.SUCCESS;

        if (!(level.getBlockEntity(pos) instanceof ComputerBlockEntity be)) {
            return InteractionResult.PASS;
        }

        // Shift+right-click: show status (address, energy, libs, peers)
        if (player.isShiftKeyDown()) {
            sendStatus(player, be);
            return InteractionResult.CONSUME;
        }

        // Normal right-click: re-run the loaded script
        ItemStack loaded = be.getLoadedItem();
        if (loaded.isEmpty()) {
            player.sendSystemMessage(Component.literal(
                "§e[Computer] No file loaded. Right-click with a FileItem or DirectoryItem.\n§7Shift+right-click for status."));
            return InteractionResult.CONSUME;
        }

        // Extract source + filesystem
        String source = null;
        // Unlike the redstone path, a file here runs under its own name. This default survives
        // only for an item of neither kind, which also leaves source null.
        String name = "computer";
        Map<String, String> filesystem = new HashMap<>();

        if (loaded.getItem() == WerewolfItems.FILE_ITEM.get()) {
            WerewolfFile file = FileItem.getFile(loaded);
            source = file.getContent();
            name = file.getName();
            filesystem.put(name, source);
        } else if (loaded.getItem() == WerewolfItems.DIRECTORY_ITEM.get()) {
            WerewolfDirectory dir = DirectoryItem.getDirectory(loaded);
            filesystem = flattenDirectory(dir);
            source = findMain(dir);
            name = "main.wwf";

            // findMain searches the whole tree. When it finds nothing, the full listing is sent so
            // the player can see which names exist.
            if (source == null) {
                // Tell the user exactly what IS in the directory
                StringBuilder sb = new StringBuilder();
                sb.append("§c[Computer] No 'main' file found in directory '")
                  .append(dir.getName()).append("'.\n");
                listContents(dir, "", sb);
                // The empty note is added only when the top directory has neither files nor
                // subdirectories, which is exactly when listContents wrote nothing.
                if (dir.getFiles().isEmpty() && dir.getSubDirectories().isEmpty()) {
                    sb.append("§7(the directory is empty)");
                }
                player.sendSystemMessage(Component.literal(sb.toString()));
                return InteractionResult.CONSUME;
            }
        }

        if (source == null) return InteractionResult.CONSUME;

        ScriptManager mgr = ScriptManager.getInstance();
        if (mgr == null) return InteractionResult.CONSUME;

        // On the server the acting player is a ServerPlayer and the level a ServerLevel. Script
        // output goes back to the player who clicked.
        mgr.runScriptOnComputer(source, name,
                (ServerPlayer) player, (ServerLevel) level, filesystem, be,
                msg -> player.sendSystemMessage(Component.literal(msg)));

        return InteractionResult.CONSUME;
    }

    /** Flattens a WerewolfDirectory into a map of path → content recursively. */
    private static Map<String, String> flattenDirectory(WerewolfDirectory dir) {
        Map<String, String> out = new HashMap<>();
        // Starting with an empty prefix keeps a leading slash off the top-level keys.
        flattenInto(dir, out, "");
        return out;
    }

    private static void flattenInto(WerewolfDirectory dir, Map<String, String> out, String prefix) {
        for (WerewolfFile f : dir.getFiles()) {
            // Paths join directory names with '/', so util.wwf inside lib becomes lib/util.wwf.
            String key = prefix.isEmpty() ? f.getName() : prefix + "/" + f.getName();
            out.put(key, f.getContent());
            // Top-level files are also reachable by their name without extension
            if (prefix.isEmpty() && f.getName().contains(".")) {
                String base = f.getName().substring(0, f.getName().lastIndexOf('.'));
                if (!out.containsKey(base)) {
                    out.put(base, f.getContent());
                }
            }
        }
        for (WerewolfDirectory sub : dir.getSubDirectories()) {
            // Subdirectories are handled after their parent's files, and prefixes grow one level
            // at a time; for example, b inside a becomes a/b.
            flattenInto(sub, out, prefix.isEmpty() ? sub.getName() : prefix + "/" + sub.getName());
        }
    }

    /** Sends a status message: address, energy, libs, peers. */
    private static void sendStatus(Player player, ComputerBlockEntity be) {
        // getAddress may assign and save a new address the first time status is shown. Library
        // names pass through a TreeSet so they print in alphabetical order, and the peers line
        // appears only when NetworkManager finds at least one peer.
        StringBuilder sb = new StringBuilder();
        sb.append("§6=== Computer Status ===\n");
        sb.append("§eAddress  : §f").append(be.getAddress()).append("\n");
        sb.append("§eEnergy   : §f").append(be.getEnergyCurrent())
          .append(" §7/ §f").append(be.getEnergyMax());
        if (be.isCreativeMode()) sb.append(" §d(creative)");
        sb.append("\n");
        sb.append("§eLibraries: §f").append(String.join(", ",
            new TreeSet<>(be.getUnlockedLibraries()))).append("\n");

        List<ComputerBlockEntity> peers = NetworkManager.get().findPeers(be);
        if (!peers.isEmpty()) {
            sb.append("§ePeers    : §f");
            boolean first = true;
            for (ComputerBlockEntity p : peers) {
                if (!first) sb.append(", ");
                sb.append(p.getAddress());
                first = false;
            }
            sb.append("\n");
        }
        player.sendSystemMessage(Component.literal(sb.toString()));
    }

    /** Recursively appends a human-readable listing of dir contents to sb. */
    private void listContents(WerewolfDirectory dir, String indent, StringBuilder sb) {
        // At each level files come before subdirectories, and each level down adds two spaces of
        // indent.
        for (WerewolfFile f : dir.getFiles()) {
            sb.append("§7").append(indent).append("- §f").append(f.getName()).append("\n");
        }
        for (WerewolfDirectory sub : dir.getSubDirectories()) {
            sb.append("§6").append(indent).append("[+] ").append(sub.getName()).append("\n");
            listContents(sub, indent + "  ", sb);
        }
    }

    /** Searches the directory tree for a file named `main` (with any extension). */
    @Nullable
    private String findMain(WerewolfDirectory dir) {
        // Search order is: the exact names main.wwf, main.ww and main in this directory; then any
        // file here whose name before the last dot is main in any case, such as MAIN.txt; then
        // each subdirectory, depth-first. The first match's content is returned, and callers run
        // it as main.wwf whatever its real name.
        for (String candidate : new String[]{"main.wwf", "main.ww", "main"}) {
            WerewolfFile f = dir.getFile(candidate);
            if (f != null) return f.getContent();
        }
        for (WerewolfFile f : dir.getFiles()) {
            String n = f.getName();
            int dot = n.lastIndexOf('.');
            String base = dot >= 0 ? n.substring(0, dot) : n;
            if (base.equalsIgnoreCase("main")) return f.getContent();
        }
        for (WerewolfDirectory sub : dir.getSubDirectories()) {
            String found = findMain(sub);
            if (found != null) return found;
        }
        return null;
    }
}
