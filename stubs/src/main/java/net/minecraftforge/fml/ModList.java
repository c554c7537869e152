package net.minecraftforge.fml;
// Stand-in for Forge 1.20.1's ModList: only the members this mod calls, plain behaviour.

import java.util.LinkedHashSet;
import java.util.Set;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> loaded = new LinkedHashSet<>(Set.of("minecraft", "forge", "irons_spellbooks", "geckolib", "curios", "esoteric_spell"));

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
