// Stand-in for the host (the game's window and keyboard): the console, one action a line on standard input.
package host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public final class HostConsole {
    private HostConsole() {}

    public static void main(String[] args) throws Exception {
        // The mod's log lines go to standard output with everything else, at info level (mvn -q
        // sets the shared simple-logger level to error); the bus logs through log4j's simple logger.
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
        System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "info");
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        Host.start(Path.of("run"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.equals("quit")) break;
            try {
                run(line);
            } catch (Exception e) {
                System.out.println("[host] " + line + ": " + e);
            }
        }
        System.exit(0);
    }

    static void run(String line) throws Exception {
        ServerPlayer player = Host.actingPlayer();
        if (line.startsWith("/")) {
            Host.command(player, line);
            return;
        }
        String[] w = line.split("\\s+");
        String rest = line.substring(w[0].length()).strip();
        switch (w[0]) {
            case "use" -> Host.use(player, pos(w));
            case "look" -> Host.look(player, pos(w));
            case "break" -> {
                Host.look(player, pos(w));
                Host.breakBlock(player, pos(w));
            }
            case "sneak" -> player.setShiftKeyDown(w.length > 1 && w[1].equals("on"));
            case "hold" -> {
                int slot = Integer.parseInt(w[1]);
                if (slot < 0 || slot > 8) throw new IllegalArgumentException("slot must be 0-8");
                player.getInventory().selected = slot;
            }
            case "tick" -> {
                int n = w.length > 1 ? Integer.parseInt(w[1]) : 1;
                for (int i = 0; i < n; i++) Host.tick();
            }
            case "join" -> Host.join(w[1]);
            case "leave" -> {
                ServerPlayer p = Host.player(w[1]);
                if (p == null) System.out.println("[host] no player " + w[1]);
                else Host.leave(p);
            }
            case "as" -> {
                ServerPlayer p = Host.player(w[1]);
                if (p == null) System.out.println("[host] no player " + w[1]);
                else Host.setActingPlayer(p);
            }
            case "inv" -> inventory(player);
            case "screen" -> ClientHost.printScreen();
            case "type" -> ClientHost.type(rest);
            case "key" -> ClientHost.key(w[1], line.contains(" ctrl"), line.contains(" shift"));
            case "click" -> ClientHost.click(Integer.parseInt(w[1]), Integer.parseInt(w[2]), line.contains(" right"), line.contains(" shift"));
            case "drag" -> ClientHost.drag(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]), line.contains(" right"));
            case "reload" -> Host.reload();
            default -> System.out.println("[host] unknown action: " + w[0]);
        }
    }

    private static BlockPos pos(String[] w) {
        if (w.length < 4) throw new IllegalArgumentException("expected x y z");
        return new BlockPos(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]));
    }

    /** Each non-empty slot: slot, count, id, then the tooltip lines (the name first). */
    private static void inventory(ServerPlayer player) {
        var inv = player.getInventory();
        System.out.println("[inv " + player.getScoreboardName() + "] holding slot " + inv.selected);
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack s = inv.getItem(i);
            if (s.isEmpty()) continue;
            System.out.println("[inv " + player.getScoreboardName() + "] " + i + ": " + s.getCount() + " " + BuiltInRegistries.ITEM.getKey(s.getItem()));
            for (Component c : s.getTooltipLines(Item.TooltipContext.EMPTY, player, TooltipFlag.NORMAL))
                System.out.println("    " + c.getString());
        }
    }
}
