package net.minecraft.world.level.storage;
// Stand-in for Minecraft 1.20.1's DimensionDataStorage: a level's SavedData by name, kept while the server runs.

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();

    /** computeIfAbsent(load, create, name): nothing is on disk, so new data comes from create. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        return (T) cache.computeIfAbsent(name, n -> create.get());
    }
}
