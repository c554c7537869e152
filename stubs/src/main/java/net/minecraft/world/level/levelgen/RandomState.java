package net.minecraft.world.level.levelgen;
// Stand-in for Minecraft 1.20.1's RandomState: world-gen state; only the climate sampler this mod passes along.

import net.minecraft.world.level.biome.Climate;

public class RandomState {
    private final Climate.Sampler sampler = new Climate.Sampler();

    /** sampler */
    public Climate.Sampler m_224579_() {
        return sampler;
    }
}
