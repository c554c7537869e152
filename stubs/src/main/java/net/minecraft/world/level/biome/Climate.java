package net.minecraft.world.level.biome;
// Stand-in for Minecraft 1.20.1's Climate: only the sampler type this mod passes along (no noise here).

public class Climate {
    /**
     * Holds nothing here, while Minecraft's sampler carries the climate noise functions.
     */
    public static class Sampler {
    }
}
