// Stand-in for the host (Minecraft): a player on the server; its messages go to standard output.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerContainerEvent;

public class ServerPlayer extends net.minecraft.world.entity.player.Player {
    private final MinecraftServer server;
    private GameType gameMode = GameType.SURVIVAL;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.server = server;
    }

    @Override public MinecraftServer getServer() { return server; }

    @Override public void sendSystemMessage(Component message) {
        for (String line : message.getString().split("\n", -1)) System.out.println("[chat " + getScoreboardName() + "] " + line);
    }

    @Override public boolean hasPermissions(int level) { return server.getProfilePermissions(this) >= level; }

    /** Death: the message goes to everyone and the player respawns at the world spawn (no death screen here). */
    @Override protected void die() {
        // The inventory is kept here, while the host drops the player's items on death unless
        // keepInventory is on.
        server.getPlayerList().broadcastSystemMessage(Component.literal(getScoreboardName() + " died"), false);
        setHealth(getMaxHealth());
        BlockPos spawn = server.overworld().getSharedSpawnPos();
        teleportTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5);
    }

    public boolean setGameMode(GameType mode) {
        gameMode = mode;
        getAbilities().instabuild = mode == GameType.CREATIVE;
        // This stub always gives true, even when the mode is unchanged; the host gives false then,
        // and it also updates flight and invulnerability.
        return true;
    }

    @Override public boolean isCreative() { return gameMode == GameType.CREATIVE; }

    @Override public boolean isSpectator() { return gameMode == GameType.SPECTATOR; }

    @Override public void openMenu(ChestMenu menu) {
        super.openMenu(menu);
        NeoForge.EVENT_BUS.post(new PlayerContainerEvent.Open(this, menu));
    }
}
