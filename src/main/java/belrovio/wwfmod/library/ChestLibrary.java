/*
 * Exposes chest block entities to scripts. inject binds a ChestObject whose getAt and isChest look
 * up the block entity at integer coordinates in the script's level. getAt wraps a found chest in a
 * ChestInstanceObject, which reads slot contents from the live block entity and can also clear one
 * slot or the whole chest. Reads need no permission. The two clearing calls first pass through
 * AdminGuard.requireOp with the script context that ChestObject hands to each instance it creates.
 */
package belrovio.wwfmod.library;

import belrovio.wwfmod.lang.interpreter.Environment;
import belrovio.wwfmod.lang.interpreter.NativeObjectWrapper;
import belrovio.wwfmod.lang.interpreter.WerewolfRuntimeException;
import belrovio.wwfmod.lang.interpreter.WerewolfValue;
import belrovio.wwfmod.library.api.WerewolfLibrary;
import belrovio.wwfmod.runtime.AdminGuard;
import belrovio.wwfmod.runtime.ScriptContext;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;

/**
 * Chest library.
 *
 * Implements WerewolfLibrary. This library provides access to chest block entities
 * in the world and their container contents.
 *
 * Destructive operations (clearing) require operator status via AdminGuard.
 */
public class ChestLibrary implements WerewolfLibrary {

    @Override public String getId() { return "chest"; }

    @Override
    public void inject(String qualifiedName, Environment env, ScriptContext context) {
        // The name is always "chest", and the qualifiedName argument is not used, so an import
        // alias does not rename the binding.
        env.define("chest", WerewolfValue.ofNative(new ChestObject(context)));
    }

    public static class ChestObject extends NativeObjectWrapper {
        private final ScriptContext ctx;

        public ChestObject(ScriptContext ctx) {
            this.ctx = ctx;
        }

        @Override
        public WerewolfValue callMethod(String method, List<WerewolfValue> args) {
            switch (method) {
                // Coordinates arrive as script integers and are narrowed to int. If there is no
                // block entity at the position, or it is anything other than a chest, the call
                // ends in a runtime error naming the coordinates, so a script that may miss should
                // call isChest first.
                case "getAt": {
                    ServerLevel level = ctx.getLevel();
                    int x = (int) args.get(0).asInt(), y = (int) args.get(1).asInt(), z = (int) args.get(2).asInt();
                    BlockEntity be = level.getBlockEntity(new BlockPos(x, y, z));
                    if (be instanceof ChestBlockEntity) {
                        return WerewolfValue.ofNative(new ChestInstanceObject((ChestBlockEntity) be, ctx));
                    }
                    throw new WerewolfRuntimeException("No chest at (" + x + "," + y + "," + z + ")");
                }

                case "isChest": {
                    ServerLevel level = ctx.getLevel();
                    int x = (int) args.get(0).asInt(), y = (int) args.get(1).asInt(), z = (int) args.get(2).asInt();
                    BlockEntity be = level.getBlockEntity(new BlockPos(x, y, z));
                    // Returns false rather than throwing, even when there is no block entity at
                    // all, since instanceof is false for null.
                    return WerewolfValue.ofBool(be instanceof ChestBlockEntity);
                }
            }
            throw new WerewolfRuntimeException("chest." + method + "() not found.");
        }
    }

    public static class ChestInstanceObject extends NativeObjectWrapper {
        private final ChestBlockEntity chest;
        private final ScriptContext ctx;

        public ChestInstanceObject(ChestBlockEntity chest) {
            this(chest, null);
        }

        /**
         * The context is used only for the operator checks in clearSlot and clear.
         */
        public ChestInstanceObject(ChestBlockEntity chest, ScriptContext ctx) {
            this.chest = chest;
            this.ctx = ctx;
        }

        @Override
        public WerewolfValue callMethod(String method, List<WerewolfValue> args) {
            switch (method) {
                case "getSize": {
                    return WerewolfValue.ofInt(chest.getContainerSize());
                }

                case "getItemAt": {
                    int slot = (int) args.get(0).asInt();
                    ItemStack stack = chest.getItem(slot);
                    // Empty stacks report "air" instead of an id; any other stack reports its
                    // item's registry key, for example "minecraft:diamond" for a diamond stack.
                    String item = stack.isEmpty() ? "air" : stack.getItem().builtInRegistryHolder().key().location().toString();
                    return WerewolfValue.ofString(item);
                }

                case "getCountAt": {
                    int slot = (int) args.get(0).asInt();
                    // An empty slot reports 0, because an empty ItemStack's count is 0, so no
                    // emptiness check is needed before calling this.
                    return WerewolfValue.ofInt(chest.getItem(slot).getCount());
                }

                case "clearSlot": {
                    // Destructive — requires operator
                    AdminGuard.requireOp(ctx, "chest", "clearSlot");
                    // Replacing the slot with ItemStack.EMPTY empties it. The guard runs first, so
                    // if it throws, the slot is left untouched.
                    chest.setItem((int) args.get(0).asInt(), ItemStack.EMPTY);
                    return WerewolfValue.NULL;
                }

                case "clear": {
                    // Fully destructive — requires operator
                    AdminGuard.requireOp(ctx, "chest", "clear");
                    chest.clearContent();
                    return WerewolfValue.NULL;
                }

                case "isEmpty": {
                    return WerewolfValue.ofBool(chest.isEmpty());
                }
            }
            throw new WerewolfRuntimeException("ChestInstance." + method + "() not found.");
        }
    }
}
