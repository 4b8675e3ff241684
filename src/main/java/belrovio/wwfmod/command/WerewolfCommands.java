/*
 * Defines the operator-only /wwf command tree and the handlers behind it. Subcommands edit the
 * allowed-library list in WerewolfConfig, set per-library op-only gamerules, list and stop
 * background scripts through the ScriptManager singleton, show or rename the Computer block the
 * player is looking at, and read or write the background-script limit. Brigadier parses each
 * command and calls a private static handler with the source and parsed arguments. Each handler
 * reports through sendSuccess or sendFailure, and its int return value becomes the command result:
 * 0 for a rejected call, otherwise 1 or a count of stopped scripts.
 */
package belrovio.wwfmod.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import belrovio.wwfmod.block.ComputerBlockEntity;
import belrovio.wwfmod.config.WerewolfConfig;
import belrovio.wwfmod.config.WerewolfGameRules;
import belrovio.wwfmod.runtime.BackgroundScript;
import belrovio.wwfmod.runtime.ScriptManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public class WerewolfCommands {

    /**
     * Fixed library names that serve three roles: tab-completion suggestions, the check that
     * rejects unknown names in the allow and op handlers, and the display order for the list
     * command.
     */
    private static final List<String> ALL_LIBS = List.of(
        "world", "worldspace", "chest", "entity", "player", "math",
        "time", "mod", "nbt", "data", "inventory", "ui", "render",
        "gui", "filesystem", "network", "players", "redstone", "storage"
    );

    /**
     * Event hook that hands the event's dispatcher to register, so the whole tree is built
     * whenever the server fires RegisterCommandsEvent.
     */
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The requires check on the root literal gates every subcommand below it behind permission
        // level 2. Where an optional true/false argument sits under the library argument, the bare
        // form runs the shorter executes with a fixed value: allow and op pass true, deny and unop
        // pass false.
        dispatcher.register(
            Commands.literal("wwf")
                .requires(src -> src.hasPermission(2))

                // /wwf library list
                // /wwf library allow <library> [true|false]
                // /wwf library deny <library>
                // /wwf library op <library> [true|false]
                // /wwf library unop <library>
                .then(Commands.literal("library")
                    .then(Commands.literal("list")
                        .executes(ctx -> listLibraries(ctx.getSource())))
                    .then(Commands.literal("allow")
                        .then(Commands.argument("library", StringArgumentType.word())
                            .suggests((ctx, builder) -> {
                                // Suggestions only help with typing; any single word still parses,
                                // so the handlers check the name against ALL_LIBS again.
                                ALL_LIBS.forEach(builder::suggest);
                                return builder.buildFuture();
                            })
                            .executes(ctx -> setLibraryAllowed(ctx.getSource(),
                                StringArgumentType.getString(ctx, "library"), true))
                            .then(Commands.argument("value", BoolArgumentType.bool())
                                .executes(ctx -> setLibraryAllowed(ctx.getSource(),
                                    StringArgumentType.getString(ctx, "library"),
                                    BoolArgumentType.getBool(ctx, "value")))
                            )
                        )
                    )
                    .then(Commands.literal("deny")
                        .then(Commands.argument("library", StringArgumentType.word())
                            .suggests((ctx, builder) -> {
                                ALL_LIBS.forEach(builder::suggest);
                                return builder.buildFuture();
                            })
                            .executes(ctx -> setLibraryAllowed(ctx.getSource(),
                                StringArgumentType.getString(ctx, "library"), false))
                        )
                    )
                    .then(Commands.literal("op")
                        .then(Commands.argument("library", StringArgumentType.word())
                            .suggests((ctx, builder) -> {
                                ALL_LIBS.forEach(builder::suggest);
                                return builder.buildFuture();
                            })
                            .executes(ctx -> setLibraryOpOnly(ctx.getSource(),
                                StringArgumentType.getString(ctx, "library"), true))
                            .then(Commands.argument("value", BoolArgumentType.bool())
                                .executes(ctx -> setLibraryOpOnly(ctx.getSource(),
                                    StringArgumentType.getString(ctx, "library"),
                                    BoolArgumentType.getBool(ctx, "value")))
                            )
                        )
                    )
                    .then(Commands.literal("unop")
                        .then(Commands.argument("library", StringArgumentType.word())
                            .suggests((ctx, builder) -> {
                                ALL_LIBS.forEach(builder::suggest);
                                return builder.buildFuture();
                            })
                            .executes(ctx -> setLibraryOpOnly(ctx.getSource(),
                                StringArgumentType.getString(ctx, "library"), false))
                        )
                    )
                )

                // /wwf scripts list
                // /wwf scripts stop <player>
                // /wwf scripts stopall
                .then(Commands.literal("scripts")
                    .then(Commands.literal("list")
                        .executes(ctx -> listScripts(ctx.getSource())))
                    .then(Commands.literal("stopall")
                        .executes(ctx -> stopAllScripts(ctx.getSource())))
                    .then(Commands.literal("stop")
                        .then(Commands.argument("player", StringArgumentType.word())
                            .executes(ctx -> stopPlayerScripts(ctx.getSource(),
                                StringArgumentType.getString(ctx, "player"))))
                    )
                )
                // /wwf computer rename [address]
                // /wwf computer info
                .then(Commands.literal("computer")
                    .then(Commands.literal("rename")
                        .then(Commands.argument("newName", StringArgumentType.word())
                            .executes(ctx -> renameComputer(ctx.getSource(),
                                StringArgumentType.getString(ctx, "newName"))))
                        .executes(ctx -> renameComputer(ctx.getSource(), "")))
                    .then(Commands.literal("info")
                        .executes(ctx -> showComputerInfo(ctx.getSource())))
                )
                // /wwf max_scripts [value]
                .then(Commands.literal("max_scripts")
                    .executes(ctx -> getMaxScripts(ctx.getSource()))
                    .then(Commands.argument("value", IntegerArgumentType.integer(1, 1000))
                        .executes(ctx -> setMaxScripts(ctx.getSource(),
                            IntegerArgumentType.getInteger(ctx, "value"))))
                )
                // /wwf help
                .then(Commands.literal("help")
                    .executes(ctx -> showHelp(ctx.getSource()))
                )
        );
    }

    // ----------------------------------------------------------------
    // /wwf library list
    // ----------------------------------------------------------------
    private static int listLibraries(CommandSourceStack src) {
        // The header goes out before the config read, so it still appears when the read below
        // fails.
        src.sendSuccess(() -> Component.literal("§6=== Werewolf Libraries ==="), false);

        try {
            List<String> allowed;
            try {
                // The config value is copied into a new list. If reading it throws
                // IllegalStateException, every library in ALL_LIBS is listed as allowed instead.
                allowed = new ArrayList<>(WerewolfConfig.ALLOWED_LIBRARIES.get());
            } catch (IllegalStateException e) {
                // Config not loaded yet — treat as all allowed
                allowed = new ArrayList<>(ALL_LIBS);
            }

            // Iterates ALL_LIBS rather than the config list, so config entries that aren't in
            // ALL_LIBS never show and output order stays fixed. The status is held in a separate
            // local because the message lambda can only capture effectively final variables.
            for (String lib : ALL_LIBS) {
                boolean isAllowed = allowed.contains(lib);
                String status = isAllowed ? "§a[ALLOWED]" : "§c[DENIED]";
                src.sendSuccess(() -> Component.literal("  " + status + " §f" + lib), false);
            }
        } catch (Exception e) {
            // Catches any other failure while reading or sending. The method still returns 1 after
            // this failure message.
            src.sendFailure(Component.literal("Config not loaded yet."));
        }

        return 1;
    }

    // ----------------------------------------------------------------
    // /wwf library allow/deny <library>
    // ----------------------------------------------------------------
    private static int setLibraryAllowed(CommandSourceStack src, String lib, boolean allow) {
        // Names outside ALL_LIBS are refused before the config is touched. Comparison is
        // case-sensitive, so "Math" is rejected.
        if (!ALL_LIBS.contains(lib)) {
            src.sendFailure(Component.literal("Unknown library: " + lib + ". Valid: " + ALL_LIBS));
            return 0;
        }

        try {
            // Works on a mutable copy of the stored list and writes the whole list back
            // afterwards. The stored value is never edited in place.
            List<String> current = new ArrayList<>(WerewolfConfig.ALLOWED_LIBRARIES.get());

            if (allow) {
                // The contains check keeps the list free of duplicates. For example, [math, world]
                // with allow time becomes [math, world, time], and allowing math again leaves it
                // unchanged.
                if (!current.contains(lib)) current.add(lib);
            } else {
                // remove(Object) drops only the first match. Denying a library that isn't listed
                // is a silent no-op but still reports success.
                current.remove(lib);
            }

            // set replaces the value in memory, and SPEC.save writes the config to disk. Any
            // exception from either step is reported, and the method returns 0.
            WerewolfConfig.ALLOWED_LIBRARIES.set(current);
            WerewolfConfig.SPEC.save();

            String msg = (allow ? "§aAllowed" : "§cDenied") + " library: §f" + lib;
            src.sendSuccess(() -> Component.literal(msg), true);
        } catch (Exception e) {
            src.sendFailure(Component.literal("Failed to update config: " + e.getMessage()));
            return 0;
        }

        return 1;
    }

    // ----------------------------------------------------------------
    // /wwf library op/unop <library>
    // ----------------------------------------------------------------
    private static int setLibraryOpOnly(CommandSourceStack src, String lib, boolean opOnly) {
        if (!ALL_LIBS.contains(lib)) {
            src.sendFailure(Component.literal("Unknown library: " + lib));
            return 0;
        }

        // gamerule wwf_opOnly<X>Lib, named as registered where the library has one
        var opOnlyKey = WerewolfGameRules.getOpOnlyKey(lib);
        // Uses the id of the registered gamerule key when one exists. Otherwise it builds a name
        // by capitalising the first letter, so chest becomes wwf_opOnlyChestLib. That name is only
        // shown to the user and is not applied.
        String gamerule = opOnlyKey != null ? opOnlyKey.getId()
                : "wwf_opOnly" + Character.toUpperCase(lib.charAt(0)) + lib.substring(1) + "Lib";
        // The suggested /gamerule command is sent first, whether or not the rule can be set below.
        String cmd = "/gamerule " + gamerule + " " + opOnly;

        src.sendSuccess(() -> Component.literal(
            (opOnly ? "§eOp-only" : "§aPublic") + " for library §f" + lib + "§7. " +
            "Use: §f" + cmd), true);

        // Actually set the gamerule via server
        try {
            // Gamerules are read from the overworld's GameRules, and set is called with the server
            // so the change goes through the normal rule-update path.
            net.minecraft.world.level.GameRules rules = src.getServer().overworld().getGameRules();
            var key = WerewolfGameRules.getOpOnlyKey(lib);
            if (key != null) {
                // For libraries without a registered key, nothing is changed and only a note is
                // sent. Both branches return 1.
                rules.getRule(key).set(opOnly, src.getServer());
                src.sendSuccess(() -> Component.literal("Gamerule " + gamerule + " set to " + opOnly), true);
            } else {
                src.sendSuccess(() -> Component.literal("§eNote: op-only gamerule not available for '" + lib + "'. Use /gamerule manually."), false);
            }
        } catch (Exception e) {
            src.sendFailure(Component.literal("Failed: " + e.getMessage()));
        }

        return 1;
    }

    // ----------------------------------------------------------------
    // /wwf scripts list
    // ----------------------------------------------------------------
    private static int listScripts(CommandSourceStack src) {
        // getInstance can return null, for example before the manager is set up. Each scripts
        // handler checks for this first and returns 0.
        ScriptManager mgr = ScriptManager.getInstance();
        if (mgr == null) {
            src.sendFailure(Component.literal("ScriptManager not initialized."));
            return 0;
        }

        src.sendSuccess(() -> Component.literal("§6=== Running Background Scripts ==="), false);

        // Each entry is keyed by its script UUID and printed with the owner id and file name taken
        // from the script's handle.
        Map<UUID, BackgroundScript> scripts = mgr.getAllBackgroundScripts();
        if (scripts.isEmpty()) {
            src.sendSuccess(() -> Component.literal("  §7(none)"), false);
        } else {
            // One chat line is sent per running script. An empty map prints "(none)" instead.
            scripts.forEach((id, script) -> {
                src.sendSuccess(() -> Component.literal(
                    "  §f" + id + " §7| owner: " + script.getHandle().getOwnerId() +
                    " | file: " + script.getHandle().getFileName()), false);
            });
        }

        return 1;
    }

    // ----------------------------------------------------------------
    // /wwf scripts stopall
    // ----------------------------------------------------------------
    private static int stopAllScripts(CommandSourceStack src) {
        ScriptManager mgr = ScriptManager.getInstance();
        if (mgr == null) {
            src.sendFailure(Component.literal("ScriptManager not initialized."));
            return 0;
        }

        // The command result is the number of scripts the manager reports it stopped, so stopping
        // nothing yields result 0 even though a success message is sent.
        int count = mgr.stopAllScripts();
        src.sendSuccess(() -> Component.literal("§aStopped " + count + " background script(s)."), true);
        return count;
    }

    // ----------------------------------------------------------------
    // /wwf scripts stop <player>
    // ----------------------------------------------------------------
    private static int stopPlayerScripts(CommandSourceStack src, String playerName) {
        ScriptManager mgr = ScriptManager.getInstance();
        if (mgr == null) {
            src.sendFailure(Component.literal("ScriptManager not initialized."));
            return 0;
        }

        // The lookup uses getPlayerByName, which only finds players currently online. Scripts
        // owned by offline players can't be targeted by name here.
        ServerPlayer target = src.getServer().getPlayerList().getPlayerByName(playerName);
        if (target == null) {
            src.sendFailure(Component.literal("Player not found: " + playerName));
            return 0;
        }

        // Scripts are matched by the player's UUID, and the count of stopped scripts becomes the
        // command result.
        int count = mgr.stopScriptsForPlayer(target.getUUID());
        src.sendSuccess(() -> Component.literal("§aStopped " + count + " script(s) for " + playerName + "."), true);
        return count;
    }

    // ----------------------------------------------------------------
    // /wwf help
    // ----------------------------------------------------------------
    private static int showHelp(CommandSourceStack src) {
        src.sendSuccess(() -> Component.literal("§6=== Werewolf Commands (op required) ==="), false);
        // Fixed help text, sent one chat line per array element after the header. It is not
        // generated from the registered tree or from ALL_LIBS.
        String[] lines = {
            "§e/wwf library list §7— List all libraries and their status",
            "§e/wwf library allow <lib> [true|false] §7— Enable/disable a library",
            "§e/wwf library deny <lib> §7— Disable a library",
            "§e/wwf library op <lib> [true|false] §7— Require op for a library",
            "§e/wwf library unop <lib> §7— Make a library public",
            "§e/wwf scripts list §7— List running background scripts",
            "§e/wwf scripts stop <player> §7— Stop all scripts of a player",
            "§e/wwf scripts stopall §7— Stop all background scripts",
            "§7Libraries: world, worldspace, chest, entity, player, math, time, mod, nbt, data, inventory, ui, render"
        };
        for (String line : lines) {
            src.sendSuccess(() -> Component.literal(line), false);
        }
        return 1;
    }

    // ----------------------------------------------------------------
    // /wwf computer rename [name]
    // ----------------------------------------------------------------
    private static int renameComputer(CommandSourceStack source, String newName) {
        // The command needs a player entity because the target block is found from that player's
        // view. Console and command-block sources get a failure and 0.
        if (!(source.getEntity() instanceof ServerPlayer player)) {
            source.sendFailure(Component.literal("Only players can use this command."));
            return 0;
        }
        // Ray-casts up to 8 blocks along the player's look at partial tick 1.0, with false
        // excluding fluids. The two checks that follow accept only a block hit that holds a
        // ComputerBlockEntity.
        HitResult hit = player.pick(8.0, 1.0f, false);
        if (!(hit instanceof BlockHitResult bhr)) {
            source.sendFailure(Component.literal("Look at a Computer block to rename."));
            return 0;
        }
        BlockEntity be = player.level().getBlockEntity(bhr.getBlockPos());
        if (!(be instanceof ComputerBlockEntity cbe)) {
            source.sendFailure(Component.literal("Look at a Computer block to rename."));
            return 0;
        }
        // The address is read again after setAddress, so the message shows what the block entity
        // actually stored. With no name argument, the empty string is passed through, and the
        // reported result is whatever setAddress does with it.
        String old = cbe.getAddress();
        cbe.setAddress(newName);
        String resolvedNew = cbe.getAddress();
        source.sendSuccess(() -> Component.literal(
            "\u00a7a[Computer] Address: " + old + " -> " + resolvedNew), true);
        return 1;
    }

    private static int showComputerInfo(CommandSourceStack source) {
        if (!(source.getEntity() instanceof ServerPlayer player)) {
            source.sendFailure(Component.literal("Only players can use this command."));
            return 0;
        }
        HitResult hit = player.pick(8.0, 1.0f, false);
        if (!(hit instanceof BlockHitResult bhr)) {
            source.sendFailure(Component.literal("Look at a Computer block."));
            return 0;
        }
        BlockEntity be = player.level().getBlockEntity(bhr.getBlockPos());
        if (!(be instanceof ComputerBlockEntity cbe)) {
            source.sendFailure(Component.literal("Look at a Computer block."));
            return 0;
        }
        // All info lines go into one message joined with newlines, so a single sendSuccess call
        // carries the whole report.
        StringBuilder sb = new StringBuilder("\u00a76=== Computer Info ===\n");
        sb.append("\u00a7eAddress  : \u00a7f").append(cbe.getAddress()).append("\n");
        sb.append("\u00a7eEnergy   : \u00a7f").append(cbe.getEnergyCurrent())
           .append(" / ").append(cbe.getEnergyMax());
        // The energy line is followed by a creative marker only when the block reports creative
        // mode.
        if (cbe.isCreativeMode()) sb.append(" \u00a7d(creative)");
        // Copying into a TreeSet sorts the unlocked libraries alphabetically and drops any
        // duplicates before they are joined with commas.
        sb.append("\n\u00a7eLibraries: \u00a7f").append(
            String.join(", ", new java.util.TreeSet<>(cbe.getUnlockedLibraries())));
        source.sendSuccess(() -> Component.literal(sb.toString()), false);
        return 1;
    }

    private static int getMaxScripts(CommandSourceStack source) {
        int cur;
        try {
            // If the config value can't be read, the shown limit falls back to 5.
            cur = WerewolfConfig.MAX_BACKGROUND_SCRIPTS.get();
        } catch (Exception e) {
            cur = 5;
        }
        // cur is assigned in both the try and the catch, so it isn't effectively final. The copy n
        // lets the message lambda capture it.
        int n = cur;
        source.sendSuccess(() -> Component.literal("\u00a7e[wwf] Max background scripts: " + n), false);
        return 1;
    }

    private static int setMaxScripts(CommandSourceStack source, int newMax) {
        // The integer argument already restricts parsing to 1..1000, so this check only matters if
        // the method is reached another way.
        if (newMax < 1) {
            source.sendFailure(Component.literal("Limit must be >= 1"));
            return 0;
        }
        try {
            // The value is set in memory and then saved. On any exception the user sees the
            // message and gets 0, and the success message is skipped.
            WerewolfConfig.MAX_BACKGROUND_SCRIPTS.set(newMax);
            WerewolfConfig.MAX_BACKGROUND_SCRIPTS.save();
        } catch (Exception e) {
            source.sendFailure(Component.literal("Failed to save: " + e.getMessage()));
            return 0;
        }
        source.sendSuccess(() -> Component.literal("\u00a7a[wwf] Max background scripts set to " + newMax), true);
        return 1;
    }
}
