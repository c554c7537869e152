package net.minecraftforge.registries;
// Stand-in for Forge 1.20.1's IForgeRegistry: entries by id both ways, iteration, tags; only the members callers use.

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.tags.ITagManager;

import java.util.Collection;
import java.util.Set;

public interface IForgeRegistry<V> extends Iterable<V> {
    ResourceKey<Registry<V>> getRegistryKey();

    ResourceLocation getRegistryName();

    /** Adds an entry (DeferredRegister does this when the RegisterEvent fires; the host adds vanilla entries). */
    void register(ResourceLocation key, V value);

    void register(String key, V value);

    boolean containsKey(ResourceLocation key);

    /** The entry, or the registry's default (air for items) or null when the id is unknown. */
    V getValue(ResourceLocation key);

    ResourceLocation getKey(V value);

    Set<ResourceLocation> getKeys();

    Collection<V> getValues();

    ITagManager<V> tags();
}
