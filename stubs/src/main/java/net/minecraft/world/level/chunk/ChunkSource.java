package net.minecraft.world.level.chunk;
// Stand-in for Minecraft 1.20.1's ChunkSource: the loaded chunks of a level; only the members this mod calls.

import net.minecraft.world.level.Level;
import net.minecraft.world.level.lighting.LevelLightEngine;

public class ChunkSource {
    protected final Level level;
    /**
     * Each source here creates its own light engine; in Minecraft, getLightEngine is abstract and
     * a subclass supplies it.
     */
    private final LevelLightEngine lightEngine = new LevelLightEngine();

    public ChunkSource(Level level) {
        this.level = level;
    }

    /** getChunkNow: the chunk if already created, else null. */
    public LevelChunk m_7131_(int x, int z) {
        return level.loadedChunk(x, z);
    }

    /** getLightEngine */
    public LevelLightEngine m_7827_() {
        return lightEngine;
    }
}
