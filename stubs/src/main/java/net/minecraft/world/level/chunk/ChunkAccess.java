package net.minecraft.world.level.chunk;
// Stand-in for Minecraft 1.20.1's ChunkAccess: a 16x16 column of sections over the level's build height; only the
// members this mod calls.

import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;

public abstract class ChunkAccess {
    protected final ChunkPos chunkPos;
    private final int minY;
    protected final LevelChunkSection[] sections;

    protected ChunkAccess(ChunkPos pos, Holder<Biome> biome, int minY, int height) {
        this.chunkPos = pos;
        this.minY = minY;
        this.sections = new LevelChunkSection[height >> 4];
        for (int i = 0; i < sections.length; i++) {
            sections[i] = new LevelChunkSection(minY + (i << 4), biome);
        }
    }

    /** getPos */
    public ChunkPos m_7697_() {
        return chunkPos;
    }

    /** getSectionsCount */
    public int m_151559_() {
        return sections.length;
    }

    /** getSection */
    public LevelChunkSection m_183278_(int index) {
        return sections[index];
    }

    /** getSectionYFromSectionIndex */
    public int m_151568_(int index) {
        return (minY >> 4) + index;
    }

    /** getBlockState */
    public BlockState m_8055_(BlockPos pos) {
        int y = pos.m_123342_() - minY;
        if (y < 0 || y >= sections.length << 4) {
            return net.minecraft.world.level.block.Blocks.f_50016_.m_49966_();
        }
        return sections[y >> 4].m_62982_(pos.m_123341_() & 15, y & 15, pos.m_123343_() & 15);
    }

    /** setBlockState: returns the old state (null outside the build height). */
    public BlockState m_6978_(BlockPos pos, BlockState state, boolean moved) {
        int y = pos.m_123342_() - minY;
        if (y < 0 || y >= sections.length << 4) {
            return null;
        }
        // The moved flag is ignored, and no block callbacks, heightmap, light or block entity
        // updates follow, unlike Minecraft's LevelChunk.
        return sections[y >> 4].m_62991_(pos.m_123341_() & 15, y & 15, pos.m_123343_() & 15, state, false);
    }

    /** The height of the highest non-air block in the column plus one (the bottom when there is none). */
    public int height(int x, int z) {
        for (int i = sections.length - 1; i >= 0; i--) {
            for (int y = 15; y >= 0; y--) {
                if (!sections[i].m_62982_(x & 15, y, z & 15).m_60795_()) {
                    return minY + (i << 4) + y + 1;
                }
            }
        }
        return minY;
    }

    /** getNoiseBiome(quart x, y, z) */
    public Holder<Biome> m_203495_(int quartX, int quartY, int quartZ) {
        int index = Math.max(0, Math.min(sections.length - 1, (quartY - (minY >> 2)) >> 2));
        return sections[index].m_204433_(quartX & 3, quartY & 3, quartZ & 3);
    }

    /** setAllStarts: no structures here. */
    public void m_8040_(Map<?, ?> starts) {
    }

    /** setAllReferences: no structures here. */
    public void m_62737_(Map<?, ?> references) {
    }

    /** setUnsaved: nothing is saved here. */
    public void m_8092_(boolean unsaved) {
    }

    /** removeBlockEntity: no block entities here. */
    public void m_8114_(BlockPos pos) {
    }
}
