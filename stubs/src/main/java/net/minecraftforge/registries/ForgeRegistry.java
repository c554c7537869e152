package net.minecraftforge.registries;
// Stand-in for Forge 1.20.1's ForgeRegistry: a plain ordered map; one instance per registry key.

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.tags.ITag;
import net.minecraftforge.registries.tags.ITagManager;

import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private static final Map<ResourceLocation, ForgeRegistry<?>> REGISTRIES = new LinkedHashMap<>();

    private final ResourceKey<Registry<V>> key;
    private final Map<ResourceLocation, V> byId = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> byValue = new IdentityHashMap<>();
    private Supplier<V> defaultValue = () -> null;

    private ForgeRegistry(ResourceKey<Registry<V>> key) {
        this.key = key;
    }

    /** The registry under this key, created on first use. */
    @SuppressWarnings("unchecked")
    public static synchronized <V> ForgeRegistry<V> of(ResourceKey<? extends Registry<V>> key) {
        // Any key gets a new empty registry on first lookup, whereas in Forge registries are made
        // by Forge or by a mod's NewRegistryEvent, not by lookup.
        return (ForgeRegistry<V>) REGISTRIES.computeIfAbsent(key.m_135782_(), id -> new ForgeRegistry<>((ResourceKey<Registry<V>>) key));
    }

    /** Every registry created so far, in creation order. */
    public static synchronized Collection<ForgeRegistry<?>> all() {
        return java.util.List.copyOf(REGISTRIES.values());
    }

    ForgeRegistry<V> withDefault(Supplier<V> value) {
        defaultValue = value;
        return this;
    }

    @Override
    public ResourceKey<Registry<V>> getRegistryKey() {
        return key;
    }

    @Override
    public ResourceLocation getRegistryName() {
        return key.m_135782_();
    }

    @Override
    public synchronized void register(ResourceLocation id, V value) {
        if (byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate registration " + id + " in " + getRegistryName());
        }
        byId.put(id, value);
        // The same object is accepted under a second id, and getKey then gives the later id; Forge
        // refuses an object registered under two names.
        byValue.put(value, id);
    }

    @Override
    public void register(String id, V value) {
        register(new ResourceLocation(id), value);
    }

    @Override
    public synchronized boolean containsKey(ResourceLocation id) {
        return byId.containsKey(id);
    }

    @Override
    public synchronized V getValue(ResourceLocation id) {
        V value = id == null ? null : byId.get(id);
        if (value == null) {
            // The default comes from the vanilla holder class (Items for air), whose loading may register more entries.
            V fallback = defaultValue.get();
            value = id == null ? null : byId.get(id);
            return value != null ? value : fallback;
        }
        return value;
    }

    @Override
    public synchronized ResourceLocation getKey(V value) {
        return byValue.get(value);
    }

    @Override
    public synchronized Set<ResourceLocation> getKeys() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(byId.keySet()));
    }

    @Override
    public synchronized Collection<V> getValues() {
        return java.util.List.copyOf(byId.values());
    }

    @Override
    public Iterator<V> iterator() {
        return getValues().iterator();
    }

    @Override
    public ITagManager<V> tags() {
        return tag -> new ITag<>() {
            @Override
            public boolean contains(V value) {
                ResourceLocation id = getKey(value);
                return id != null && tag.contains(id);
            }

            @Override
            public Iterator<V> iterator() {
                return getValues().stream().filter(this::contains).iterator();
            }
        };
    }
}
