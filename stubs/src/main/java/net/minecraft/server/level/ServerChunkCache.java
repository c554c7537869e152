package net.minecraft.server.level;
// Stand-in for Minecraft 1.20.1's ServerChunkCache: the server level's chunks; only the members this mod calls.

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.levelgen.RandomState;

public class ServerChunkCache extends ChunkSource {
    private final RandomState randomState = new RandomState();

    public ServerChunkCache(ServerLevel level) {
        super(level);
    }

    /** randomState */
    public RandomState m_214994_() {
        return randomState;
    }

    /** blockChanged: no clients to tell here. */
    public void m_8450_(BlockPos pos) {
    }
}
