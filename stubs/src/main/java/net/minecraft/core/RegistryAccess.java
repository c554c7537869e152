package net.minecraft.core;
// Stand-in for Minecraft 1.20.1's RegistryAccess: the data registries of a server (damage types, biomes,
// dimensions ...), each created on first use; only the members this mod calls.

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.level.biome.Biome;

public class RegistryAccess {
    private static final Map<ResourceKey<?>, Function<ResourceLocation, ?>> LOADERS = new HashMap<>();
    private final Map<ResourceKey<?>, Registry<?>> registries = new HashMap<>();

    static {
        setLoader(Registries.f_268580_, DamageType::load);
        setLoader(Registries.f_256952_, Biome::load);
    }

    /** Sets how a registry of this kind finds the entries it was not given (null when unknown). */
    public static <T> void setLoader(ResourceKey<? extends Registry<T>> key, Function<ResourceLocation, T> loader) {
        LOADERS.put(key, loader);
    }

    /** registryOrThrow */
    @SuppressWarnings("unchecked")
    public <E> Registry<E> m_175515_(ResourceKey<? extends Registry<? extends E>> key) {
        // An unknown key gets a new registry instead of the IllegalStateException Minecraft
        // throws.
        return (Registry<E>) registries.computeIfAbsent(key, k -> new Registry<>((ResourceKey<Registry<Object>>) k,
                (Function<ResourceLocation, Object>) LOADERS.get(k)));
    }
}
