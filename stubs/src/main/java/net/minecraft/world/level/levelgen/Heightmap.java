package net.minecraft.world.level.levelgen;
// Stand-in for Minecraft 1.20.1's Heightmap: heights are read from the blocks when asked, so priming does nothing.

import java.util.Set;
import net.minecraft.world.level.chunk.ChunkAccess;

public class Heightmap {
    /** primeHeightmaps */
    public static void m_64256_(ChunkAccess chunk, Set<Types> types) {
    }

    public enum Types {
        WORLD_SURFACE_WG, WORLD_SURFACE, OCEAN_FLOOR_WG, OCEAN_FLOOR, MOTION_BLOCKING, MOTION_BLOCKING_NO_LEAVES
    }
}
