package belrovio.wwfmod.runtime;

import belrovio.wwfmod.lang.interpreter.WerewolfRuntimeException;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameRules;

/**
 * Enforces OP permission on potentially destructive library calls.
 *
 * <p>When the {@link #STRICT_MODE} GameRule is <em>true</em>, or its key has not
 * been set, guarded library operations require OP level 2.
 *
 * <p>To disable strict mode, set the GameRule: {@code /gamerule wwf_strictMode false}
 *
 * <p>The GameRule key is set here so that script libraries can read it.
 */
public class AdminGuard {

    /**
     * The GameRules.Key handle for the {@code wwf_strictMode} boolean rule.
     */
    private static GameRules.Key<GameRules.BooleanValue> STRICT_MODE = null;

    /**
     * Until this is called, isStrictMode treats every check as strict, so guarded calls require OP
     * level 2.
     */
    public static void setStrictModeKey(GameRules.Key<GameRules.BooleanValue> key) {
        STRICT_MODE = key;
    }

    public static GameRules.Key<GameRules.BooleanValue> getStrictModeKey() {
        return STRICT_MODE;
    }

    /**
     * Throws a Werewolf runtime error if the calling player is not OP level 2+
     * AND strict mode is enabled.
     *
     * @param ctx      The active script context (contains the acting player)
     * @param libName  Human-readable library name for the error message
     * @param methodName The method name for the error message
     * @throws WerewolfRuntimeException if denied
     */
    public static void requireOp(ScriptContext ctx, String libName, String methodName) {
        // Strict mode holds unless the rule reads false. A missing key, a missing level or a
        // failed read all count as strict.
        if (!isStrictMode(ctx)) return; // only relaxed if explicitly set false

        ServerPlayer p = ctx.getPlayer();
        // A context with no player passes even in strict mode.
        if (p == null)  return; // non-player scripts — allow

        if (p.hasPermissions(2)) return; // op level 2+

        throw new WerewolfRuntimeException(
            "§c[Restricted] " + libName + "." + methodName + "() is OP-only in strict mode. "
            + "Ask an admin to /gamerule wwf_strictMode false to disable, "
            + "or run this from an OP account."
        );
    }

    private static boolean isStrictMode(ScriptContext ctx) {
        if (STRICT_MODE == null) return true; // default safe: deny until key is set
        // With no level there is no rule to read, so the check stays strict.
        if (ctx == null || ctx.getLevel() == null) return true;
        try {
            return ctx.getLevel().getGameRules().getBoolean(STRICT_MODE);
        } catch (Exception e) {
            return true; // safe fallback
        }
    }
}
