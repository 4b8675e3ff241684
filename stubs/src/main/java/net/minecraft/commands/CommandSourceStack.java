// Stand-in for the host (Minecraft): who runs a command (a player or the server), and where its answers go.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;

    /** player null: the server itself (permission level 4, output to the log). */
    public CommandSourceStack(MinecraftServer server, ServerPlayer player) { this.server = server; this.player = player; }

    public MinecraftServer getServer() { return server; }

    public Entity getEntity() { return player; }

    public ServerPlayer getPlayer() { return player; }

    public ServerLevel getLevel() { return server.overworld(); }

    public boolean hasPermission(int level) { return player == null || player.hasPermissions(level); }

    public void sendSuccess(Supplier<Component> message, boolean allowLogging) { send(message.get()); }

    public void sendFailure(Component message) { send(message); }

    private void send(Component message) {
        if (player != null) player.sendSystemMessage(message);
        else System.out.println("[chat Server] " + message.getString());
    }
}
