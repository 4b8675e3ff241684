/*
 * Records packet traffic for one monitor block and relays it to players who subscribed. Each
 * logPacket call raises a running total, appends an entry to a bounded in-memory history and sends
 * a formatted line to every subscribed player who is online. A static weak set tracks loaded
 * monitors, and canSeeComputer searches connected cables to decide whether a computer shares this
 * monitor's network. Only the subscribers and the total are saved, so the history starts empty
 * after a reload.
 */
package belrovio.wwfmod.block;

import belrovio.wwfmod.library.network.PacketObject;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class NetworkMonitorBlockEntity extends BlockEntity {

    /**
     * Once the history passes 30 entries the oldest are dropped, while totalCaptured keeps
     * counting, so showHistory can show at most 30 entries.
     */
    private static final int MAX_HISTORY = 30;

    // All loaded monitors
    private static final Set<NetworkMonitorBlockEntity> ALL_MONITORS =
        Collections.newSetFromMap(new WeakHashMap<>());

    // Subscribed players and captured packet history
    private final Set<UUID> subscribers = new HashSet<>();

    /**
     * Not written by saveAdditional, so after a reload the history is empty while the captured
     * count is kept.
     */
    private final Deque<LogEntry> history = new ArrayDeque<>();
    private int totalCaptured = 0;

    public NetworkMonitorBlockEntity(BlockPos pos, BlockState state) {
        super(WerewolfBlocks.NETWORK_MONITOR_BE.get(), pos, state);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Locks the shared static set because WeakHashMap is not thread-safe. The weak keys also
        // let a monitor drop out of the set if it is collected without setRemoved running.
        synchronized (ALL_MONITORS) { ALL_MONITORS.add(this); }
    }

    @Override
    public void setRemoved() {
        // Leaves the registry before the base removal runs, so getAllMonitors stops returning this
        // monitor.
        synchronized (ALL_MONITORS) { ALL_MONITORS.remove(this); }
        super.setRemoved();
    }

    // ── Subscription ─────────────────────────────────────────────────────────

    public void subscribe(UUID playerId) {
        // Subscribing twice has no extra effect because subscribers is a set. setChanged makes
        // sure the new set is saved.
        subscribers.add(playerId);
        setChanged();
    }

    public void unsubscribe(UUID playerId) {
        subscribers.remove(playerId);
        setChanged();
    }

    public boolean isSubscribed(UUID playerId) {
        return subscribers.contains(playerId);
    }

    public int getCapturedCount() { return totalCaptured; }

    // ── Packet logging ────────────────────────────────────────────────────────

    public void logPacket(ComputerBlockEntity sender, ComputerBlockEntity receiver, PacketObject pkt) {
        // pkt must not be null. A null sender is shown as "?", a null receiver as "*broadcast*",
        // and a null value as the text "null", which formatLine then leaves out. The headers are
        // copied into a LinkedHashMap that keeps the source's iteration order, so later changes to
        // the packet do not alter this entry.
        totalCaptured++;
        LogEntry e = new LogEntry(
            sender   != null ? sender.getAddress()   : "?",
            receiver != null ? receiver.getAddress() : "*broadcast*",
            pkt.getName(),
            pkt.getValue() != null ? pkt.getValue().asString() : "null",
            new LinkedHashMap<>(pkt.getHeaders())
        );
        // Keeps the history capped: adding the 31st entry makes the size 31, and the loop then
        // removes the oldest.
        history.addLast(e);
        while (history.size() > MAX_HISTORY) history.removeFirst();
        setChanged();

        // Push to all subscribed players who are still online
        if (!subscribers.isEmpty() && level != null) {
            MinecraftServer server = level.getServer();
            // With no server available the entry stays recorded but no message is sent.
            if (server == null) return;
            Component msg = formatLine(e);
            // Loops over a copy of the subscriber set. Offline players are skipped but stay
            // subscribed, so they receive lines again once they are back online.
            for (UUID uuid : new ArrayList<>(subscribers)) {
                ServerPlayer p = server.getPlayerList().getPlayer(uuid);
                if (p != null) p.sendSystemMessage(msg);
            }
        }
    }

    // ── Display ───────────────────────────────────────────────────────────────

    public void showHistory(Player player, int last) {
        // The header shows the smaller of last and the history size. For example, last 5 with 3
        // entries prints "Last 3".
        if (history.isEmpty()) {
            player.sendSystemMessage(Component.literal("§7[Monitor] No packets captured yet."));
            return;
        }
        player.sendSystemMessage(Component.literal("§6=== Last " + Math.min(last, history.size()) + " packet(s) ==="));
        List<LogEntry> list = new ArrayList<>(history);
        // Entries print oldest first. For example, with 12 entries and last 5, start is 7 and
        // indices 7 to 11 are shown.
        int start = Math.max(0, list.size() - last);
        for (int i = start; i < list.size(); i++) {
            player.sendSystemMessage(formatLine(list.get(i)));
        }
    }

    /**
     * Builds one chat line as "from -> to | name", using section-sign colour codes. It adds "=
     * value" only when the value is non-empty and not "null", and appends the headers as "[k=v,
     * k=v]" in map order.
     */
    private static Component formatLine(LogEntry e) {
        StringBuilder sb = new StringBuilder();
        sb.append("§7[Monitor] §f").append(e.from).append(" §8-> §f").append(e.to)
          .append(" §7| §e").append(e.name);
        if (e.value != null && !e.value.isEmpty() && !e.value.equals("null")) {
            sb.append(" §7= §f").append(e.value);
        }
        if (!e.headers.isEmpty()) {
            sb.append(" §8[");
            boolean first = true;
            for (Map.Entry<String,String> h : e.headers.entrySet()) {
                if (!first) sb.append(", ");
                sb.append(h.getKey()).append("=").append(h.getValue());
                first = false;
            }
            sb.append("]");
        }
        return Component.literal(sb.toString());
    }

    // ── Network isolation ─────────────────────────────────────────────────────

    /** Returns true if {@code computer} is on the same cable network as this monitor. */
    public boolean canSeeComputer(ComputerBlockEntity computer) {
        // The search only starts from cables directly next to the monitor on one of its six faces.
        // A monitor with no adjacent cable sees no computer.
        if (level == null || computer == null) return false;
        for (Direction d : Direction.values()) {
            BlockPos adj = worldPosition.relative(d);
            BlockState st = level.getBlockState(adj);
            if (st.getBlock() instanceof CableBlock) {
                if (isOnSameNetwork(computer, adj)) return true;
            }
        }
        return false;
    }

    /**
     * Runs a breadth-first search that expands only through cable blocks. A computer block ends a
     * path: it is marked visited but its neighbours are not queued, so the search never passes
     * through a computer to reach another one. A match is found by comparing block positions.
     */
    private boolean isOnSameNetwork(ComputerBlockEntity computer, BlockPos myCablePos) {
        if (level == null) return false;
        Set<BlockPos> visited = new HashSet<>();
        Deque<BlockPos> queue = new ArrayDeque<>();
        queue.add(myCablePos);
        visited.add(myCablePos);
        while (!queue.isEmpty()) {
            BlockPos cur = queue.poll();
            // Stops once more than 4096 positions have been visited and returns false, even if the
            // computer lies further along the cable.
            if (visited.size() > 4096) break;
            for (Direction d : Direction.values()) {
                BlockPos n = cur.relative(d);
                if (visited.contains(n)) continue;
                BlockState st = level.getBlockState(n);
                if (st.getBlock() instanceof CableBlock) {
                    visited.add(n); queue.add(n);
                } else if (st.getBlock() instanceof ComputerBlock) {
                    if (n.equals(computer.getBlockPos())) return true;
                    visited.add(n);
                }
            }
        }
        return false;
    }

    // ── Static accessors ──────────────────────────────────────────────────────

    public static List<NetworkMonitorBlockEntity> getAllMonitors() {
        // Returns a copy made under the lock, so callers can iterate over it without holding the
        // lock.
        synchronized (ALL_MONITORS) { return new ArrayList<>(ALL_MONITORS); }
    }

    // ── NBT ───────────────────────────────────────────────────────────────────

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider reg) {
        // Writes each subscriber as a compound with a single "uuid" entry, followed by the running
        // total under "captured".
        super.saveAdditional(tag, reg);
        ListTag subs = new ListTag();
        for (UUID u : subscribers) {
            CompoundTag c = new CompoundTag();
            c.putUUID("uuid", u);
            subs.add(c);
        }
        tag.put("subscribers", subs);
        tag.putInt("captured", totalCaptured);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider reg) {
        super.loadAdditional(tag, reg);
        // Clears the set first so the loaded list replaces the current subscribers instead of
        // merging with them.
        subscribers.clear();
        if (tag.contains("subscribers")) {
            ListTag subs = tag.getList("subscribers", Tag.TAG_COMPOUND);
            for (int i = 0; i < subs.size(); i++) {
                CompoundTag c = subs.getCompound(i);
                // An entry without a "uuid" value is skipped.
                if (c.hasUUID("uuid")) subscribers.add(c.getUUID("uuid"));
            }
        }
        // A tag with no "captured" key resets the count to 0.
        totalCaptured = tag.getInt("captured");
    }

    // ── LogEntry ─────────────────────────────────────────────────────────────

    public static class LogEntry {
        /**
         * Holds the strings as they were when the packet was logged, together with the copied
         * header map.
         */
        public final String from, to, name, value;
        public final Map<String,String> headers;
        LogEntry(String from, String to, String name, String value, Map<String,String> headers) {
            this.from = from; this.to = to; this.name = name; this.value = value; this.headers = headers;
        }
    }
}
