package net.minecraft.world.level.biome;
// Stand-in for Minecraft 1.20.1's Biomes: the vanilla biome keys the stand-in world and this mod name.

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Biomes {
    /** PLAINS: every new chunk starts with it. */
    public static final ResourceKey<Biome> f_48202_ = ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation("plains"));
    /** CHERRY_GROVE */
    public static final ResourceKey<Biome> f_271432_ = ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation("cherry_grove"));
}
