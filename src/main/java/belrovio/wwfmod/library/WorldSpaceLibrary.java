/*
 * Gives scripts two globals over the context's level: worldSpace, for reading and placing blocks,
 * and Location, which constructs mutable point objects. Block methods turn their position
 * arguments into a BlockPos through posFromArgs. It accepts either three numbers or one Location
 * and floors fractional values, so both forms name the same block. LocationObject keeps double
 * coordinates, exposes them as readable and writable fields, and reads the level through the same
 * context for its own getBlock. setBlock and fill pass AdminGuard.requireOp before touching the
 * world; reads, distance math and setComputerSignal have no such check.
 */
package belrovio.wwfmod.library;

import belrovio.wwfmod.block.ComputerBlock;
import belrovio.wwfmod.lang.interpreter.Environment;
import belrovio.wwfmod.lang.interpreter.NativeObjectWrapper;
import belrovio.wwfmod.lang.interpreter.WerewolfRuntimeException;
import belrovio.wwfmod.lang.interpreter.WerewolfValue;
import belrovio.wwfmod.library.api.WerewolfLibrary;
import belrovio.wwfmod.runtime.AdminGuard;
import belrovio.wwfmod.runtime.ScriptContext;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class WorldSpaceLibrary implements WerewolfLibrary {
    @Override
    public String getId() {
        return "worldspace";
    }

    @Override
    public void inject(String qualifiedName,Environment env, ScriptContext context) {
        env.define("worldSpace", WerewolfValue.ofNative(new WorldSpaceObject(context)));
        // Both globals hold the same context, so a Location made by either one reads the same
        // level.
        env.define("Location", WerewolfValue.ofNative(new LocationClass(context)));
    }

    public static class WorldSpaceObject extends NativeObjectWrapper{
        private final ScriptContext ctx;

        public WorldSpaceObject(ScriptContext ctx){
            this.ctx = ctx;
        }

        @Override
        public WerewolfValue callMethod(String method, List<WerewolfValue> args) {
            ServerLevel level = ctx.getLevel();
            return switch (method) {
                case "getBlock" -> {
                    BlockPos pos = posFromArgs(args, 0);
                    BlockState state = level.getBlockState(pos);
                    // Returns the block's registry key as namespace:path text, such as
                    // minecraft:stone.
                    String blockId = BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString();
                    yield WerewolfValue.ofString(blockId);
                }
                case "setComputerSignal" -> {
                    // Coordinates here are read only as integers; a Location is not accepted,
                    // unlike in getBlock.
                    int cx = (int) args.get(0).asInt();
                    int cy = (int) args.get(1).asInt();
                    int cz = (int) args.get(2).asInt();
                    int sig = (int) args.get(3).asInt();
                    BlockPos cp = new BlockPos(cx, cy, cz);
                    ComputerBlock.setSignal(ctx.getLevel(), cp, sig);
                    yield WerewolfValue.NULL;
                }
                case "setBlock" -> {
                    AdminGuard.requireOp(ctx, "worldspace", "setBlock");
                    // With coordinates the id is at index 3, as in setBlock(1, 64, 2,
                    // "minecraft:stone"); with a Location it is at index 1, as in setBlock(loc,
                    // "minecraft:stone").
                    BlockPos pos = posFromArgs(args, 0);
                    // The block id follows the position: three coordinates or a Location.
                    String blockId = args.get(args.size() - 1).asString();
                    // parse fills in the minecraft namespace when none is given, so "stone" and
                    // "minecraft:stone" name the same block. It throws on characters an id cannot
                    // hold.
                    ResourceLocation rl = ResourceLocation.parse(blockId);
                    Optional<Block> block = BuiltInRegistries.BLOCK.getOptional(rl);
                    if (block.isEmpty()) throw new WerewolfRuntimeException("Unknown block: " + blockId);
                    // Places the default state, so properties such as facing take their defaults.
                    level.setBlockAndUpdate(pos, block.get().defaultBlockState());
                    yield WerewolfValue.NULL;
                }
                case "isAir" -> {
                    BlockPos pos = posFromArgs(args, 0);
                    // isEmptyBlock is true for air, including cave air.
                    yield WerewolfValue.ofBool(level.isEmptyBlock(pos));
                }
                case "isSolid" -> {
                    BlockPos pos = posFromArgs(args, 0);
                    yield WerewolfValue.ofBool(level.getBlockState(pos).isSolid());
                }
                case "fill" -> {
                    AdminGuard.requireOp(ctx, "worldspace", "fill");
                    // fill takes six integer coordinates and then a block id; Locations are not
                    // accepted here.
                    int x1 = (int) args.get(0).asInt();
                    int y1 = (int) args.get(1).asInt();
                    int z1 = (int) args.get(2).asInt();
                    int x2 = (int) args.get(3).asInt();
                    int y2 = (int) args.get(4).asInt();
                    int z2 = (int) args.get(5).asInt();
                    String blockId = args.get(6).asString();

                    ResourceLocation rl = ResourceLocation.parse(blockId);
                    Optional<Block> block = BuiltInRegistries.BLOCK.getOptional(rl);
                    if (block.isEmpty()) throw new WerewolfRuntimeException("Unknown block: " + blockId);
                    BlockState state = block.get().defaultBlockState();

                    // Sorting each axis makes the corner order irrelevant and the box inclusive:
                    // corners (2,0,0) and (0,1,1) fill 3 by 2 by 2, or 12 blocks.
                    int minX = Math.min(x1, x2);
                    int maxX = Math.max(x1, x2);
                    int minY = Math.min(y1, y2);
                    int maxY = Math.max(y1, y2);
                    int minZ = Math.min(z1, z2);
                    int maxZ = Math.max(z1, z2);

                    for (int x = minX; x <= maxX; x++) {
                        for (int y = minY; y <= maxY; y++) {
                            for (int z = minZ; z <= maxZ; z++) {
                                // Each block is placed with a separate setBlockAndUpdate call, so
                                // the work grows with the box volume.
                                level.setBlockAndUpdate(new BlockPos(x, y, z), state);
                            }
                        }
                    }
                    yield WerewolfValue.NULL;
                }
                case "distance" -> {
                    // Takes six numbers, the coordinates of the two points; the Euclidean distance
                    // from (0,0,0) to (3,4,0) is 5.
                    double x1 = args.get(0).asFloat();
                    double y1 = args.get(1).asFloat();
                    double z1 = args.get(2).asFloat();
                    double x2 = args.get(3).asFloat();
                    double y2 = args.get(4).asFloat();
                    double z2 = args.get(5).asFloat();
                    double dx = x2 - x1;
                    double dy = y2 - y1;
                    double dz = z2 - z1;
                    yield WerewolfValue.ofFloat(Math.sqrt(dx * dx + dy * dy + dz * dz));
                }
                case "newLocation" -> {
                    // Gives the same result as Location.new with these three numbers.
                    double x = args.get(0).asFloat();
                    double y = args.get(1).asFloat();
                    double z = args.get(2).asFloat();
                    yield WerewolfValue.ofNative(new LocationObject(x, y, z, ctx));
                }
                default -> throw new WerewolfRuntimeException("worldSpace." + method + "() not found.");
            };
        }

        private BlockPos posFromArgs(List<WerewolfValue> args, int offset) {
            // Coordinate form needs at least three arguments from offset and a number at offset.
            // Only the first is tested, so the next two must convert through asFloat.
            if (args.size() > offset + 2 && args.get(offset).isNumber()) {
                // Fractional coordinates round down to the block containing them, as a Location's do.
                return new BlockPos(
                        (int) Math.floor(args.get(offset).asFloat()),
                        (int) Math.floor(args.get(offset + 1).asFloat()),
                        (int) Math.floor(args.get(offset + 2).asFloat())
                );
            }
            // Otherwise the argument at offset must wrap a LocationObject; a call passing one
            // Location lands here.
            if (args.get(offset).isNative() && args.get(offset).asNative() instanceof LocationObject loc) {
                return loc.toBlockPos();
            }
            throw new WerewolfRuntimeException("Expected x,y,z or Location argument.");
        }
    }

    /**
     * Constructor object bound as Location; new and create are aliases that take x, y, z.
     */
    public static class LocationClass extends NativeObjectWrapper {
        private final ScriptContext ctx;

        public LocationClass(ScriptContext ctx) {
            this.ctx = ctx;
        }

        @Override
        public WerewolfValue callMethod(String method, List<WerewolfValue> args) {
            return switch (method) {
                case "new", "create" -> {
                    double x = args.get(0).asFloat();
                    double y = args.get(1).asFloat();
                    double z = args.get(2).asFloat();
                    yield WerewolfValue.ofNative(new LocationObject(x, y, z, ctx));
                }
                default -> throw new WerewolfRuntimeException("Location.%s not found.".formatted(method));
            };
        }
    }

    public static class LocationObject extends NativeObjectWrapper{
        /**
         * Public and mutable: setField writes them, and distanceTo reads another Location's fields
         * directly.
         */
        public double x,y,z;
        private final ScriptContext ctx;

        public LocationObject(double x, double y, double z, ScriptContext ctx){
            this.x = x;
            this.y = y;
            this.z = z;
            this.ctx = ctx;
        }

        /**
         * The block containing the point, rounding down: -0.5 maps to block -1, and 2.7 maps to 2.
         */
        public BlockPos toBlockPos() {
            return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
        }

        /**
         * Keeps the exact fractional coordinates, unlike toBlockPos.
         */
        public Vec3 toVec3() {
            return new Vec3(x, y, z);
        }

        @Override
        public WerewolfValue getField(String field) {
            return switch (field) {
                case "x" -> WerewolfValue.ofFloat(x);
                case "y" -> WerewolfValue.ofFloat(y);
                case "z" -> WerewolfValue.ofFloat(z);
                default -> super.getField(field);
            };
        }

        @Override
        public void setField(String field, WerewolfValue value) {
            switch (field) {
                // Values pass through asFloat, so assigning an integer stores a double.
                case "x" -> x = value.asFloat();
                case "y" -> y = value.asFloat();
                case "z" -> z = value.asFloat();
                default -> super.setField(field, value);
            }
        }

        @Override
        public WerewolfValue callMethod(String method, List<WerewolfValue> args) {
            return switch (method) {
                // Uses Java's double formatting, so Location(1, 2, 3) prints as Location(1.0, 2.0,
                // 3.0).
                case "toString" -> WerewolfValue.ofString(
                        "Location(" + x + ", " + y + ", " + z + ")"
                );
                case "distanceTo" -> {
                    // The argument must wrap a LocationObject for the cast to succeed.
                    LocationObject other = (LocationObject) args.get(0).asNative();
                    double dx = other.x - x;
                    double dy = other.y - y;
                    double dz = other.z - z;
                    yield WerewolfValue.ofFloat(Math.sqrt(dx * dx + dy * dy + dz * dz));
                }
                case "add" -> {
                    double ax = args.get(0).asFloat();
                    double ay = args.get(1).asFloat();
                    double az = args.get(2).asFloat();
                    // Returns a new Location and leaves this one unchanged: (1,2,3).add(1,0,-1)
                    // gives (2,2,2).
                    yield WerewolfValue.ofNative(new LocationObject(x + ax, y + ay, z + az, ctx));
                }
                case "getBlock" -> {
                    // Looks up the block containing the point, the same lookup worldSpace.getBlock
                    // does for a Location.
                    BlockState state = ctx.getLevel().getBlockState(toBlockPos());
                    yield WerewolfValue.ofString(
                            BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString()
                    );
                }
                default -> throw new WerewolfRuntimeException("Location.%s not found.".formatted(method));
            };
        }


    }
}
