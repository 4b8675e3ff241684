// Stand-in for the host (Minecraft): the en_us texts of the loaded mods' language files.
package net.minecraft.locale;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public final class Language {
    private static final Map<String, String> TEXTS = new HashMap<>();

    private Language() {}

    /** Reads assets/<modId>/lang/en_us.json from the mod's resources, if it ships one. */
    public static void load(String modId) throws java.io.IOException {
        var url = Language.class.getClassLoader().getResource("assets/" + modId + "/lang/en_us.json");
        if (url == null) return;
        try (var in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            TEXTS.putAll(new Gson().<Map<String, String>>fromJson(in, new TypeToken<Map<String, String>>() {}.getType()));
        }
    }

    /** The text for a key, or the key itself where no language file names it. */
    public static String get(String key) { return TEXTS.getOrDefault(key, key); }
}
