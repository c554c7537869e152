package net.minecraft.world.level.chunk;
// Stand-in for Minecraft 1.20.1's LevelChunk: a chunk of a level.

import net.minecraft.core.Holder;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;

public class LevelChunk extends ChunkAccess {
    public LevelChunk(ChunkPos pos, Holder<Biome> biome, int minY, int height) {
        super(pos, biome, minY, height);
    }
}
