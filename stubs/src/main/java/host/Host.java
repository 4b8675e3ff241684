// Stand-in for the host (NeoForge loader and integrated server): loads the mod, runs one world and its players.
//
// For the client side (ClientHost, Minecraft stand-in): the client level is set on
// Minecraft.getInstance().level (a Level view, isClientSide true, over the server level's blocks, with
// its own copies of the block entities) each time a world starts; the acting player is Host.actingPlayer().
package host;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class Host {
    private static Path runDir;
    private static IEventBus modBus;
    private static Object mod;
    private static MinecraftServer server;
    private static ServerPlayer acting;

    private Host() {}

    public static Object mod() { return mod; }

    public static MinecraftServer server() { return server; }

    public static ServerLevel level() { return server.overworld(); }

    public static ServerPlayer actingPlayer() { return acting; }

    public static void setActingPlayer(ServerPlayer player) { acting = player; }

    /** Loads the mod and starts the world under runDir with the player Dev (op level 4); once per process. */
    public static synchronized void start(Path dir) throws Exception {
        if (server != null) return;
        runDir = dir;
        Files.createDirectories(runDir.resolve("config"));
        loadMod();
        // Registries fire in the game's order; DeferredHolder.get() works from then on.
        for (var registry : List.of(BuiltInRegistries.BLOCK, BuiltInRegistries.ITEM,
                BuiltInRegistries.BLOCK_ENTITY_TYPE, BuiltInRegistries.CREATIVE_MODE_TAB))
            modBus.post(new RegisterEvent(registry));
        modBus.post(new FMLCommonSetupEvent());
        modBus.post(new RegisterPayloadHandlersEvent());

        server = new MinecraftServer(runDir);
        HostCommands.register(server.getCommands().getDispatcher());
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        useLevel(new ServerLevel(server, new DimensionDataStorage(new HashMap<>())));
        PacketDistributor.clientPlayer = () -> acting;
        server.setOp("Dev", 4);
        join("Dev");
    }

    /** Reads the mod id from neoforge.mods.toml, builds its @Mod class with (mod bus, container), registers @EventBusSubscriber classes. */
    private static void loadMod() throws Exception {
        var toml = Host.class.getClassLoader().getResource("META-INF/neoforge.mods.toml");
        if (toml == null) throw new IllegalStateException("META-INF/neoforge.mods.toml not found");
        Config cfg;
        try (var in = toml.openStream()) {
            cfg = new TomlParser().parse(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
        }
        List<Config> mods = cfg.get("mods");
        String modId = mods.get(0).get("modId");
        net.minecraft.locale.Language.load(modId);
        Path classes = Path.of(toml.toURI()).getParent().getParent();
        modBus = BusBuilder.builder().build();
        Class<?> modClass = null;
        for (Class<?> c : classesUnder(classes)) {
            Mod m = c.getAnnotation(Mod.class);
            if (m != null && m.value().equals(modId)) modClass = c;
            if (c.isAnnotationPresent(EventBusSubscriber.class)) NeoForge.EVENT_BUS.register(c);
        }
        if (modClass == null) throw new IllegalStateException("No @Mod class for mod id " + modId);
        ModContainer container = new ModContainer(modId, runDir.resolve("config"));
        mod = modClass.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
    }

    private static List<Class<?>> classesUnder(Path root) throws IOException {
        try (Stream<Path> files = Files.walk(root)) {
            return files.filter(p -> p.toString().endsWith(".class") && !p.getFileName().toString().contains("$"))
                    .map(p -> root.relativize(p).toString().replace(java.io.File.separatorChar, '.').replaceAll("\\.class$", ""))
                    .map(Host::load).filter(c -> c != null).toList();
        }
    }

    private static Class<?> load(String name) {
        try {
            return Class.forName(name, false, Host.class.getClassLoader());
        } catch (ClassNotFoundException | LinkageError e) {
            return null;
        }
    }

    private static void useLevel(ServerLevel level) {
        server.setOverworld(level);
        Minecraft.getInstance().level = new Level(level);
    }

    // ── players ───────────────────────────────────────────────────────────────

    public static ServerPlayer join(String name) {
        if (player(name) != null) throw new IllegalArgumentException(name + " is already online");
        ServerPlayer p = new ServerPlayer(server, level(), name);
        BlockPos spawn = level().getSharedSpawnPos();
        p.setPos(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5);
        level().addFreshEntity(p);
        server.getPlayerList().getPlayers().add(p);
        if (acting == null) acting = p;
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
        return p;
    }

    public static void leave(ServerPlayer p) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(p));
        server.getPlayerList().getPlayers().remove(p);
        level().removeEntity(p);
        if (acting == p) acting = server.getPlayerList().getPlayers().stream().findFirst().orElse(null);
    }

    public static ServerPlayer player(String name) { return server.getPlayerList().getPlayerByName(name); }

    // ── actions ───────────────────────────────────────────────────────────────

    /** A chat command as the player. */
    public static void command(ServerPlayer player, String line) {
        server.getCommands().performPrefixedCommand(new CommandSourceStack(server, player), line);
    }

    public static void tick() {
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(server));
        level().tick();
        server.countTick();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
    }

    /**
     * A right-click on the block with the held item, as the game runs it: block.useItemOn on the
     * client level, then on the server level; on PASS_TO_DEFAULT_BLOCK_INTERACTION,
     * block.useWithoutItem; if nothing consumed the click, item.useOn. Sneaking with an item in hand
     * skips the block steps.
     */
    public static void use(ServerPlayer player, BlockPos pos) {
        look(player, pos);
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
        for (Level level : List.of(Minecraft.getInstance().level, level())) {
            ItemStack stack = player.getMainHandItem();
            if (!player.isShiftKeyDown() || stack.isEmpty()) {
                BlockState state = level.getBlockState(pos);
                Block block = state.getBlock();
                ItemInteractionResult r = block.hostUseItemOn(stack, state, level, pos, player, InteractionHand.MAIN_HAND, hit);
                if (r.consumesAction()) continue;
                if (r == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION
                        && block.hostUseWithoutItem(state, level, pos, player, hit).consumesAction()) continue;
            }
            if (!stack.isEmpty()) stack.getItem().useOn(new UseOnContext(level, player, InteractionHand.MAIN_HAND, hit));
        }
    }

    /** Aims the player at the block; one out of reach is walked up to first (two blocks south of it). */
    public static void look(ServerPlayer player, BlockPos pos) {
        if (!player.canInteractWithBlock(pos, 0)) player.teleportTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 2.5);
        player.lookAt(pos);
    }

    /** The player breaks the block: BreakEvent, then removal unless a listener cancelled it. */
    public static void breakBlock(ServerPlayer player, BlockPos pos) {
        BlockState state = level().getBlockState(pos);
        if (state.isAir()) return;
        BlockEvent.BreakEvent event = new BlockEvent.BreakEvent(level(), pos, state, player);
        NeoForge.EVENT_BUS.post(event);
        if (!event.isCanceled()) level().removeBlock(pos, false);
    }

    /**
     * Saves every block entity and saved data through the mod's own save code into
     * run/world/level.snbt, drops the level, and loads all back through the mod's own load code.
     * Blocks, entities, players, time and game rules carry over as they are.
     */
    public static void reload() throws IOException {
        ServerLevel old = level();
        HolderLookup.Provider reg = HolderLookup.Provider.EMPTY;
        CompoundTag world = new CompoundTag();
        ListTag bes = new ListTag();
        for (BlockEntity be : old.blockEntityList()) bes.add(be.saveWithFullMetadata(reg));
        world.put("block_entities", bes);
        CompoundTag data = new CompoundTag();
        old.getDataStorage().saveAll().forEach(data::put);
        world.put("data", data);
        Path file = runDir.resolve("world/level.snbt");
        Files.createDirectories(file.getParent());
        Files.writeString(file, world.toString());

        world = TagParser.parseTag(Files.readString(file));
        Map<String, CompoundTag> saved = new HashMap<>();
        for (String name : world.getCompound("data").getAllKeys()) saved.put(name, world.getCompound("data").getCompound(name));
        ServerLevel level = new ServerLevel(server, new DimensionDataStorage(saved));
        level.carryOver(old);
        ListTag list = world.getList("block_entities", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.getCompound(i);
            BlockPos pos = new BlockPos(t.getInt("x"), t.getInt("y"), t.getInt("z"));
            BlockEntityType<?> type = BuiltInRegistries.BLOCK_ENTITY_TYPE.get(ResourceLocation.parse(t.getString("id")));
            BlockEntity be = type.create(pos, level.getBlockState(pos));
            be.loadWithComponents(t, reg);
            level.setBlockEntity(be);
        }
        useLevel(level);
    }
}
