// Stand-in for the host (Minecraft): the integrated server with one overworld.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;

public class MinecraftServer {
    private final Path directory;
    private final Commands commands = new Commands();
    private final PlayerList playerList = new PlayerList();
    private final Map<String, Integer> ops = new HashMap<>();
    private ServerLevel overworld;
    private int tickCount;

    public MinecraftServer(Path directory) { this.directory = directory; }

    public Path getServerDirectory() { return directory; }

    public ServerLevel overworld() { return overworld; }

    public void setOverworld(ServerLevel level) { overworld = level; }

    public Commands getCommands() { return commands; }

    public PlayerList getPlayerList() { return playerList; }

    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(this, null); }

    public int getTickCount() { return tickCount; }

    public void countTick() { tickCount++; }

    /** Op level of the player (0 when not op). */
    public int getProfilePermissions(ServerPlayer player) { return ops.getOrDefault(player.getScoreboardName(), 0); }

    /**
     * Ops here are kept only in this in-memory map keyed by name, while the host server keeps a
     * saved op list keyed by profile.
     */
    public void setOp(String name, int level) { if (level > 0) ops.put(name, level); else ops.remove(name); }
}
