// Stand-in for the host (FML): the loaded mod, where it registers its config.
package net.neoforged.fml;

import java.nio.file.Path;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    private final String modId;
    private final Path configDir;

    public ModContainer(String modId, Path configDir) { this.modId = modId; this.configDir = configDir; }

    /** Loads or creates config/<modid>-<type>.toml; the spec is loaded from then on. */
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        spec.load(configDir.resolve(modId + "-" + type.extension() + ".toml"));
    }
}
