package net.minecraft.core;
// Stand-in for Minecraft 1.20.1's Registry: entries by id both ways; entries the registry was not given
// are looked up once through its loader (e.g. the data JSON on the classpath). Only the members this mod calls.

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Function<ResourceLocation, T> loader;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new java.util.IdentityHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key, Function<ResourceLocation, T> loader) {
        this.key = key;
        this.loader = loader;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    public Holder.Reference<T> register(ResourceLocation id, T value) {
        Holder.Reference<T> holder = new Holder.Reference<>(ResourceKey.m_135785_(key, id), value);
        byId.put(id, holder);
        byValue.put(value, holder);
        return holder;
    }

    private Holder.Reference<T> find(ResourceLocation id) {
        Holder.Reference<T> holder = byId.get(id);
        // A miss goes to the loader and its result is registered; Minecraft's getHolder adds
        // nothing and returns empty.
        if (holder == null && loader != null) {
            T value = loader.apply(id);
            if (value != null) {
                holder = register(id, value);
            }
        }
        return holder;
    }

    /** getHolder */
    public Optional<Holder.Reference<T>> m_203636_(ResourceKey<T> id) {
        return Optional.ofNullable(find(id.m_135782_()));
    }

    /** getHolderOrThrow */
    public Holder.Reference<T> m_246971_(ResourceKey<T> id) {
        return m_203636_(id).orElseThrow(() -> new IllegalStateException("Missing key in " + key + ": " + id));
    }

    @Override
    public java.util.Iterator<T> iterator() {
        // Identity-map order, not Minecraft's registration order.
        return byValue.keySet().iterator();
    }
}
