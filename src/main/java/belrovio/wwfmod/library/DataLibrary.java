/*
 * Binds NBT-backed stores into a script's environment as DbObject values, each built from a
 * supplier of the backing CompoundTag plus a callback. Which names appear depends on the context.
 * session, player_db and player_meta need a player; world_db needs a level; mod_db also needs that
 * level's server; computerData needs an executing ComputerBlockEntity. Any of these may therefore
 * be undefined, and a script must not assume one exists in every run.
 */
package belrovio.wwfmod.library;

import belrovio.wwfmod.lang.interpreter.Environment;
import belrovio.wwfmod.lang.interpreter.WerewolfValue;
import belrovio.wwfmod.library.api.WerewolfLibrary;
import belrovio.wwfmod.library.db.DbObject;
import belrovio.wwfmod.library.db.SessionDbStore;
import belrovio.wwfmod.runtime.ScriptContext;

import net.minecraft.server.level.ServerPlayer;

public class DataLibrary implements WerewolfLibrary {

    @Override public String getId() { return "data"; }

    @Override
    public void inject(String alias, Environment env, ScriptContext ctx) {
        ServerPlayer player = ctx.getPlayer();

        if (player != null) {
            // Session DB — backed by SessionDbStore, keyed by player UUID.
            net.minecraft.nbt.CompoundTag sessionTag = SessionDbStore.get().getForPlayer(player.getUUID());
            // The tag is fetched once here and captured, so every access through session sees the
            // same CompoundTag held by SessionDbStore; the paired callback does nothing.
            DbObject sessionDb = new DbObject(() -> sessionTag, () -> {});
            env.define("session", WerewolfValue.ofNative(sessionDb));

            // player_db — stored in player.getPersistentData()
            DbObject playerDb = new DbObject(
                    () -> getOrCreatePlayerDb(player),
                    () -> {}
            );

            // player_meta — separate tag in player.getPersistentData()
            DbObject playerMeta = new DbObject(
                    () -> getOrCreatePlayerMeta(player),
                    () -> {}
            );

            env.define("player_db", WerewolfValue.ofNative(playerDb));
            env.define("player_meta", WerewolfValue.ofNative(playerMeta));
        }

        // world_db — world-level persistence
        if (ctx.getLevel() != null) {
            belrovio.wwfmod.library.db.WorldDbSavedData wdb = belrovio.wwfmod.library.db.WorldDbSavedData.get(ctx.getLevel());
            // The SavedData's setDirty is passed as the callback, and in Minecraft that flags the
            // data for writing on the next save; the player stores above are given empty callbacks
            // instead.
            env.define("world_db", WerewolfValue.ofNative(new DbObject(wdb::getData, wdb::setDirty)));

            // mod_db — server-global persistence (only when the level has a server)
            if (ctx.getLevel().getServer() != null) {
                belrovio.wwfmod.library.db.ModDbSavedData mdb = belrovio.wwfmod.library.db.ModDbSavedData.get(ctx.getLevel().getServer());
                env.define("mod_db", WerewolfValue.ofNative(new DbObject(mdb::getData, mdb::setDirty)));
            }
        }

        // computerData — per-BlockEntity persistence, only available inside a computer context
        belrovio.wwfmod.block.ComputerBlockEntity computer = ctx.getExecutor();
        if (computer != null) {
            // Stable computerData object that proxies to the BE's live data each operation
            DbObject computerDb = new DbObject(
                    computer::getComputerData,
                    computer::setChanged
            );
            env.define("computerData", WerewolfValue.ofNative(computerDb));
        }
    }

    // ── Helpers ──────────────────────────────────────────────────────────────

    private static net.minecraft.nbt.CompoundTag getOrCreatePlayerDb(ServerPlayer player) {
        net.minecraft.nbt.CompoundTag pd = player.getPersistentData();
        // getCompound on a missing key yields a detached empty tag, so the new tag is stored
        // first. The tag returned is then the one inside the persistent data, and edits to it stay
        // with the player.
        if (!pd.contains("wwf_player_db")) {
            pd.put("wwf_player_db", new net.minecraft.nbt.CompoundTag());
        }
        return pd.getCompound("wwf_player_db");
    }

    private static net.minecraft.nbt.CompoundTag getOrCreatePlayerMeta(ServerPlayer player) {
        net.minecraft.nbt.CompoundTag pd = player.getPersistentData();
        if (!pd.contains("wwf_player_meta")) {
            pd.put("wwf_player_meta", new net.minecraft.nbt.CompoundTag());
        }
        return pd.getCompound("wwf_player_meta");
    }
}
