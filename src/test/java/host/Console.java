package host;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

/** Runs console actions as a player types them and returns what they print. */
public final class Console {
    private Console() {}

    public static String run(String... lines) throws Exception {
        // The host starts once per process; tests share its run directory.
        Host.start(Path.of("target", "test-run"));
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            for (String line : lines) HostConsole.run(line);
        } finally {
            System.setOut(out);
        }
        out.print(printed);
        return printed.toString();
    }
}
