package net.minecraftforge.fml;
// Stand-in for Forge 1.20.1's ModList: only the members this mod calls, plain behaviour. The mods are the host's
// (Minecraft, Forge and the required mods' stand-ins) and those the META-INF/mods.toml files on the class path list.

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> loaded = new LinkedHashSet<>(Set.of("minecraft", "forge", "irons_spellbooks", "geckolib", "curios"));

    private ModList() {
        try {
            for (URL url : Collections.list(ModList.class.getClassLoader().getResources("META-INF/mods.toml"))) {
                String section = null;
                try (InputStream in = url.openStream()) {
                    for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                        line = line.trim();
                        if (line.startsWith("[")) {
                            section = line;
                        } else if ("[[mods]]".equals(section) && line.replace(" ", "").startsWith("modId=")) {
                            // The id is the text between the line's first and last double quote;
                            // Forge parses the file as TOML.
                            loaded.add(line.substring(line.indexOf('"') + 1, line.lastIndexOf('"')));
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return loaded.contains(modId);
    }

    /** The host's part: the start or a test reports an optional mod's stand-in as loaded (or not). */
    public void setLoaded(String modId, boolean isLoaded) {
        if (isLoaded) {
            loaded.add(modId);
        } else {
            loaded.remove(modId);
        }
    }
}
