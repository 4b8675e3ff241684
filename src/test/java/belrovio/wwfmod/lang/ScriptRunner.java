package belrovio.wwfmod.lang;

import belrovio.wwfmod.runtime.ScriptManager;
import host.Host;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Runs a script as the acting player through ScriptManager.runScript, as RunScriptPacket's handler does. */
public final class ScriptRunner {
    private ScriptRunner() {}

    public static String run(String source) {
        return run(source, new HashMap<>());
    }

    /** Returns every output line but the completion notice, joined by '\n'. */
    public static String run(String source, Map<String, String> filesystem) {
        try {
            Host.start(Path.of("target", "test-run"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        List<String> out = new ArrayList<>();
        ScriptManager.getInstance().runScript(source, "test.wwf", Host.actingPlayer(), Host.level(), filesystem, out::add);
        out.remove("[INFO] Script 'test.wwf' completed.");
        return String.join("\n", out);
    }
}
