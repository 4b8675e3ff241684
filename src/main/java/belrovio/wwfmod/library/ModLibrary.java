/*
 * Gives scripts a mod object that spawns entities tagged with a werewolf compound in their
 * persistent data, finds them again by that tag, places blocks, logs to the server console and
 * stops the player's scripts. Lookups scan the level's loaded entities and wrap each hit in a
 * fresh ManagedEntityObject, whose extra properties live only in that wrapper. Spawning and block
 * placement pass an operator check first, and injection throws when the config switch is off.
 */
package belrovio.wwfmod.library;

import belrovio.wwfmod.WwfMod;
import belrovio.wwfmod.config.WerewolfConfig;
import belrovio.wwfmod.lang.interpreter.Environment;
import belrovio.wwfmod.lang.interpreter.NativeObjectWrapper;
import belrovio.wwfmod.lang.interpreter.WerewolfRuntimeException;
import belrovio.wwfmod.lang.interpreter.WerewolfValue;
import belrovio.wwfmod.library.api.WerewolfLibrary;
import belrovio.wwfmod.runtime.AdminGuard;
import belrovio.wwfmod.runtime.ScriptContext;
import belrovio.wwfmod.runtime.ScriptManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Block;

/**
 * werewolf:mod - Entity creation and management from scripts.
 *
 * Usage:
 *   const rex = mod.createEntity("rex", "minecraft:armor_stand", x, y, z)
 *   rex.set("aggression", 10)
 *
 * Created entities are tagged with WWF metadata and a "Persistent" flag,
 * so scripts can retrieve them by name.
 *
 * Only available when the mod library is enabled in the config.
 * Creating entities and placing blocks requires operator rights.
 */
public class ModLibrary implements WerewolfLibrary {

    @Override public String getId() { return "mod"; }

    @Override
    public void inject(String qualifiedName, Environment env, ScriptContext context) {
        // The check runs during injection, so with the library disabled no mod global is bound and
        // the import throws.
        if (!WerewolfConfig.ENABLE_MOD_LIBRARY.get()) {
            throw new WerewolfRuntimeException(
                "The mod library is disabled on this server.");
        }
        env.define("mod", WerewolfValue.ofNative(new ModObject(context)));
    }

    // ── mod object ──────────────────────────────────────────────────────

    public static class ModObject extends NativeObjectWrapper {

        /**
         * Supplies the level, the player and the permission context for every call.
         */
        private final ScriptContext ctx;
        // Registry of entities spawned by this mod library: entityName -> SpawnedEntityRecord
        private static final Map<String, SpawnedEntityRecord> spawnedEntities = new LinkedHashMap<>();

        public ModObject(ScriptContext ctx) { this.ctx = ctx; }

        /**
         * Holds the script name, requested type id and the spawned entity's UUID, all as strings.
         */
        record SpawnedEntityRecord(String name, String baseType, String uuid) {}

        @Override
        public WerewolfValue callMethod(String method, List<WerewolfValue> args) {
            // Fetched once per call and used by createEntity, both lookups and placeBlock.
            ServerLevel level = ctx.getLevel();

            return switch (method) {

                // createEntity(name, baseType, x, y, z) - spawn a Minecraft entity with WWF metadata
                case "createEntity" -> {
                    // The operator check precedes argument parsing, so a non-operator call fails
                    // on permission even with bad arguments.
                    AdminGuard.requireOp(ctx, "mod", "createEntity");
                    String entityName = args.get(0).asString();
                    String baseType   = args.get(1).asString();
                    double x = args.get(2).asFloat();
                    double y = args.get(3).asFloat();
                    double z = args.get(4).asFloat();

                    Optional<EntityType<?>> typeOpt =
                        BuiltInRegistries.ENTITY_TYPE.getOptional(ResourceLocation.parse(baseType));
                    if (typeOpt.isEmpty())
                        throw new WerewolfRuntimeException("Unknown entity type: " + baseType);

                    // The entity is built but not yet in the world; EntityType.create can return
                    // null, which is checked next.
                    Entity ent = typeOpt.get().create(level);
                    if (ent == null)
                        throw new WerewolfRuntimeException("Could not create entity: " + baseType);

                    // Position and tags are set before addFreshEntity so the entity enters the
                    // level already placed and tagged.
                    ent.setPos(x, y, z);
                    // Tag with WWF metadata
                    var tag = new CompoundTag();
                    tag.putString("wwf_name",   entityName);
                    tag.putString("wwf_base",   baseType);
                    // wwf_owner reads the caller's UUID, so this path expects a player in the
                    // context.
                    tag.putString("wwf_owner",  ctx.getPlayer().getUUID().toString());
                    // This compound's wwf_name key is what getEntity and getAllEntities match on
                    // later.
                    ent.getPersistentData().put("werewolf", tag);
                    ent.getPersistentData().putBoolean("Persistent", true);
                    // The game keeps a mob from despawning only by its own persistence flag.
                    if (ent instanceof Mob mob) mob.setPersistenceRequired();

                    level.addFreshEntity(ent);
                    // Keyed by script name, so reusing a name replaces the earlier record while
                    // both entities stay in the world; the map is static and shared by all
                    // ModObject instances.
                    spawnedEntities.put(entityName, new SpawnedEntityRecord(
                        entityName, baseType, ent.getUUID().toString()));

                    WwfMod.LOGGER.debug("Werewolf mod.createEntity: {} (base: {}) at {},{},{}",
                        entityName, baseType, x, y, z);
                    yield WerewolfValue.ofNative(new ManagedEntityObject(ent, entityName, ctx));
                }

                // getEntity(name) - retrieve a managed entity by its script name
                case "getEntity" -> {
                    String entityName = args.get(0).asString();
                    // Search loaded entities for one with this wwf_name tag
                    for (var ent : level.getAllEntities()) {
                        // Entities without the werewolf compound read back an empty tag and so an
                        // empty wwf_name.
                        var wTag = ent.getPersistentData().getCompound("werewolf");
                        if (entityName.equals(wTag.getString("wwf_name"))) {
                            yield WerewolfValue.ofNative(new ManagedEntityObject(ent, entityName, ctx));
                        }
                    }
                    yield WerewolfValue.NULL;
                }

                // getAllEntities(): list -- all entities with wwf_name tags
                case "getAllEntities" -> {
                    List<WerewolfValue> result = new ArrayList<>();
                    for (var ent : level.getAllEntities()) {
                        var wTag = ent.getPersistentData().getCompound("werewolf");
                        // Entities whose werewolf compound is missing or has no wwf_name are
                        // skipped.
                        if (!wTag.getString("wwf_name").isEmpty()) {
                            result.add(WerewolfValue.ofNative(
                                new ManagedEntityObject(ent, wTag.getString("wwf_name"), ctx)));
                        }
                    }
                    // Each call builds new wrappers, so properties set on wrappers from an earlier
                    // call are not carried over.
                    yield WerewolfValue.ofList(result);
                }

                // placeBlock(name, blockId, x, y, z): place a block at the given position
                case "placeBlock" -> {
                    AdminGuard.requireOp(ctx, "mod", "placeBlock");
                    args.get(0).asString(); // name argument is read but not used
                    String blockId   = args.get(1).asString();
                    // Block coordinates are truncated from the script's long values to int.
                    int    x         = (int) args.get(2).asInt();
                    int    y         = (int) args.get(3).asInt();
                    int    z         = (int) args.get(4).asInt();

                    Optional<Block> blockOpt =
                        BuiltInRegistries.BLOCK.getOptional(ResourceLocation.parse(blockId));
                    if (blockOpt.isEmpty())
                        throw new WerewolfRuntimeException("Unknown block: " + blockId);

                    // Places the block's default state; setBlockAndUpdate also notifies neighbours
                    // and clients.
                    level.setBlockAndUpdate(new BlockPos(x, y, z),
                        blockOpt.get().defaultBlockState());
                    yield WerewolfValue.NULL;
                }

                // log(msg): server-side log (visible in server console, not just player)
                case "log" -> {
                    // Logged at info level with a fixed prefix, unlike createEntity's debug line.
                    WwfMod.LOGGER.info("[Werewolf mod] {}", args.get(0).asString());
                    yield WerewolfValue.NULL;
                }

                // stopMyScript(): stop all scripts of the calling player
                case "stopMyScript" -> {
                    // With no player in the context the call does nothing and still returns null.
                    if (ctx.getPlayer() != null) {
                        ScriptManager.getInstance()
                            .stopScriptsForPlayer(ctx.getPlayer().getUUID());
                    }
                    yield WerewolfValue.NULL;
                }

                default -> throw new WerewolfRuntimeException("mod." + method + "() not found.");
            };
        }
    }

    // ── managedentity object ─────────────────────────────────────────────

    public static class ManagedEntityObject extends NativeObjectWrapper {
        /**
         * Holds a live entity reference, so reads such as x or alive reflect its state at each
         * access.
         */
        private final Entity  entity;
        private final String  name;
        private final ScriptContext ctx;
        /**
         * Script-set properties local to this wrapper; they are neither written to the entity nor
         * shared with other wrappers of it.
         */
        private final Map<String, WerewolfValue> customProps = new HashMap<>();

        public ManagedEntityObject(Entity entity, String name, ScriptContext ctx) {
            this.entity = entity; this.name = name; this.ctx = ctx;
        }

        @Override
        public WerewolfValue getField(String field) {
            return switch (field) {
                case "name"    -> WerewolfValue.ofString(name);
                case "x"       -> WerewolfValue.ofFloat(entity.getX());
                case "y"       -> WerewolfValue.ofFloat(entity.getY());
                case "z"       -> WerewolfValue.ofFloat(entity.getZ());
                case "alive"   -> WerewolfValue.ofBool(entity.isAlive());
                // Built-in names are checked first, so a custom property called x or name can be
                // stored but reads back as the entity's own value.
                default        -> customProps.getOrDefault(field, WerewolfValue.NULL);
            };
        }

        @Override
        public void setField(String field, WerewolfValue value) {
            // Every assignment goes to customProps, including to name or x, which leaves the
            // entity unchanged.
            customProps.put(field, value);
        }

        @Override
        public WerewolfValue callMethod(String method, List<WerewolfValue> args) {
            return switch (method) {
                case "getX"     -> WerewolfValue.ofFloat(entity.getX());
                case "getY"     -> WerewolfValue.ofFloat(entity.getY());
                case "getZ"     -> WerewolfValue.ofFloat(entity.getZ());
                case "getName"  -> WerewolfValue.ofString(name);
                // Reads the type's registry key, as in minecraft:armor_stand, not the stored
                // wwf_base string.
                case "getType"  -> WerewolfValue.ofString(BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).toString());
                case "isAlive"  -> WerewolfValue.ofBool(entity.isAlive());
                // Uses Entity.kill, so removal follows the entity's own kill handling; isAlive
                // reports the outcome.
                case "remove"   -> { entity.kill(); yield WerewolfValue.NULL; }
                case "teleport" -> {
                    entity.teleportTo(args.get(0).asFloat(), args.get(1).asFloat(), args.get(2).asFloat());
                    yield WerewolfValue.NULL;
                }
                case "setVelocity" -> {
                    // Sets the motion vector directly, replacing the current velocity rather than
                    // adding to it.
                    entity.setDeltaMovement(args.get(0).asFloat(), args.get(1).asFloat(), args.get(2).asFloat());
                    yield WerewolfValue.NULL;
                }
                // set and get reach the same map as field access, but get skips the built-in
                // names: get("x") reads a custom x, not the position.
                case "set"      -> { customProps.put(args.get(0).asString(), args.get(1)); yield WerewolfValue.NULL; }
                case "get"      -> customProps.getOrDefault(args.get(0).asString(), WerewolfValue.NULL);
                case "toString" -> WerewolfValue.ofString("ManagedEntity[" + name + "]");
                default         -> throw new WerewolfRuntimeException("ManagedEntity." + method + "() not found.");
            };
        }
    }
}
