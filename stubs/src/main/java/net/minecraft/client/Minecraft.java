// Stand-in for the host (Minecraft): the client in the host's process: its level, open screen, font and keyboard.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.level.Level;

public class Minecraft {
    public static final int SCREEN_WIDTH = 427, SCREEN_HEIGHT = 240;
    private static final Minecraft INSTANCE = new Minecraft();

    public Level level;
    public Screen screen;
    public final Font font = new Font();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /** Opens the screen (null closes it) at the client's size and says so when it changes. */
    public void setScreen(Screen next) {
        Screen previous = screen;
        screen = next;
        if (next != previous) {
            System.out.println("[screen] " + (next == null ? "none" : next.getClass().getSimpleName()));
        }
        if (next != null) next.init(this, SCREEN_WIDTH, SCREEN_HEIGHT);
    }

    /** The client's main thread is the host's one thread, so queued work runs at once. */
    public void execute(Runnable task) {
        task.run();
    }
}
