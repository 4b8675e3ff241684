/*
 * Registers per-world game rules that switch script libraries on or off and can limit some of them
 * to operators, then answers whether a given player may use a library. register only adds a
 * listener, and the rules are created in work enqueued during common setup, so every key field
 * stays null until then. canPlayerUseLibrary allows everything while the keys are null, and
 * getOpOnlyKey returns null. The strict-mode key is handed to AdminGuard once it exists.
 */
package belrovio.wwfmod.config;

import belrovio.wwfmod.runtime.AdminGuard;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameRules;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;

public class WerewolfGameRules {

    // ─── Non-OP library toggles ───────────────────────────────────────────────
    public static GameRules.Key<GameRules.BooleanValue> ALLOW_WORLD_LIB;
    public static GameRules.Key<GameRules.BooleanValue> ALLOW_WORLDSPACE_LIB;
    public static GameRules.Key<GameRules.BooleanValue> ALLOW_CHEST_LIB;
    public static GameRules.Key<GameRules.BooleanValue> ALLOW_ENTITY_LIB;
    public static GameRules.Key<GameRules.BooleanValue> ALLOW_PLAYER_LIB;
    public static GameRules.Key<GameRules.BooleanValue> ALLOW_MOD_LIB;

    // ─── OP-only toggle rules ─────────────────────────────────────────────────
    public static GameRules.Key<GameRules.BooleanValue> OP_ONLY_WORLD_LIB;
    public static GameRules.Key<GameRules.BooleanValue> OP_ONLY_WORLDSPACE_LIB;
    public static GameRules.Key<GameRules.BooleanValue> OP_ONLY_ENTITY_LIB;
    public static GameRules.Key<GameRules.BooleanValue> OP_ONLY_MOD_LIB;

    // ─── Data-access toggles ──────────────────────────────────────────────────
    public static GameRules.Key<GameRules.BooleanValue> ALLOW_NBT_LIB;
    public static GameRules.Key<GameRules.BooleanValue> ALLOW_DATA_LIB;
    public static GameRules.Key<GameRules.BooleanValue> ALLOW_INVENTORY_LIB;
    public static GameRules.Key<GameRules.BooleanValue> ALLOW_UI_LIB;
    public static GameRules.Key<GameRules.BooleanValue> ALLOW_RENDER_LIB;

    // ─── OP-only data-access rules ──────────────────────────────────────────────
    public static GameRules.Key<GameRules.BooleanValue> OP_ONLY_DATA_LIB;
    public static GameRules.Key<GameRules.BooleanValue> OP_ONLY_UI_LIB;

    // ─── Global strict mode ───────────────────────────────────────────────────
    /**
     * Strict mode rule, handed to {@link AdminGuard} once registered.
     * Defaults to true; server ops can relax it by running:
     *   /gamerule wwf_strictMode false
     */
    public static GameRules.Key<GameRules.BooleanValue> STRICT_MODE;

    /**
     * Must be called with the mod event bus before common setup fires, or the rules are never
     * registered and every key stays null.
     */
    public static void register(IEventBus modBus) {
        // Rule registration is deferred to common setup.
        modBus.addListener(WerewolfGameRules::onCommonSetup);
    }

    private static void onCommonSetup(FMLCommonSetupEvent event) {
        // enqueueWork runs the lambda on the main thread, so the shared game rule registry is not
        // written from parallel setup. The assignments run in the order shown.
        event.enqueueWork(() -> {
            ALLOW_WORLD_LIB         = GameRules.register("wwf_allowWorldLib",      GameRules.Category.MISC, GameRules.BooleanValue.create(true));
            ALLOW_WORLDSPACE_LIB    = GameRules.register("wwf_allowWorldSpaceLib", GameRules.Category.MISC, GameRules.BooleanValue.create(true));
            ALLOW_CHEST_LIB         = GameRules.register("wwf_allowChestLib",      GameRules.Category.MISC, GameRules.BooleanValue.create(true));
            ALLOW_ENTITY_LIB        = GameRules.register("wwf_allowEntityLib",     GameRules.Category.MISC, GameRules.BooleanValue.create(true));
            ALLOW_PLAYER_LIB        = GameRules.register("wwf_allowPlayerLib",     GameRules.Category.MISC, GameRules.BooleanValue.create(true));
            // Defaults to false, so the mod library is off in new worlds. OP_ONLY_MOD_LIB defaults
            // to true, so enabling this rule alone still limits the library to operators.
            ALLOW_MOD_LIB           = GameRules.register("wwf_allowModLib",        GameRules.Category.MISC, GameRules.BooleanValue.create(false));

            OP_ONLY_WORLD_LIB       = GameRules.register("wwf_opOnlyWorldLib",      GameRules.Category.MISC, GameRules.BooleanValue.create(false));
            // Defaults to true, so worldspace is operator-only out of the box. The world and
            // entity op-only rules default to false, so those libraries are open to all players.
            OP_ONLY_WORLDSPACE_LIB  = GameRules.register("wwf_opOnlyWorldSpaceLib", GameRules.Category.MISC, GameRules.BooleanValue.create(true));
            OP_ONLY_ENTITY_LIB      = GameRules.register("wwf_opOnlyEntityLib",     GameRules.Category.MISC, GameRules.BooleanValue.create(false));
            OP_ONLY_MOD_LIB         = GameRules.register("wwf_opOnlyModLib",        GameRules.Category.MISC, GameRules.BooleanValue.create(true));

            ALLOW_NBT_LIB           = GameRules.register("wwf_allowNbtLib",        GameRules.Category.MISC, GameRules.BooleanValue.create(true));
            ALLOW_DATA_LIB          = GameRules.register("wwf_allowDataLib",       GameRules.Category.MISC, GameRules.BooleanValue.create(true));
            ALLOW_INVENTORY_LIB     = GameRules.register("wwf_allowInventoryLib",  GameRules.Category.MISC, GameRules.BooleanValue.create(true));
            ALLOW_UI_LIB            = GameRules.register("wwf_allowUiLib",         GameRules.Category.MISC, GameRules.BooleanValue.create(true));
            ALLOW_RENDER_LIB        = GameRules.register("wwf_allowRenderLib",     GameRules.Category.MISC, GameRules.BooleanValue.create(true));
            OP_ONLY_DATA_LIB        = GameRules.register("wwf_opOnlyDataLib",      GameRules.Category.MISC, GameRules.BooleanValue.create(false));
            OP_ONLY_UI_LIB          = GameRules.register("wwf_opOnlyUiLib",        GameRules.Category.MISC, GameRules.BooleanValue.create(false));

            // Registered last and passed straight to AdminGuard, so AdminGuard only receives the
            // key after the rule exists.
            STRICT_MODE = GameRules.register("wwf_strictMode", GameRules.Category.MISC,
                    GameRules.BooleanValue.create(true));

            AdminGuard.setStrictModeKey(STRICT_MODE);
        });
    }

    /**
     * Returns true if this player is allowed to use the named library.
     * Checks both the library-enabled and the op-only rule.
     * If gamerules aren't registered yet (ALLOW_WORLD_LIB is null), defaults to allowed.
     */
    public static boolean canPlayerUseLibrary(String libId, ServerPlayer player, ServerLevel level) {
        // ALLOW_WORLD_LIB is the first key assigned in setup, so null here means registration has
        // not run and every library is allowed.
        if (ALLOW_WORLD_LIB == null) return true; // gamerules not yet registered
        GameRules rules = level.getGameRules();
        // Permission level 2 bypasses every op-only rule but never an allow rule.
        boolean isOp = player.hasPermissions(2);
        // A library with an op-only rule needs its allow rule on, and then either its op-only rule
        // off or an operator player. With the defaults, worldspace has allow true and op-only
        // true, so a non-op gets false and an op gets true. Mod has allow false, so everyone gets
        // false.
        return switch (libId) {
            case "world"      -> rules.getRule(ALLOW_WORLD_LIB).get()
                    && (!rules.getRule(OP_ONLY_WORLD_LIB).get() || isOp);
            case "worldspace" -> rules.getRule(ALLOW_WORLDSPACE_LIB).get()
                    && (!rules.getRule(OP_ONLY_WORLDSPACE_LIB).get() || isOp);
            // chest, player, nbt, inventory and render have no op-only rule and depend only on
            // their allow rule.
            case "chest"      -> rules.getRule(ALLOW_CHEST_LIB).get();
            case "entity"     -> rules.getRule(ALLOW_ENTITY_LIB).get()
                    && (!rules.getRule(OP_ONLY_ENTITY_LIB).get() || isOp);
            case "player"     -> rules.getRule(ALLOW_PLAYER_LIB).get();
            case "mod"        -> rules.getRule(ALLOW_MOD_LIB).get()
                    && (!rules.getRule(OP_ONLY_MOD_LIB).get() || isOp);
            // These later keys carry their own null checks, and a null allow key returns false.
            case "nbt"        -> ALLOW_NBT_LIB != null && rules.getRule(ALLOW_NBT_LIB).get();
            // For data and ui, a null op-only key counts as no restriction.
            case "data"       -> ALLOW_DATA_LIB != null && rules.getRule(ALLOW_DATA_LIB).get()
                    && (OP_ONLY_DATA_LIB == null || !rules.getRule(OP_ONLY_DATA_LIB).get() || isOp);
            case "inventory"  -> ALLOW_INVENTORY_LIB != null && rules.getRule(ALLOW_INVENTORY_LIB).get();
            case "ui"         -> ALLOW_UI_LIB != null && rules.getRule(ALLOW_UI_LIB).get()
                    && (OP_ONLY_UI_LIB == null || !rules.getRule(OP_ONLY_UI_LIB).get() || isOp);
            case "render"     -> ALLOW_RENDER_LIB != null && rules.getRule(ALLOW_RENDER_LIB).get();
            // Any ID without a case here, such as gui or network from the config default list, is
            // always allowed by this check.
            default           -> true;
        };
    }

    /**
     * Returns the OP-only gamerule key for a library, or null if the library has no OP-only rule.
     */
    public static GameRules.Key<GameRules.BooleanValue> getOpOnlyKey(String lib) {
        // A null library returns null here, since a switch on a null string would throw a
        // NullPointerException.
        if (lib == null) return null;
        // Before setup registers the rules, every case returns null because the fields are still
        // null, so callers must handle null in either situation.
        return switch (lib) {
            case "world"      -> OP_ONLY_WORLD_LIB;
            case "worldspace" -> OP_ONLY_WORLDSPACE_LIB;
            case "entity"     -> OP_ONLY_ENTITY_LIB;
            case "mod"        -> OP_ONLY_MOD_LIB;
            case "data"       -> OP_ONLY_DATA_LIB;
            case "ui"         -> OP_ONLY_UI_LIB;
            default           -> null;
        };
    }
}
