package net.minecraftforge.fml.config;
// Stand-in for Forge 1.20.1's ModConfig: a registered config spec and its file name (<modid>-<type>.toml).

import net.minecraftforge.common.ForgeConfigSpec;

import java.util.Locale;

public class ModConfig {
    private final ForgeConfigSpec spec;
    private final String fileName;

    /**
     * Drops type and modId, both of which Forge's ModConfig keeps.
     */
    public ModConfig(Type type, ForgeConfigSpec spec, String modId, String fileName) {
        this.spec = spec;
        this.fileName = fileName;
    }

    public ModConfig(Type type, ForgeConfigSpec spec, String modId) {
        this(type, spec, modId, modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml");
    }

    public ForgeConfigSpec getSpec() {
        return spec;
    }

    public String getFileName() {
        return fileName;
    }

    public enum Type {
        COMMON,
        CLIENT,
        SERVER
    }
}
