/*
 * Finds the computers reachable from a computer through chains of adjacent cable blocks, and
 * caches each discovered network per level. findPeers checks the six neighbours of the computer
 * for cables and runs computeReachable from each one. That method walks breadth-first over cables
 * and collects the computer block entities touching them. Results are stored under every cable
 * position of the walked network, so a later lookup from any cable in it hits the cache, and
 * invalidateAt drops a level's whole cache. All public methods synchronize on the one shared
 * instance, which guards the cache.
 */
package belrovio.wwfmod.network;

import belrovio.wwfmod.block.CableBlock;
import belrovio.wwfmod.block.ComputerBlock;
import belrovio.wwfmod.block.ComputerBlockEntity;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Manages Digital Cable networks: finding peer computers reachable from a given
 * computer's ports via connected cable traces.
 */
public class NetworkManager {
    private static final NetworkManager INSTANCE = new NetworkManager();
    public static NetworkManager get() { return INSTANCE; }

    /**
     * Levels are keyed by identity, not equals. Each inner map points every cable position of a
     * network at one shared set of its computers.
     */
    private final Map<Level, Map<BlockPos, Set<ComputerBlockEntity>>> cache = new IdentityHashMap<>();

    /**
     * pos is not used: the whole level's entry is dropped and rebuilt lazily on the next lookup.
     */
    public synchronized void invalidateAt(BlockPos pos, Level level) {
        // Simple approach: clear entire level cache map and rebuild lazily
        cache.remove(level);
    }

    public synchronized List<ComputerBlockEntity> findPeers(ComputerBlockEntity me) {
        Level level = me.getLevel();
        // A block entity that is not yet in a level gets an empty list.
        if (level == null) return List.of();
        Set<ComputerBlockEntity> peers = new HashSet<>();
        // From each port of me, walk connected cables
        for (Direction d : Direction.values()) {
            BlockPos cablePos = me.getBlockPos().relative(d);
            if (!(level.getBlockState(cablePos).getBlock() instanceof CableBlock)) continue;
            // BFS from that cable
            peers.addAll(computeReachable(level, cablePos));
        }
        // me is normally found because it touches its own cable. It is removed from this local
        // copy, so the cached sets keep it.
        peers.remove(me);
        return new ArrayList<>(peers);
    }

    public synchronized ComputerBlockEntity findPeerByAddress(ComputerBlockEntity me, String address) {
        // Calls findPeers while already holding the lock, which is allowed because Java monitors
        // are re-entrant for the same thread. equalsIgnoreCase returns false for a null address,
        // so that case finds nothing.
        for (ComputerBlockEntity peer : findPeers(me)) {
            if (peer.getAddress().equalsIgnoreCase(address)) return peer;
        }
        return null;
    }

    private Set<ComputerBlockEntity> computeReachable(Level level, BlockPos start) {
        // Try cache first (keyed by any cable in network)
        Map<BlockPos, Set<ComputerBlockEntity>> levelCache = cache.computeIfAbsent(level, k -> new HashMap<>());
        Set<ComputerBlockEntity> cached = levelCache.get(start);
        if (cached != null) return cached;

        Set<BlockPos> visited = new HashSet<>();
        Set<ComputerBlockEntity> computers = new HashSet<>();
        Deque<BlockPos> queue = new ArrayDeque<>();
        queue.add(start);
        visited.add(start);
        while (!queue.isEmpty()) {
            BlockPos cur = queue.poll();
            // Stops the walk once more than 4096 positions, cables and computers together, are
            // recorded, which bounds the work on a very large cable mass.
            if (visited.size() > 4096) break; // safety
            for (Direction d : Direction.values()) {
                BlockPos n = cur.relative(d);
                if (visited.contains(n)) continue;
                BlockState st = level.getBlockState(n);
                if (st.getBlock() instanceof CableBlock) {
                    visited.add(n);
                    queue.add(n);
                } else if (st.getBlock() instanceof ComputerBlock) {
                    BlockEntity be = level.getBlockEntity(n);
                    // A computer block without the expected block entity is skipped and not marked
                    // visited.
                    if (be instanceof ComputerBlockEntity cbe) {
                        computers.add(cbe);
                        visited.add(n);
                    }
                }
            }
        }
        // Cache the result under every cable of this network
        for (BlockPos p : visited) {
            // Only cables become keys, since lookups always start from a cable. All keys share the
            // same set object, so callers must copy it rather than modify it, as findPeers does
            // with addAll.
            if (level.getBlockState(p).getBlock() instanceof CableBlock) {
                levelCache.put(p, computers);
            }
        }
        return computers;
    }
}
