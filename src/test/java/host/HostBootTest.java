/*
 * Boots the mod through the shared host and checks that it loaded and that common setup ran, then
 * runs the wwf library list command through the server's command dispatcher as the acting player
 * and checks the chat lines it printed to standard output.
 */
package host;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import belrovio.wwfmod.WwfMod;
import belrovio.wwfmod.runtime.ScriptManager;
import net.minecraft.commands.CommandSourceStack;

class HostBootTest {
    @Test
    void bootsTheModAndRunsAWwfCommand() throws Exception {
        // The host starts once per process; tests share its run directory.
        Host.start(Path.of("target", "test-run"));
        assertInstanceOf(WwfMod.class, Host.mod());
        assertNotNull(ScriptManager.getInstance(), "common setup ran");

        PrintStream out = System.out;
        ByteArrayOutputStream chat = new ByteArrayOutputStream();
        System.setOut(new PrintStream(chat, true));
        try {
            Host.server().getCommands().getDispatcher()
                    .execute("wwf library list", new CommandSourceStack(Host.server(), Host.actingPlayer()));
        } finally {
            // This is restored in finally, so later tests in the same process still print to the
            // real console even if the command throws.
            System.setOut(out);
        }
        assertTrue(chat.toString().contains("[chat Dev] §6=== Werewolf Libraries ==="), chat.toString());
        assertTrue(chat.toString().contains("[chat Dev]   §a[ALLOWED] §fredstone"), chat.toString());
    }
}
