package net.minecraft.world.level.chunk;
// Stand-in for Minecraft 1.20.1's LevelChunkSection: 16x16x16 block states (a stone floor below y = 64 and air above
// until set) and 4x4x4 biome cells; only the members this mod calls.

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeResolver;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection {
    private final int bottomY;
    private BlockState[] states;
    @SuppressWarnings("unchecked")
    private final Holder<Biome>[] biomes = new Holder[64];

    public LevelChunkSection(int bottomY, Holder<Biome> biome) {
        this.bottomY = bottomY;
        java.util.Arrays.fill(biomes, biome);
    }

    private BlockState initial(int y) {
        // Cells that were never set read as stone below absolute y 64 and air above; a new
        // Minecraft section starts as all air.
        return (bottomY + y < 64 ? Blocks.f_50069_ : Blocks.f_50016_).m_49966_();
    }

    /** getBlockState(local x, y, z) */
    public BlockState m_62982_(int x, int y, int z) {
        BlockState state = states == null ? null : states[(y << 8) | (z << 4) | x];
        return state != null ? state : initial(y);
    }

    /** setBlockState(local x, y, z, state, useLocks): returns the old state. */
    public BlockState m_62991_(int x, int y, int z, BlockState state, boolean useLocks) {
        // useLocks is ignored here; Minecraft takes the section's container lock when it is true.
        BlockState old = m_62982_(x, y, z);
        if (states == null) {
            states = new BlockState[4096];
        }
        states[(y << 8) | (z << 4) | x] = state;
        return old;
    }

    /** hasOnlyAir */
    public boolean m_188008_() {
        for (int i = 0; i < 4096; i++) {
            if (!m_62982_(i & 15, i >> 8, (i >> 4) & 15).m_60795_()) {
                return false;
            }
        }
        return true;
    }

    /** getNoiseBiome(local quart x, y, z) */
    public Holder<Biome> m_204433_(int x, int y, int z) {
        return biomes[(y << 4) | (z << 2) | x];
    }

    /** fillBiomesFromNoise: asks the resolver for each of the 64 cells (absolute quart coordinates). */
    public void m_280631_(BiomeResolver resolver, Climate.Sampler sampler, int quartX, int quartY, int quartZ) {
        for (int y = 0; y < 4; y++) {
            for (int z = 0; z < 4; z++) {
                for (int x = 0; x < 4; x++) {
                    biomes[(y << 4) | (z << 2) | x] = resolver.m_203407_(quartX + x, quartY + y, quartZ + z, sampler);
                }
            }
        }
    }
}
