/*
 * Gives scripts an entity manager under the fixed name "entity". It spawns entities by registry id
 * and finds entities inside a cube around a point, returning each as an EntityObject. EntityObject
 * wraps a live Entity and exposes its position, name, type, UUID and health, plus calls that
 * change it: remove, teleport, setVelocity and setHealth. Spawning and each of those changing
 * calls first pass through AdminGuard.requireOp, using the ScriptContext that the manager hands to
 * every EntityObject it creates. Read-only calls run no check.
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

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;

public class EntityLibrary implements WerewolfLibrary {

    @Override public String getId() { return "entity"; }

    @Override
    public void inject(String qualifiedName, Environment env, ScriptContext context) {
        env.define("entity", WerewolfValue.ofNative(new EntityManagerObject(context)));
    }

    public static class EntityManagerObject extends NativeObjectWrapper {
        private final ScriptContext ctx;

        public EntityManagerObject(ScriptContext ctx) {
            this.ctx = ctx;
        }

        @Override
        public WerewolfValue callMethod(String method, List<WerewolfValue> args) {
            // The level is read once per call, before the method name is examined, and is shared
            // by all three cases.
            ServerLevel level = ctx.getLevel();

            switch (method) {
                case "spawn": {
                    // spawn a new entity — requires operator
                    AdminGuard.requireOp(ctx, "entity", "spawn");
                    String typeId = args.get(0).asString();
                    double x = args.get(1).asFloat(), y = args.get(2).asFloat(), z = args.get(3).asFloat();
                    // ResourceLocation.parse treats an id without a namespace as minecraft, so
                    // "zombie" and "minecraft:zombie" both resolve to the zombie type. An id with
                    // illegal characters throws from parse before the unknown-type check is
                    // reached.
                    Optional<EntityType<?>> type = BuiltInRegistries.ENTITY_TYPE.getOptional(ResourceLocation.parse(typeId));
                    if (type.isEmpty()) throw new WerewolfRuntimeException("Unknown entity type: " + typeId);
                    // create may return null even for a registered type, so that outcome gets its
                    // own error, separate from an unknown id.
                    Entity ent = type.get().create(level);
                    if (ent == null) throw new WerewolfRuntimeException("Failed to create entity: " + typeId);
                    // The position is set before addFreshEntity so that the entity enters the
                    // world at the requested spot rather than at its default position.
                    ent.setPos(x, y, z);
                    level.addFreshEntity(ent);
                    return WerewolfValue.ofNative(new EntityObject(ent, ctx));
                }
                case "spawnAt": {
                    // spawn entity at a LocationObject position — requires operator
                    AdminGuard.requireOp(ctx, "entity", "spawnAt");
                    String typeId = args.get(0).asString();
                    // The second argument must wrap a WorldSpaceLibrary LocationObject. Only its
                    // x, y and z are used, so the script's level still decides which world the
                    // entity joins.
                    WorldSpaceLibrary.LocationObject loc =
                            (WorldSpaceLibrary.LocationObject) args.get(1).asNative();
                    Optional<EntityType<?>> type = BuiltInRegistries.ENTITY_TYPE.getOptional(ResourceLocation.parse(typeId));
                    if (type.isEmpty()) throw new WerewolfRuntimeException("Unknown entity type: " + typeId);
                    Entity ent = type.get().create(level);
                    if (ent == null) throw new WerewolfRuntimeException("Failed to create entity: " + typeId);
                    ent.setPos(loc.x, loc.y, loc.z);
                    level.addFreshEntity(ent);
                    return WerewolfValue.ofNative(new EntityObject(ent, ctx));
                }
                case "getNearby": {
                    double cx = args.get(0).asFloat(), cy = args.get(1).asFloat(), cz = args.get(2).asFloat();
                    double r = args.get(3).asFloat();
                    // The search area is an axis-aligned cube, not a sphere. Centre (0, 64, 0)
                    // with r = 5 gives the box (-5, 59, -5) to (5, 69, 5), so an entity near a
                    // corner, about 8.66 blocks away, is still returned.
                    AABB box = new AABB(cx - r, cy - r, cz - r, cx + r, cy + r, cz + r);
                    // A null exclusion and an always-true filter return every entity touching the
                    // box, players included, each wrapped with the same context.
                    List<Entity> entities = level.getEntities((Entity) null, box, e -> true);
                    List<WerewolfValue> result = new ArrayList<>();
                    for (Entity e : entities) result.add(WerewolfValue.ofNative(new EntityObject(e, ctx)));
                    return WerewolfValue.ofList(result);
                }
            }
            throw new WerewolfRuntimeException("entity." + method + "() not found.");
        }
    }

    public static class EntityObject extends NativeObjectWrapper {
        private final Entity entity;
        private final ScriptContext ctx;

        public EntityObject(Entity entity) { this(entity, null); }
        public EntityObject(Entity entity, ScriptContext ctx) {
            this.entity = entity; this.ctx = ctx;
        }

        @Override
        public WerewolfValue getField(String field) {
            // Only x, y, z and name are served as fields; any other name falls through to the base
            // wrapper.
            return switch (field) {
                case "x"    -> WerewolfValue.ofFloat(entity.getX());
                case "y"    -> WerewolfValue.ofFloat(entity.getY());
                case "z"    -> WerewolfValue.ofFloat(entity.getZ());
                case "name" -> WerewolfValue.ofString(entity.getName().getString());
                default     -> super.getField(field);
            };
        }

        @Override
        public WerewolfValue callMethod(String method, List<WerewolfValue> args) {
            return switch (method) {
                case "getX"          -> WerewolfValue.ofFloat(entity.getX());
                case "getY"          -> WerewolfValue.ofFloat(entity.getY());
                case "getZ"          -> WerewolfValue.ofFloat(entity.getZ());
                case "getType"       -> WerewolfValue.ofString(
                        BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).toString());
                case "getName"       -> WerewolfValue.ofString(entity.getName().getString());
                case "getUUID"       -> WerewolfValue.ofString(entity.getUUID().toString());

                // remove/kill — requires operator
                case "remove"        -> { AdminGuard.requireOp(ctx, "entity", "remove");
                                  entity.kill();
                                  yield WerewolfValue.NULL; }

                // teleport — requires operator
                case "teleport"      -> { AdminGuard.requireOp(ctx, "entity", "teleport");
                                  // The arguments are x, y and z as absolute world coordinates,
                                  // and the entity stays in its current level.
                                  entity.teleportTo(args.get(0).asFloat(), args.get(1).asFloat(), args.get(2).asFloat());
                                  yield WerewolfValue.NULL; }
                // setVelocity — requires operator
                case "setVelocity"   -> { AdminGuard.requireOp(ctx, "entity", "setVelocity");
                                  entity.setDeltaMovement(args.get(0).asFloat(), args.get(1).asFloat(), args.get(2).asFloat());
                                  yield WerewolfValue.NULL; }

                // Entities without health, such as dropped items, report 0.0, so a 0 reading alone
                // does not mean a living entity has died.
                case "getHealth"     -> entity instanceof LivingEntity le ? WerewolfValue.ofFloat(le.getHealth()) : WerewolfValue.ofFloat(0.0);
                // setHealth — requires operator
                case "setHealth"     -> { AdminGuard.requireOp(ctx, "entity", "setHealth");
                                  // For a non-living entity the call still requires operator
                                  // status, but then does nothing and returns null without error.
                                  if (entity instanceof LivingEntity le) le.setHealth((float) args.get(0).asFloat());
                                  yield WerewolfValue.NULL; }
                case "isAlive"       -> WerewolfValue.ofBool(entity.isAlive());
                case "isMob"         -> WerewolfValue.ofBool(entity instanceof Mob);
                case "toString"      -> WerewolfValue.ofString("Entity[" + entity.getName().getString() + "]");
                default              -> throw new WerewolfRuntimeException("Entity." + method + "() not found.");
            };
        }
    }
}
