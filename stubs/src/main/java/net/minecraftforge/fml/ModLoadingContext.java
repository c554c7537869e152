package net.minecraftforge.fml;
// Stand-in for Forge 1.20.1's ModLoadingContext: registerConfig writes config/<file> in the run folder with the
// defaults on first start, then reads it back (so a user's edits count).

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

public class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();
    private String activeModId = "minecraft";

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    void setActiveModId(String modId) {
        activeModId = modId;
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        add(new ModConfig(type, spec, activeModId));
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec, String fileName) {
        add(new ModConfig(type, spec, activeModId, fileName));
    }

    private void add(ModConfig config) {
        // Reads every type, SERVER included, from config/ at registration; Forge loads configs
        // later in loading and keeps server ones per world.
        Path file = ModLoader.gameDir().resolve("config").resolve(config.getFileName());
        try {
            if (!Files.exists(file)) {
                config.getSpec().save(file);
            }
            config.getSpec().load(file);
        } catch (IOException e) {
            throw new UncheckedIOException("Couldn't read config " + file, e);
        }
    }
}
