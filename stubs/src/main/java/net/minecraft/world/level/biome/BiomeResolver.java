package net.minecraft.world.level.biome;
// Stand-in for Minecraft 1.20.1's BiomeResolver: picks the biome of a 4x4x4 cell.

import net.minecraft.core.Holder;

public interface BiomeResolver {
    /** getNoiseBiome(quartX, quartY, quartZ, sampler) */
    Holder<Biome> m_203407_(int x, int y, int z, Climate.Sampler sampler);
}
