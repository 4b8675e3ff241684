/*
 * Gives scripts access to the other online players, meaning everyone on the server except the
 * player held by the script context. inject binds a PlayersNamespace that, on each query, builds a
 * list from the server's player list minus that context player and wraps each match in a
 * PlayerObject. Each PlayerObject is tied to one fixed ServerPlayer but shares the namespace's
 * ScriptContext, which serves two purposes: finding the player to exclude and measure distance
 * from, and checking operator rights through AdminGuard.requireOp before any call that changes a
 * player or messages everyone. Lookups return NULL, false or an empty list for missing players or
 * bad input, while unknown method names throw WerewolfRuntimeException.
 */
package belrovio.wwfmod.library;

import belrovio.wwfmod.lang.interpreter.Environment;
import belrovio.wwfmod.lang.interpreter.NativeObjectWrapper;
import belrovio.wwfmod.lang.interpreter.WerewolfRuntimeException;
import belrovio.wwfmod.lang.interpreter.WerewolfValue;
import belrovio.wwfmod.library.api.WerewolfLibrary;
import belrovio.wwfmod.runtime.AdminGuard;
import belrovio.wwfmod.runtime.ScriptContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;

/**
 * The "players" built-in library — the other server players, not the one
 * who triggered the event.
 *
 * <pre>
 *
 * import { players } from "players";
 *
 * let all = players.all();                   // list of player objects
 * let nearby = players.within(15);            // players within 15 blocks
 * let one = players.byName("Steve");          // player or null
 * players.broadcast("Achtung!");              // chat-message to the others
 *
 * for p in players.all() {
 *     if (p.health < 5) p.sendMessage("Aufpassen!");
 * }
 * </pre>
 *
 * The player-object returned (`PlayerObject`) supports more than
 * the current player's: getName/getHealth/heal/teleport(x,y,z)/
 * sendMessage/giveItem/setGameMode/removeAllEffects/addEffect/kill...
 */
public class PlayersLibrary implements WerewolfLibrary {

    @Override
    public String getId() {
        return "players";
    }

    @Override
    public void inject(String alias, Environment env, ScriptContext ctx) {
        // The namespace stores only the context; the player list is read again on every call, so
        // joins and leaves between calls are seen.
        env.define(alias, WerewolfValue.ofNative(new PlayersNamespace(ctx)));
    }

    // ── Namespace ──────────────────────────────────────────────────────

    public static class PlayersNamespace extends NativeObjectWrapper {
        /**
         * Supplies the player to exclude from every query and the rights checked by the guarded
         * calls.
         */
        private final ScriptContext ctx;

        PlayersNamespace(ScriptContext ctx) {
            this.ctx = ctx;
        }

        private UUID ownerUuid() {
            ServerPlayer owner = ctx.getPlayer();
            return owner != null ? owner.getUUID() : null;
        }

        /**
         * Builds a new list on each call from the server's current player list, so callers may
         * keep or change it freely. With no context player, or a player not attached to a server,
         * it is empty, so all, count and broadcast then return an empty result or 0.
         */
        private List<ServerPlayer> allOthers() {
            ServerPlayer owner = ctx.getPlayer();
            if (owner == null || owner.getServer() == null) {
                return List.of();
            }
            UUID excludeUuid = owner.getUUID();
            List<ServerPlayer> out = new ArrayList<>();
            for (ServerPlayer p : owner.getServer().getPlayerList().getPlayers()) {
                // Exclude the "triggering" player — he is reachable through `player`.
                if (!p.getUUID().equals(excludeUuid)) {
                    out.add(p);
                }
            }
            return out;
        }

        @Override
        public WerewolfValue callMethod(String name, List<WerewolfValue> args) {
            return switch (name) {
                // "all" and "online" are aliases. Each call wraps new PlayerObject instances, so
                // the same player seen in two calls gives two separate objects.
                case "all", "online" -> {
                    List<WerewolfValue> result = new ArrayList<>();
                    for (ServerPlayer p : allOthers()) {
                        result.add(WerewolfValue.ofNative(new PlayerObject(p, ctx)));
                    }
                    yield WerewolfValue.ofList(result);
                }
                // The context player is never counted, so a server with only that player online
                // reports 0.
                case "count" -> WerewolfValue.ofInt(allOthers().size());
                // The match ignores case, so "steve" finds "Steve", and the first match is
                // returned. The context player is never searched, so looking up one's own name
                // yields NULL.
                case "byName" -> {
                    String wantedName = args.get(0).asString();
                    for (ServerPlayer p : allOthers()) {
                        if (p.getName().getString().equalsIgnoreCase(wantedName)) {
                            yield WerewolfValue.ofNative(new PlayerObject(p, ctx));
                        }
                    }
                    yield WerewolfValue.NULL;
                }
                case "byUUID" -> {
                    String uuidStr = args.get(0).asString();
                    UUID uuid;
                    // A malformed UUID string yields NULL instead of a script error, the same
                    // result as a well-formed UUID that matches no other player.
                    try {
                        uuid = UUID.fromString(uuidStr);
                    } catch (Exception e) {
                        yield WerewolfValue.NULL;
                    }
                    for (ServerPlayer p : allOthers()) {
                        if (p.getUUID().equals(uuid)) {
                            yield WerewolfValue.ofNative(new PlayerObject(p, ctx));
                        }
                    }
                    yield WerewolfValue.NULL;
                }
                // The radius is measured from the context player in three dimensions, so height
                // difference counts too; without a context player the list is empty.
                case "within" -> {
                    double radius = args.get(0).asFloat();
                    ServerPlayer owner = ctx.getPlayer();
                    if (owner == null) {
                        yield WerewolfValue.ofList(List.of());
                    }
                    // Squared distances are compared to avoid a square root. Example: radius 15
                    // gives r2 = 225, and a player offset by dx 10, dy 0, dz 11 has 100 + 0 + 121
                    // = 221, which is inside.
                    double r2 = radius * radius;
                    double ox = owner.getX();
                    double oy = owner.getY();
                    double oz = owner.getZ();
                    List<WerewolfValue> result = new ArrayList<>();
                    for (ServerPlayer p : allOthers()) {
                        double dx = p.getX() - ox;
                        double dy = p.getY() - oy;
                        double dz = p.getZ() - oz;
                        if (dx * dx + dy * dy + dz * dz <= r2) {
                            result.add(WerewolfValue.ofNative(new PlayerObject(p, ctx)));
                        }
                    }
                    yield WerewolfValue.ofList(result);
                }
                case "broadcast" -> {
                    // The operator check comes before any message is sent, so either no one or
                    // every other player receives it.
                    AdminGuard.requireOp(ctx, "players", "broadcast");
                    String msg = args.get(0).asString();
                    int sent = 0;
                    for (ServerPlayer p : allOthers()) {
                        p.sendSystemMessage(Component.literal(msg));
                        sent++;
                    }
                    // Returns how many players were messaged, which is 0 when the context player
                    // is alone.
                    yield WerewolfValue.ofInt(sent);
                }
                default -> throw new WerewolfRuntimeException("players." + name + "() not found.");
            };
        }
    }

    // ── PlayerObject ───────────────────────────────────────────────────

    /**
     * A player-specific native object. Attributes are read live from the server;
     * state changes (setHealth, teleport, ...) are admin operator-only.
     */
    public static class PlayerObject extends NativeObjectWrapper {
        /**
         * Fixed at construction from a server query, unlike PlayerLibrary's object, which looks
         * the player up on each call; the reference can outlive the player's session, which
         * isOnline checks.
         */
        private final ServerPlayer p;
        private final ScriptContext ctx;

        public PlayerObject(ServerPlayer p, ScriptContext ctx) {
            this.p = p;
            this.ctx = ctx;
        }

        /**
         * Gives Java code direct access to the wrapped player without going through the script
         * dispatch.
         */
        public ServerPlayer raw() {
            return p;
        }

        /**
         * Property-style reads that mirror the getter methods; none of them changes the player or
         * needs operator rights.
         */
        @Override
        public WerewolfValue getField(String name) {
            return switch (name) {
                case "name" -> WerewolfValue.ofString(p.getName().getString());
                case "uuid" -> WerewolfValue.ofString(p.getUUID().toString());
                case "x" -> WerewolfValue.ofFloat(p.getX());
                case "y" -> WerewolfValue.ofFloat(p.getY());
                case "z" -> WerewolfValue.ofFloat(p.getZ());
                case "health" -> WerewolfValue.ofFloat(p.getHealth());
                case "maxHealth" -> WerewolfValue.ofFloat(p.getMaxHealth());
                case "food" -> WerewolfValue.ofInt(p.getFoodData().getFoodLevel());
                case "isOp" -> WerewolfValue.ofBool(p.hasPermissions(2));
                case "isCreative" -> WerewolfValue.ofBool(p.isCreative());
                case "isSurvival" -> WerewolfValue.ofBool(!p.isCreative() && !p.isSpectator());
                case "isSpectator" -> WerewolfValue.ofBool(p.isSpectator());
                case "isSneaking" -> WerewolfValue.ofBool(p.isShiftKeyDown());
                case "isSprinting" -> WerewolfValue.ofBool(p.isSprinting());
                // experience is the total points collected, while level is the displayed
                // experience level.
                case "experience" -> WerewolfValue.ofInt(p.totalExperience);
                case "level" -> WerewolfValue.ofInt(p.experienceLevel);
                // The dimension id as a string, for example "minecraft:overworld".
                case "dimension" -> WerewolfValue.ofString(p.level().dimension().location().toString());
                default -> super.getField(name);
            };
        }

        /**
         * Getters and isX queries run for any script; each call that changes the player first
         * calls AdminGuard.requireOp with the method's own name.
         */
        @Override
        public WerewolfValue callMethod(String name, List<WerewolfValue> args) {
            return switch (name) {
                case "getName" -> WerewolfValue.ofString(p.getName().getString());
                case "getUUID" -> WerewolfValue.ofString(p.getUUID().toString());
                case "getX" -> WerewolfValue.ofFloat(p.getX());
                case "getY" -> WerewolfValue.ofFloat(p.getY());
                case "getZ" -> WerewolfValue.ofFloat(p.getZ());
                case "getHealth" -> WerewolfValue.ofFloat(p.getHealth());
                case "setHealth" -> {
                    AdminGuard.requireOp(ctx, "players", "setHealth");
                    p.setHealth((float) args.get(0).asFloat());
                    yield WerewolfValue.NULL;
                }
                case "getMaxHealth" -> WerewolfValue.ofFloat(p.getMaxHealth());
                case "heal" -> {
                    AdminGuard.requireOp(ctx, "players", "heal");
                    // heal adds to the current health, whereas setHealth replaces it.
                    p.heal((float) args.get(0).asFloat());
                    yield WerewolfValue.NULL;
                }
                case "damage" -> {
                    AdminGuard.requireOp(ctx, "players", "damage");
                    // Damage goes through the game's hurt handling with a generic damage source,
                    // so armour and invulnerability can still reduce or block it.
                    p.hurt(p.damageSources().generic(), (float) args.get(0).asFloat());
                    yield WerewolfValue.NULL;
                }
                case "kill" -> {
                    AdminGuard.requireOp(ctx, "players", "kill");
                    p.kill();
                    yield WerewolfValue.NULL;
                }
                case "getFoodLevel" -> WerewolfValue.ofInt(p.getFoodData().getFoodLevel());
                case "setFoodLevel" -> {
                    AdminGuard.requireOp(ctx, "players", "setFoodLevel");
                    p.getFoodData().setFoodLevel((int) args.get(0).asInt());
                    yield WerewolfValue.NULL;
                }
                case "isOp" -> WerewolfValue.ofBool(p.hasPermissions(2));
                case "isCreative" -> WerewolfValue.ofBool(p.isCreative());
                case "isSurvival" -> WerewolfValue.ofBool(!p.isCreative() && !p.isSpectator());
                case "isSpectator" -> WerewolfValue.ofBool(p.isSpectator());
                case "isSneaking" -> WerewolfValue.ofBool(p.isShiftKeyDown());
                case "isSprinting" -> WerewolfValue.ofBool(p.isSprinting());
                // True only while the server's player list still maps this player's UUID to a
                // player, which detects a player who left after this object was made.
                case "isOnline" -> WerewolfValue.ofBool(
                        p.getServer() != null && p.getServer().getPlayerList().getPlayer(p.getUUID()) != null);
                case "sendMessage" -> {
                    p.sendSystemMessage(Component.literal(args.get(0).asString()));
                    yield WerewolfValue.NULL;
                }
                case "sendActionBar" -> {
                    // The true flag shows the text above the hotbar rather than in chat.
                    p.displayClientMessage(Component.literal(args.get(0).asString()), true);
                    yield WerewolfValue.NULL;
                }
                case "getExperience" -> WerewolfValue.ofInt(p.totalExperience);
                case "getLevel" -> WerewolfValue.ofInt(p.experienceLevel);
                case "addExperience" -> {
                    AdminGuard.requireOp(ctx, "players", "addExperience");
                    p.giveExperiencePoints((int) args.get(0).asInt());
                    yield WerewolfValue.NULL;
                }
                case "addLevel" -> {
                    AdminGuard.requireOp(ctx, "players", "addLevel");
                    p.giveExperienceLevels((int) args.get(0).asInt());
                    yield WerewolfValue.NULL;
                }
                case "addEffect" -> {
                    AdminGuard.requireOp(ctx, "players", "addEffect");
                    String eff = args.get(0).asString();
                    // Duration defaults to 200 ticks and the amplifier to 0. An id without a colon
                    // gets the "minecraft:" prefix, so "speed" becomes "minecraft:speed".
                    int duration = args.size() > 1 ? (int) args.get(1).asInt() : 200;
                    int amplifier = args.size() > 2 ? (int) args.get(2).asInt() : 0;
                    Optional<Holder.Reference<MobEffect>> opt = BuiltInRegistries.MOB_EFFECT.getHolder(
                            ResourceLocation.tryParse(
                                    eff.contains(":") ? eff : "minecraft:" + eff));
                    // Unknown effects return false instead of throwing, so scripts can test the
                    // result.
                    if (opt.isPresent()) {
                        p.addEffect(new MobEffectInstance(opt.get(), duration, amplifier));
                        yield WerewolfValue.ofBool(true);
                    }
                    yield WerewolfValue.ofBool(false);
                }
                case "removeAllEffects" -> {
                    AdminGuard.requireOp(ctx, "players", "removeAllEffects");
                    p.removeAllEffects();
                    yield WerewolfValue.NULL;
                }
                case "teleport" -> {
                    AdminGuard.requireOp(ctx, "players", "teleport");
                    // Checked after the operator check, so a non-operator is refused before
                    // argument validation.
                    if (args.size() < 3) {
                        throw new WerewolfRuntimeException("teleport requires x, y, z");
                    }
                    double x = args.get(0).asFloat();
                    double y = args.get(1).asFloat();
                    double z = args.get(2).asFloat();
                    p.teleportTo(x, y, z);
                    yield WerewolfValue.NULL;
                }
                case "setGameMode" -> {
                    AdminGuard.requireOp(ctx, "players", "setGameMode");
                    // Upper-casing maps script names to GameType constants, so "creative" becomes
                    // CREATIVE; any name with no constant makes valueOf throw, which returns
                    // false.
                    String mode = args.get(0).asString().toUpperCase();
                    try {
                        p.setGameMode(GameType.valueOf(mode));
                        yield WerewolfValue.ofBool(true);
                    } catch (Exception e) {
                        yield WerewolfValue.ofBool(false);
                    }
                }
                case "giveItem" -> {
                    AdminGuard.requireOp(ctx, "players", "giveItem");
                    String itemId = args.get(0).asString();
                    // Count defaults to 1 and the id is namespaced as in addEffect, so "diamond"
                    // becomes "minecraft:diamond".
                    int count = args.size() > 1 ? (int) args.get(1).asInt() : 1;
                    Optional<Holder.Reference<Item>> opt = BuiltInRegistries.ITEM.getHolder(
                            ResourceLocation.tryParse(
                                    itemId.contains(":") ? itemId : "minecraft:" + itemId));
                    if (opt.isPresent()) {
                        ItemStack stack = new ItemStack(
                                opt.get().value(), count);
                        // Inventory.add takes what fits and returns false when the stack could not
                        // be stored in full; the part left in the stack is then dropped at the
                        // player's feet, so nothing is lost.
                        if (!p.getInventory().add(stack)) {
                            p.drop(stack, false);
                        }
                        yield WerewolfValue.ofBool(true);
                    }
                    yield WerewolfValue.ofBool(false);
                }
                case "distanceFrom" -> {
                    // Only a PlayerObject from this library counts as a target; a missing argument
                    // or any other value, including PlayerLibrary's player object, measures to the
                    // context player instead.
                    if (args.isEmpty() || !args.get(0).isNative()
                            || !(args.get(0).asNative() instanceof PlayerObject other)) {
                        // Default: the current player of the context.
                        ServerPlayer owner = ctx.getPlayer();
                        if (owner == null) {
                            // -1 marks that there is no context player to measure from, since real
                            // distances are never negative.
                            yield WerewolfValue.ofFloat(-1.0);
                        }
                        double dx = p.getX() - owner.getX();
                        double dy = p.getY() - owner.getY();
                        double dz = p.getZ() - owner.getZ();
                        yield WerewolfValue.ofFloat(Math.sqrt(dx * dx + dy * dy + dz * dz));
                    }
                    // Euclidean distance in three dimensions. Example: players at (3, 0, 4) and
                    // (0, 0, 0) are sqrt(9 + 0 + 16) = 5 blocks apart.
                    double dx = p.getX() - other.p.getX();
                    double dy = p.getY() - other.p.getY();
                    double dz = p.getZ() - other.p.getZ();
                    yield WerewolfValue.ofFloat(Math.sqrt(dx * dx + dy * dy + dz * dz));
                }
                case "getDimension" -> WerewolfValue.ofString(p.level().dimension().location().toString());
                // Unlike getField, an unknown method name throws instead of going to the base
                // class.
                default -> throw new WerewolfRuntimeException("Player has no method '" + name + "'");
            };
        }
    }
}
