/*
 * Exposes three script globals: item and container, namespace objects whose callMethod builds new
 * item and container wrappers, and inventory, a wrapper around the script's player. The alias
 * passed to inject is ignored, so these names are fixed. Item wrappers hold an ItemStack, and
 * container sizes are checked here before a ContainerObject is built.
 */
package belrovio.wwfmod.library;

import belrovio.wwfmod.lang.interpreter.Environment;
import belrovio.wwfmod.lang.interpreter.NativeObjectWrapper;
import belrovio.wwfmod.lang.interpreter.WerewolfRuntimeException;
import belrovio.wwfmod.lang.interpreter.WerewolfValue;
import belrovio.wwfmod.library.api.WerewolfLibrary;
import belrovio.wwfmod.library.inventory.ContainerObject;
import belrovio.wwfmod.library.inventory.InventoryObject;
import belrovio.wwfmod.library.inventory.ItemObject;
import belrovio.wwfmod.runtime.ScriptContext;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class InventoryLibrary implements WerewolfLibrary {
    @Override public String getId() { return "inventory"; }
    @Override
    public void inject(String alias, Environment env, ScriptContext ctx) {
        env.define("item",      WerewolfValue.ofNative(new ItemNamespace()));
        env.define("container", WerewolfValue.ofNative(new ContainerNamespace()));
        // Without a player in the context, no inventory global is defined at all, rather than one
        // bound to null.
        if (ctx.getPlayer() != null)
            env.define("inventory", WerewolfValue.ofNative(new InventoryObject(ctx.getPlayer())));
    }

    /** werewolf:item.create("minecraft:diamond", 3) */
    public static class ItemNamespace extends NativeObjectWrapper {
        @Override
        public WerewolfValue callMethod(String method, List<WerewolfValue> args) {
            return switch (method) {
                case "create" -> {
                    String id = args.get(0).asString();
                    // Count defaults to 1 when only the id is given; asInt yields a long, which
                    // the cast truncates to int.
                    int count = args.size() > 1 ? (int) args.get(1).asInt() : 1;
                    // ResourceLocation.parse takes a namespace:path id, and a bare path such as
                    // "diamond" gets the minecraft namespace.
                    Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(id));
                    yield WerewolfValue.ofNative(new ItemObject(new ItemStack(item, count)));
                }
                // Both empty and air return the shared ItemStack.EMPTY, so the two names are
                // interchangeable.
                case "empty" ->
                    WerewolfValue.ofNative(new ItemObject(ItemStack.EMPTY));
                case "air" ->
                    WerewolfValue.ofNative(new ItemObject(ItemStack.EMPTY));
                default -> throw new WerewolfRuntimeException("item has no method '" + method + "'");
            };
        }
    }

    /** werewolf:container.new(27) — creates a container with the given number of slots (1-54) */
    public static class ContainerNamespace extends NativeObjectWrapper {
        @Override
        public WerewolfValue callMethod(String method, List<WerewolfValue> args) {
            return switch (method) {
                case "new" -> {
                    int size = (int) args.get(0).asInt();
                    // Sizes are checked with the script's own error type, so 0 or 55 fail with a
                    // script error before any container is made.
                    if (size < 1 || size > 54)
                        throw new WerewolfRuntimeException("container size must be 1-54");
                    yield WerewolfValue.ofNative(new ContainerObject(size));
                }
                default -> throw new WerewolfRuntimeException("container has no method '" + method + "'");
            };
        }
    }
}
