// Stand-in for the host (Minecraft): the game's own commands the console uses: /give, /setblock, /item, /gamerule, /op, /deop.
package host;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Block;

final class HostCommands {
    private HostCommands() {}

    static void register(CommandDispatcher<CommandSourceStack> d) {
        // The player is one plain name or "@s", not an entity selector as in Minecraft, so /give
        // reaches a single player, and the item is a bare id that takes no components.
        d.register(Commands.literal("give").requires(s -> s.hasPermission(2))
                .then(Commands.argument("player", StringArgumentType.word())
                        .then(Commands.argument("item", StringArgumentType.word())
                                .executes(c -> give(c, 1))
                                .then(Commands.argument("count", IntegerArgumentType.integer(1, 6400))
                                        .executes(c -> give(c, IntegerArgumentType.getInteger(c, "count")))))));
        // The coordinates are plain integers, so "~" and "^" do not parse, the block is an id
        // without state properties, and there is no destroy, keep or replace mode as in Minecraft.
        d.register(Commands.literal("setblock").requires(s -> s.hasPermission(2))
                .then(Commands.argument("x", IntegerArgumentType.integer())
                        .then(Commands.argument("y", IntegerArgumentType.integer())
                                .then(Commands.argument("z", IntegerArgumentType.integer())
                                        .then(Commands.argument("block", StringArgumentType.word())
                                                .executes(HostCommands::setblock))))));
        // Only slots named container.<n> are recognised, unlike Minecraft, which also accepts its
        // other slot names.
        d.register(Commands.literal("item").requires(s -> s.hasPermission(2))
                .then(Commands.literal("replace").then(Commands.literal("block")
                        .then(Commands.argument("x", IntegerArgumentType.integer())
                                .then(Commands.argument("y", IntegerArgumentType.integer())
                                        .then(Commands.argument("z", IntegerArgumentType.integer())
                                                .then(Commands.argument("slot", StringArgumentType.word())
                                                        .then(Commands.literal("with")
                                                                .then(Commands.argument("item", StringArgumentType.word())
                                                                        .executes(c -> replace(c, 1))
                                                                        .then(Commands.argument("count", IntegerArgumentType.integer(1, 99))
                                                                                .executes(c -> replace(c, IntegerArgumentType.getInteger(c, "count")))))))))))));
        // Rules are looked up by name when the command runs, so an unknown rule or a bad value
        // gives a failure message here, where Minecraft rejects them while parsing.
        d.register(Commands.literal("gamerule").requires(s -> s.hasPermission(2))
                .then(Commands.argument("rule", StringArgumentType.word())
                        .executes(c -> gamerule(c, null))
                        .then(Commands.argument("value", StringArgumentType.word())
                                .executes(c -> gamerule(c, StringArgumentType.getString(c, "value"))))));
        d.register(Commands.literal("op").requires(s -> s.hasPermission(3))
                .then(Commands.argument("player", StringArgumentType.word()).executes(c -> op(c, 4))));
        d.register(Commands.literal("deop").requires(s -> s.hasPermission(3))
                .then(Commands.argument("player", StringArgumentType.word()).executes(c -> op(c, 0))));
    }

    /** The named player; "@s" is the one running the command. */
    private static ServerPlayer target(CommandContext<CommandSourceStack> c) {
        String name = StringArgumentType.getString(c, "player");
        ServerPlayer p = name.equals("@s") ? c.getSource().getPlayer() : Host.player(name);
        if (p == null) c.getSource().sendFailure(Component.literal("No player was found"));
        return p;
    }

    /** The named item, or null after telling the source it is unknown. */
    private static Item item(CommandContext<CommandSourceStack> c) {
        String id = StringArgumentType.getString(c, "item");
        ResourceLocation rl = ResourceLocation.tryParse(id);
        Item item = rl == null ? null : BuiltInRegistries.ITEM.getOptional(rl).orElse(null);
        if (item == null) c.getSource().sendFailure(Component.literal("Unknown item '" + id + "'"));
        return item;
    }

    private static int give(CommandContext<CommandSourceStack> c, int count) {
        ServerPlayer p = target(c);
        Item item = p == null ? null : item(c);
        if (item == null) return 0;
        ItemStack stack = new ItemStack(item, count);
        String name = stack.getDisplayName().getString();
        // The whole count goes in as one stack, even above the item's stack size, where Minecraft
        // splits it into full stacks.
        if (!p.getInventory().add(stack)) p.drop(stack, false);
        c.getSource().sendSuccess(() -> Component.literal("Gave " + count + " " + name + " to " + p.getScoreboardName()), true);
        return 1;
    }

    private static int setblock(CommandContext<CommandSourceStack> c) {
        BlockPos pos = new BlockPos(IntegerArgumentType.getInteger(c, "x"), IntegerArgumentType.getInteger(c, "y"), IntegerArgumentType.getInteger(c, "z"));
        String id = StringArgumentType.getString(c, "block");
        ResourceLocation rl = ResourceLocation.tryParse(id);
        Block block = rl == null ? null : BuiltInRegistries.BLOCK.getOptional(rl).orElse(null);
        if (block == null) {
            c.getSource().sendFailure(Component.literal("Unknown block type '" + id + "'"));
            return 0;
        }
        if (!c.getSource().getLevel().setBlockAndUpdate(pos, block.defaultBlockState())) {
            c.getSource().sendFailure(Component.literal("Could not set the block"));
            return 0;
        }
        c.getSource().sendSuccess(() -> Component.literal("Changed the block at " + pos.toShortString()), true);
        return 1;
    }

    /** Puts the stack into slot container.<n> of the container block entity at x y z. */
    private static int replace(CommandContext<CommandSourceStack> c, int count) {
        BlockPos pos = new BlockPos(IntegerArgumentType.getInteger(c, "x"), IntegerArgumentType.getInteger(c, "y"), IntegerArgumentType.getInteger(c, "z"));
        String slot = StringArgumentType.getString(c, "slot");
        int n = slot.matches("container\\.\\d{1,3}") ? Integer.parseInt(slot.substring(10)) : -1;
        Item item = item(c);
        if (item == null) return 0;
        if (!(c.getSource().getLevel().getBlockEntity(pos) instanceof Container box)) {
            c.getSource().sendFailure(Component.literal("Target position " + pos.toShortString() + " is not a container"));
            return 0;
        }
        if (n < 0 || n >= box.getContainerSize()) {
            c.getSource().sendFailure(Component.literal("The target does not have slot " + slot));
            return 0;
        }
        ItemStack stack = new ItemStack(item, count);
        box.setItem(n, stack);
        c.getSource().sendSuccess(() -> Component.literal("Replaced a slot at " + pos.toShortString() + " with " + count + " " + stack.getDisplayName().getString()), true);
        return 1;
    }

    private static int gamerule(CommandContext<CommandSourceStack> c, String value) {
        String name = StringArgumentType.getString(c, "rule");
        GameRules.Key<?> key = GameRules.byName(name);
        if (key == null) {
            c.getSource().sendFailure(Component.literal("Unknown game rule '" + name + "'"));
            return 0;
        }
        GameRules.Value<?> rule = c.getSource().getLevel().getGameRules().getRule(key);
        if (value == null) {
            c.getSource().sendSuccess(() -> Component.literal("Gamerule " + name + " is currently set to: " + rule.serialize()), false);
            return 1;
        }
        if (!rule.setFromText(value)) {
            c.getSource().sendFailure(Component.literal("Invalid value '" + value + "' for game rule " + name));
            return 0;
        }
        c.getSource().sendSuccess(() -> Component.literal("Gamerule " + name + " is now set to: " + rule.serialize()), true);
        return 1;
    }

    private static int op(CommandContext<CommandSourceStack> c, int level) {
        ServerPlayer p = target(c);
        if (p == null) return 0;
        // This always reports success, where Minecraft fails with "Nothing changed" if the player
        // already has that status, and the level is fixed here rather than taken from the server's
        // settings.
        c.getSource().getServer().setOp(p.getScoreboardName(), level);
        String what = level > 0 ? "Made " + p.getScoreboardName() + " a server operator" : "Made " + p.getScoreboardName() + " no longer a server operator";
        c.getSource().sendSuccess(() -> Component.literal(what), true);
        return 1;
    }
}
