/*
 * Exposes the player held by the script context to scripts as a single native object. inject binds
 * a PlayerObject under the import alias; the object keeps only the ScriptContext and fetches the
 * ServerPlayer from it again on every method call or field read, so it follows whatever player the
 * context holds at that moment. Read-only queries run for anyone, while the calls that change
 * health, position, effects or life call AdminGuard.requireOp first. The db and meta fields expose
 * two named compounds in the player's persistent NBT data through DbObject, and inventory hands
 * the player to InventoryObject.
 */
package belrovio.wwfmod.library;

import belrovio.wwfmod.lang.interpreter.Environment;
import belrovio.wwfmod.lang.interpreter.NativeObjectWrapper;
import belrovio.wwfmod.lang.interpreter.WerewolfRuntimeException;
import belrovio.wwfmod.lang.interpreter.WerewolfValue;
import belrovio.wwfmod.library.api.WerewolfLibrary;
import belrovio.wwfmod.library.db.DbObject;
import belrovio.wwfmod.library.inventory.InventoryObject;
import belrovio.wwfmod.runtime.AdminGuard;
import belrovio.wwfmod.runtime.ScriptContext;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;

/**
 * The "player" built-in library. A script imports it, then uses it as a native
 * object:
 * 
 * <pre>
 * 
 * import { player } from "player";
 * 
 * print(player.getName());
 * print(player.getHealth());
 * player.sendMessage("Schön, dich zu sehen!");
 * player.teleport(0, 64, 0);
 * </pre>
 *
 * It delegates to the current interaction player (from {@link ScriptContext}) -
 * so the script never needs to pull an object from the world itself.
 */
public class PlayerLibrary implements WerewolfLibrary {

    @Override
    public String getId() {
        return "player";
    }

    @Override
    public void inject(String alias, Environment env, ScriptContext ctx) {
        // Each injection builds a new wrapper around the same context, so two aliases imported in
        // one script still read the same live player.
        env.define(alias, WerewolfValue.ofNative(new PlayerObject(ctx)));
    }

    /**
     * Script-facing view of the context's player: method calls are routed through callMethod and
     * property reads through getField, both keyed by the plain member name.
     */
    public static class PlayerObject extends NativeObjectWrapper {

        private final ScriptContext ctx;

        public PlayerObject(ScriptContext ctx) {
            this.ctx = ctx;
        }

        @Override
        public WerewolfValue callMethod(String name, List<WerewolfValue> args) {
            // Resolved at call time rather than in the constructor, so every branch below acts on
            // the player the context currently holds.
            ServerPlayer p = ctx.getPlayer();
            return switch (name) {
                case "sendMessage" -> {
                    // Only the first argument is used and it is converted to text; calling with no
                    // arguments fails inside args.get(0).
                    p.sendSystemMessage(Component.literal(args.get(0).asString()));
                    yield WerewolfValue.NULL;
                }
                case "getX" -> WerewolfValue.ofFloat(p.getX());
                case "getY" -> WerewolfValue.ofFloat(p.getY());
                case "getZ" -> WerewolfValue.ofFloat(p.getZ());
                case "getHealth" -> WerewolfValue.ofFloat(p.getHealth());
                // Character stat — admin operator only.
                case "setHealth" -> {
                    // The operator check runs before setHealth, so the health changes only after
                    // the check returns.
                    AdminGuard.requireOp(ctx, "player", "setHealth");
                    p.setHealth((float) args.get(0).asFloat());
                    yield WerewolfValue.NULL;
                }
                case "getMaxHealth" -> WerewolfValue.ofFloat(p.getMaxHealth());
                case "getFoodLevel" -> WerewolfValue.ofInt(p.getFoodData().getFoodLevel());
                case "getName" -> WerewolfValue.ofString(p.getName().getString());
                case "getUUID" -> WerewolfValue.ofString(p.getUUID().toString());
                // True when the player has permission level 2 or higher, the level the game uses
                // for operator commands.
                case "isOp" -> WerewolfValue.ofBool(p.hasPermissions(2));
                case "isCreative" -> WerewolfValue.ofBool(p.isCreative());
                // Adventure mode also counts as survival here, because only creative and spectator
                // are excluded.
                case "isSurvival" -> WerewolfValue.ofBool(!p.isCreative() && !p.isSpectator());
                // World movement — admin operator only.
                case "teleport" -> {
                    AdminGuard.requireOp(ctx, "player", "teleport");
                    p.teleportTo(args.get(0).asFloat(), args.get(1).asFloat(), args.get(2).asFloat());
                    yield WerewolfValue.NULL;
                }
                case "teleportToLocation" -> {
                    AdminGuard.requireOp(ctx, "player", "teleportToLocation");
                    // The argument must wrap a LocationObject; any other native value makes this
                    // cast throw ClassCastException.
                    WorldSpaceLibrary.LocationObject loc =
                            (WorldSpaceLibrary.LocationObject) args.get(0).asNative();
                    p.teleportTo(loc.x, loc.y, loc.z);
                    yield WerewolfValue.NULL;
                }
                // Status effects — admin operator only.
                case "addEffect" -> {
                    AdminGuard.requireOp(ctx, "player", "addEffect");
                    String effectId = args.get(0).asString();
                    int duration = (int) args.get(1).asInt();
                    // Duration is required and, as for MobEffectInstance, counted in ticks (200
                    // ticks is 10 seconds at 20 ticks per second); the amplifier is optional and
                    // defaults to 0, the effect's first level.
                    int amplifier = args.size() > 2 ? (int) args.get(2).asInt() : 0;
                    // An id without a namespace, such as "speed", resolves to "minecraft:speed".
                    Optional<MobEffect> effect =
                            BuiltInRegistries.MOB_EFFECT
                                    .getOptional(ResourceLocation.parse(effectId));
                    // Unknown ids stop the script with an error, unlike players.addEffect, which
                    // returns false.
                    if (effect.isEmpty()) {
                        throw new WerewolfRuntimeException("Unknown effect: " + effectId);
                    }
                    p.addEffect(new MobEffectInstance(
                            BuiltInRegistries.MOB_EFFECT.wrapAsHolder(effect.get()),
                            duration, amplifier));
                    yield WerewolfValue.NULL;
                }
                // The location copies the coordinates at this moment; later movement does not
                // update it.
                case "getLocation" -> WerewolfValue.ofNative(new WorldSpaceLibrary.LocationObject(
                        p.getX(), p.getY(), p.getZ(), ctx));
                // Character — admin operator only.
                case "kill" -> {
                    AdminGuard.requireOp(ctx, "player", "kill");
                    p.kill();
                    yield WerewolfValue.NULL;
                }
                // Returns the registry id of the main-hand item, which is "minecraft:air" when the
                // hand is empty.
                case "getItemInHand" -> WerewolfValue.ofString(
                        p.getMainHandItem().getItem().builtInRegistryHolder().key()
                                .location().toString());
                default -> throw new WerewolfRuntimeException("player." + name + "() not found.");
            };
        }

        @Override
        public WerewolfValue getField(String name) {
            ServerPlayer p = ctx.getPlayer();
            return switch (name) {
                case "name" -> WerewolfValue.ofString(p.getName().getString());
                case "health" -> WerewolfValue.ofFloat(p.getHealth());
                case "x" -> WerewolfValue.ofFloat(p.getX());
                case "y" -> WerewolfValue.ofFloat(p.getY());
                case "z" -> WerewolfValue.ofFloat(p.getZ());
                case "db" -> {
                    CompoundTag pd = p.getPersistentData();
                    // The compound is stored before it is wrapped, because getCompound on a
                    // missing key returns a detached empty tag and writes to it would not reach
                    // the player's data.
                    if (!pd.contains("wwf_player_db")) {
                        pd.put("wwf_player_db", new CompoundTag());
                    }
                    // The supplier reads the compound from persistent data on each access, so
                    // DbObject always works on the stored tag instead of one captured here.
                    yield WerewolfValue.ofNative(
                            new DbObject(
                                    () -> p.getPersistentData().getCompound("wwf_player_db"),
                                    () -> {}));
                }
                case "meta" -> {
                    CompoundTag pd = p.getPersistentData();
                    if (!pd.contains("wwf_player_meta")) {
                        pd.put("wwf_player_meta", new CompoundTag());
                    }
                    yield WerewolfValue.ofNative(
                            new DbObject(
                                    () -> p.getPersistentData().getCompound("wwf_player_meta"),
                                    () -> {}));
                }
                case "inventory" -> WerewolfValue.ofNative(
                        new InventoryObject(p));
                // Names not listed here go to the base class.
                default -> super.getField(name);
            };
        }
    }
}
