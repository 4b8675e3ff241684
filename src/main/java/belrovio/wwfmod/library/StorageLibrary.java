/*
 * Lets scripts find, inspect and move items between containers around a Computer block, as the
 * storage namespace. Each call looks up the executing computer and its server level, then
 * dispatches on the method name. Targets are either side strings relative to the computer or
 * LocationObject values returned by linked, which walks the connected cable blocks. resolveTarget
 * turns both kinds into a position that must hold a Container, and chestAt widens a chest to its
 * double-chest compound. All transfers share insertStack, which merges into matching stacks before
 * filling empty slots, and a move marks both containers changed only when items actually shifted.
 */
package belrovio.wwfmod.library;

import belrovio.wwfmod.block.CableBlock;
import belrovio.wwfmod.block.ComputerBlockEntity;
import belrovio.wwfmod.lang.interpreter.Environment;
import belrovio.wwfmod.lang.interpreter.NativeObjectWrapper;
import belrovio.wwfmod.lang.interpreter.WerewolfRuntimeException;
import belrovio.wwfmod.lang.interpreter.WerewolfValue;
import belrovio.wwfmod.library.api.WerewolfLibrary;
import belrovio.wwfmod.runtime.ScriptContext;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;

/**
 * {@code storage} library — enumerate, move, and inspect items between
 * containers. Containers next to the cable network attached to the computer
 * are reachable as Location objects via {@code linked()}.
 *
 * <h3>Core operations</h3>
 * <ul>
 *   <li>{@code adjacent()                       -> list<string>}：sides with chest</li>
 *   <li>{@code linked()                          -> list<Location>}：reachable chests via the cable network</li>
 *   <li>{@code contents(source)             -> list<SlotInfo>}</li>
 *   <li>{@code itemCount(source, itemId) -> int}：total count of the given item</li>
 *   <li>{@code transfer(from, to, itemId, count) -> int}：move up to count items；returns moved count</li>
 *   <li>{@code transferAll(from, to)          -> int}：dump whole inventory；returns moved count</li>
 *   <li>{@code transferSlot(from, slot, to)     -> bool}：move one slot；returns success</li>
 * </ul>
 *
 * <p>source / target can be side strings (e.g. {@code "north"}) for adjacent
 * chests, or a Location Object pointing to a remote chest.
 */
public class StorageLibrary implements WerewolfLibrary {

    @Override
    public String getId() {
        return "storage";
    }

    @Override
    public void inject(String alias, Environment env, ScriptContext ctx) {
        env.define(alias, WerewolfValue.ofNative(new StorageNamespace(ctx)));
    }

    // ----------------------------------------------------------------
    // Namespace
    // ----------------------------------------------------------------

    public static class StorageNamespace extends NativeObjectWrapper {

        /**
         * Held instead of a computer, so the executor is resolved on every call.
         */
        private final ScriptContext ctx;

        StorageNamespace(ScriptContext ctx) {
            this.ctx = ctx;
        }

        /**
         * Turns a missing executor into a script error, so callMethod and resolveTarget can use
         * the result directly.
         */
        private ComputerBlockEntity exec() {
            ComputerBlockEntity e = ctx.getExecutor();
            if (e == null) throw new WerewolfRuntimeException("storage library only works on a Computer block.");
            return e;
        }

        /**
         * Uses the same alias table as the redstone library. A misspelt side fails with an error,
         * while a valid side with no container only makes resolveTarget return null.
         */
        private static Direction parseSide(String side) {
            return switch (side.toLowerCase()) {
                case "up", "top", "u" -> Direction.UP;
                case "down", "bottom", "d" -> Direction.DOWN;
                case "north", "n" -> Direction.NORTH;
                case "south", "s" -> Direction.SOUTH;
                case "east", "e" -> Direction.EAST;
                case "west", "w" -> Direction.WEST;
                default -> throw new WerewolfRuntimeException(
                        "Invalid side '" + side + "'. Use up, down, north, south, east, west.");
            };
        }

        /**
         * 把 source/target 参数（side 字符串或 Location 对象）解析成 BlockPos。
         * side 基于 Computer 所在位置计算；Location 对象直接用其坐标。
         */
        private BlockPos resolveTarget(WerewolfValue v) {
            ComputerBlockEntity comp = exec();
            ServerLevel level = (ServerLevel) comp.getLevel();
            if (level == null) throw new WerewolfRuntimeException("no level");

            // A string is always treated as a side, so a malformed string throws from parseSide,
            // while a valid side with no Container block entity returns null.
            if (v.isString()) {
                Direction d = parseSide(v.asString());
                BlockPos adj = comp.getBlockPos().relative(d);
                // 必须是个箱子
                if (isChest(level, adj)) return adj;
                return null;
            }
            // A LocationObject is checked again each time, because the block at its position may
            // have changed since linked produced it; any other value type returns null, so callers
            // report 0, false or an empty list.
            if (v.isNative() && v.asNative() instanceof LocationObject loc) {
                return isChest(level, loc.pos) ? loc.pos : null;
            }
            return null;
        }

        /**
         * Any block entity implementing Container passes, so barrels, hoppers and furnaces count
         * here as well as chests.
         */
        private static boolean isChest(ServerLevel level, BlockPos pos) {
            BlockEntity be = level.getBlockEntity(pos);
            return be instanceof Container;
        }

        /**
         * Returns the block entity itself unless it is a chest; for a chest, the compound from
         * ChestBlock.getContainer is preferred so both halves of a double chest act as one
         * inventory, and a null compound falls back to the single half.
         */
        private static Container chestAt(ServerLevel level, BlockPos pos) {
            BlockEntity be = level.getBlockEntity(pos);
            if (!(be instanceof Container c)) return null;
            // 双箱：用 ChestBlock.getContainer 处理复合
            if (be instanceof ChestBlockEntity
                    && level.getBlockState(pos).getBlock() instanceof ChestBlock cb) {
                Container compound = ChestBlock.getContainer(cb, level.getBlockState(pos),
                        level, pos, true);
                if (compound != null) return compound;
            }
            return c;
        }

        @Override
        public WerewolfValue callMethod(String method, List<WerewolfValue> args) {
            // The executor and level are resolved once here for dispatch, and resolveTarget
            // resolves them again for each target argument.
            ComputerBlockEntity comp = exec();
            ServerLevel level = (ServerLevel) comp.getLevel();
            if (level == null) throw new WerewolfRuntimeException("no level");
            BlockPos pos = comp.getBlockPos();

            return switch (method) {

                /* ---- 列出相邻的箱子（Computer 周围 6 面） ---- */
                case "adjacent" -> {
                    List<WerewolfValue> out = new ArrayList<>();
                    for (Direction d : Direction.values()) {
                        if (isChest(level, pos.relative(d))) {
                            out.add(WerewolfValue.ofString(d.getName()));
                        }
                    }
                    yield WerewolfValue.ofList(out);
                }

                /* ---- 通过电缆网络可达的额外箱子 ---- */
                case "linked" -> {
                    List<WerewolfValue> out = new ArrayList<>();
                    // BFS on cable
                    Set<BlockPos> cables = new HashSet<>();
                    Set<BlockPos> visited = new HashSet<>();
                    Deque<BlockPos> queue = new ArrayDeque<>();
                    // Seeds the search with cables touching the computer; marking each cable
                    // visited when it is enqueued keeps it from being queued twice.
                    for (Direction d : Direction.values()) {
                        BlockPos n = pos.relative(d);
                        if (level.getBlockState(n).getBlock() instanceof CableBlock) {
                            queue.add(n);
                            visited.add(n);
                            cables.add(n);
                        }
                    }
                    while (!queue.isEmpty()) {
                        BlockPos cur = queue.poll();
                        // The cap is checked when a cable is dequeued, so visited can pass 4096 by
                        // the cables added in the last expansion; cables still queued at the break
                        // stay in cables and are scanned for containers, but they are not
                        // expanded.
                        if (visited.size() > 4096) break;
                        for (Direction d : Direction.values()) {
                            BlockPos n = cur.relative(d);
                            if (visited.contains(n)) continue;
                            if (level.getBlockState(n).getBlock() instanceof CableBlock) {
                                visited.add(n);
                                cables.add(n);
                                queue.add(n);
                            }
                        }
                    }
                    // 每条 cable 的 6 邻居找 chest
                    Set<BlockPos> seenChests = new HashSet<>();
                    // A container touching several cables is listed once because of seenChests. A
                    // container beside the computer but touching no cable is left out. The order
                    // follows HashSet iteration, not distance. The two halves of a double chest
                    // are listed as separate Locations, though chestAt resolves each to the same
                    // compound.
                    for (BlockPos c : cables) {
                        for (Direction d : Direction.values()) {
                            BlockPos n = c.relative(d);
                            if (seenChests.contains(n)) continue;
                            if (isChest(level, n)) {
                                seenChests.add(n);
                                out.add(WerewolfValue.ofNative(new LocationObject(n)));
                            }
                        }
                    }
                    yield WerewolfValue.ofList(out);
                }

                /* ---- 列出箱子内容 ---- */
                case "contents" -> {
                    // A yield inside the if leaves the switch at once, so an unresolved target
                    // gives an empty list rather than an error.
                    BlockPos target = resolveTarget(args.get(0));
                    if (target == null) yield WerewolfValue.ofList(List.of());
                    Container c = chestAt(level, target);
                    if (c == null) yield WerewolfValue.ofList(List.of());
                    List<WerewolfValue> out = new ArrayList<>();
                    // Empty slots are skipped, so slot numbers are real container indices that may
                    // have gaps, running across both halves of a double chest; each SlotInfo
                    // records the stack as it is at this moment.
                    for (int i = 0; i < c.getContainerSize(); i++) {
                        ItemStack stack = c.getItem(i);
                        if (stack.isEmpty()) continue;
                        out.add(WerewolfValue.ofNative(new SlotInfo(i,
                                BuiltInRegistries.ITEM.getKey(stack.getItem()).toString(),
                                stack.getCount())));
                    }
                    yield WerewolfValue.ofList(out);
                }

                /* ---- 指定物品总数 ---- */
                case "itemCount" -> {
                    BlockPos target = resolveTarget(args.get(0));
                    if (target == null) yield WerewolfValue.ofInt(0);
                    Container c = chestAt(level, target);
                    if (c == null) yield WerewolfValue.ofInt(0);
                    // normId completes a bare name, so "diamond" matches "minecraft:diamond"; only
                    // the registry id is compared, so stacks that differ in components are summed
                    // together.
                    String itemId = normId(args.get(1).asString());
                    int total = 0;
                    for (int i = 0; i < c.getContainerSize(); i++) {
                        ItemStack stack = c.getItem(i);
                        if (stack.isEmpty()) continue;
                        String sid = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
                        if (sid.equals(itemId)) total += stack.getCount();
                    }
                    yield WerewolfValue.ofInt(total);
                }

                /* ---- 指定物品转移（按 itemId + count）---- */
                case "transfer" -> {
                    // Both targets are resolved before either is checked, so a malformed side
                    // string in either argument throws even when the other one is fine.
                    BlockPos from = resolveTarget(args.get(0));
                    BlockPos to = resolveTarget(args.get(1));
                    if (from == null || to == null) yield WerewolfValue.ofInt(0);
                    String itemId = normId(args.get(2).asString());
                    // Negative requests are clamped to 0, and the check below turns 0 into a 0
                    // result without touching either container.
                    int wanted = (int) Math.max(0, args.get(3).asInt());
                    Container src = chestAt(level, from);
                    Container dst = chestAt(level, to);
                    if (src == null || dst == null || wanted == 0) yield WerewolfValue.ofInt(0);
                    int moved = transferItem(src, dst, itemId, wanted);
                    yield WerewolfValue.ofInt(moved);
                }

                /* ---- 全量转移 ---- */
                case "transferAll" -> {
                    BlockPos from = resolveTarget(args.get(0));
                    BlockPos to = resolveTarget(args.get(1));
                    if (from == null || to == null) yield WerewolfValue.ofInt(0);
                    Container src = chestAt(level, from);
                    Container dst = chestAt(level, to);
                    if (src == null || dst == null) yield WerewolfValue.ofInt(0);
                    int total = 0;
                    // Every source slot is visited once; insertStack works on a copy, so a source
                    // slot changes only through the setItem calls below.
                    for (int i = 0; i < src.getContainerSize(); i++) {
                        ItemStack stack = src.getItem(i);
                        if (stack.isEmpty()) continue;
                        ItemStack moved = insertStack(dst, stack);
                        // diff is the amount that fitted: a 64-stack with room for 40 leaves 24
                        // remaining, so 40 is counted and the slot is set to the 24 left over; a
                        // stack that fits nowhere gives a diff of 0 and leaves the slot untouched.
                        int diff = stack.getCount() - moved.getCount();
                        if (diff > 0) {
                            total += diff;
                            if (moved.isEmpty()) {
                                src.setItem(i, ItemStack.EMPTY);
                            } else {
                                src.setItem(i, moved);
                            }
                        }
                    }
                    if (total > 0) {
                        src.setChanged();
                        dst.setChanged();
                    }
                    yield WerewolfValue.ofInt(total);
                }

                /* ---- 单槽移动 ---- */
                case "transferSlot" -> {
                    BlockPos from = resolveTarget(args.get(0));
                    BlockPos to = resolveTarget(args.get(2));
                    int slot = (int) args.get(1).asInt();
                    if (from == null || to == null) yield WerewolfValue.ofBool(false);
                    Container src = chestAt(level, from);
                    Container dst = chestAt(level, to);
                    // The slot index is checked against the source's size, which for a double
                    // chest is the size of the compound.
                    if (src == null || dst == null || slot < 0 || slot >= src.getContainerSize())
                        yield WerewolfValue.ofBool(false);
                    ItemStack stack = src.getItem(slot);
                    if (stack.isEmpty()) yield WerewolfValue.ofBool(false);
                    ItemStack remaining = insertStack(dst, stack);
                    // Any partial move counts as success: 64 items with room for 10 leave 54 in
                    // the slot and return true, so false means nothing moved.
                    if (remaining.getCount() < stack.getCount()) {
                        src.setItem(slot, remaining.isEmpty() ? ItemStack.EMPTY : remaining);
                        src.setChanged();
                        dst.setChanged();
                        yield WerewolfValue.ofBool(true);
                    }
                    yield WerewolfValue.ofBool(false);
                }

                default -> throw new WerewolfRuntimeException(
                        "storage." + method + "() not found.");
            };
        }

        /* ---- 工具 ---- */

        private static String normId(String id) {
            // An id containing a colon is used as given; otherwise the minecraft namespace is
            // added, so "oak_log" becomes "minecraft:oak_log".
            return id.contains(":") ? id : "minecraft:" + id;
        }

        /**
         * Scans source slots in order until count items have moved or the slots run out; asking
         * for 100 from two 64-stacks, given room, takes 64 from the first and 36 from the second.
         * Each chunk is a copy holding only the amount still needed, and only what actually went
         * in is removed from the source.
         */
        private static int transferItem(Container src, Container dst, String itemId, int count) {
            int moved = 0;
            for (int i = 0; i < src.getContainerSize() && moved < count; i++) {
                ItemStack stack = src.getItem(i);
                if (stack.isEmpty()) continue;
                String sid = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
                if (!sid.equals(itemId)) continue;

                int needed = count - moved;
                int take = Math.min(stack.getCount(), needed);
                if (take <= 0) continue;

                ItemStack chunk = stack.copy();
                chunk.setCount(take);
                ItemStack leftover = insertStack(dst, chunk);
                int actuallyMoved = take - leftover.getCount();
                if (actuallyMoved > 0) {
                    // Shrinks the stack object returned by getItem in place, then puts
                    // ItemStack.EMPTY into the slot if that stack is now empty.
                    stack.shrink(actuallyMoved);
                    if (stack.isEmpty()) src.setItem(i, ItemStack.EMPTY);
                    moved += actuallyMoved;
                }
            }
            if (moved > 0) {
                src.setChanged();
                dst.setChanged();
            }
            return moved;
        }

        /** 把 stack 尽可能装进 container 的空槽/同物品未满槽。返回未装入的余量（getCount==0 表示全装）。 */
        private static ItemStack insertStack(Container dst, ItemStack stack) {
            // Works on a copy, so the caller's stack is never changed here; callers compare counts
            // to learn how much moved.
            ItemStack remaining = stack.copy();
            // 第一遍：尝试合并到已有同类槽位
            for (int i = 0; i < dst.getContainerSize() && !remaining.isEmpty(); i++) {
                ItemStack existing = dst.getItem(i);
                // The moved stack itself is skipped, so a move within one container (or between the
                // halves of a double chest) does not grow it and then empty its slot.
                if (existing.isEmpty() || existing == stack || !dst.canPlaceItem(i, remaining)) continue;
                if (!ItemStack.isSameItemSameComponents(existing, remaining)) continue;
                int maxStack = existing.getMaxStackSize();
                int canAdd = maxStack - existing.getCount();
                if (canAdd <= 0) continue;
                int add = Math.min(canAdd, remaining.getCount());
                existing.grow(add);
                remaining.shrink(add);
            }
            // 第二遍：尝试放到空槽
            for (int i = 0; i < dst.getContainerSize() && !remaining.isEmpty(); i++) {
                if (!dst.getItem(i).isEmpty() || !dst.canPlaceItem(i, remaining)) continue;
                // 按物品与容器的堆叠上限截断
                ItemStack toPut = remaining.copy();
                // Capped by both the item's and the container's stack limit, so an amount above
                // the lower limit is spread over several empty slots.
                int max = Math.min(toPut.getMaxStackSize(), dst.getMaxStackSize());
                if (toPut.getCount() > max) toPut.setCount(max);
                dst.setItem(i, toPut);
                remaining.shrink(toPut.getCount());
            }
            return remaining;
        }
    }

    /**
     * 轻量 Location Object，暴露 x/y/z 与 toString。
     */
    public static class LocationObject extends NativeObjectWrapper {
        /**
         * Package-visible so that resolveTarget can read the position directly.
         */
        final BlockPos pos;

        public LocationObject(BlockPos pos) {
            this.pos = pos;
        }

        @Override
        public WerewolfValue getField(String field) {
            // Unknown field names give NULL here, while unknown method names below throw.
            return switch (field) {
                case "x" -> WerewolfValue.ofInt(pos.getX());
                case "y" -> WerewolfValue.ofInt(pos.getY());
                case "z" -> WerewolfValue.ofInt(pos.getZ());
                default -> WerewolfValue.NULL;
            };
        }

        @Override
        public WerewolfValue callMethod(String method, List<WerewolfValue> args) {
            return switch (method) {
                case "x" -> WerewolfValue.ofInt(pos.getX());
                case "y" -> WerewolfValue.ofInt(pos.getY());
                case "z" -> WerewolfValue.ofInt(pos.getZ());
                // Formats as "(x,y,z)" with no spaces, for example "(10,64,-3)".
                case "toString" -> WerewolfValue.ofString(
                        "(" + pos.getX() + "," + pos.getY() + "," + pos.getZ() + ")");
                default -> throw new WerewolfRuntimeException("Location has no method '" + method + "'");
            };
        }
    }

    /**
     * 指代容器内某一槽位的内容。只暴露 slot/item/count。
     */
    public static class SlotInfo extends NativeObjectWrapper {
        /**
         * The values are copied in when contents builds the object and are never refreshed.
         */
        final int slot;
        final String item;
        final int count;

        public SlotInfo(int slot, String item, int count) {
            this.slot = slot;
            this.item = item;
            this.count = count;
        }

        @Override
        public WerewolfValue getField(String field) {
            return switch (field) {
                case "slot" -> WerewolfValue.ofInt(slot);
                case "item" -> WerewolfValue.ofString(item);
                case "count" -> WerewolfValue.ofInt(count);
                default -> WerewolfValue.NULL;
            };
        }

        /**
         * Because this delegates to getField, an unknown method name returns NULL instead of
         * raising an error, unlike LocationObject.
         */
        @Override
        public WerewolfValue callMethod(String method, List<WerewolfValue> args) {
            // field-style access also accepted via method syntax
            return getField(method);
        }
    }
}
