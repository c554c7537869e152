package net.minecraftforge.common.util;
// Stand-in for Forge 1.20.1's BlockSnapshot: a block position with the state it held before a change.

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class BlockSnapshot {
    private final Level level;
    private final BlockPos pos;
    private final BlockState replacedBlock;

    public BlockSnapshot(Level level, BlockPos pos, BlockState replacedBlock) {
        this.level = level;
        this.pos = pos;
        this.replacedBlock = replacedBlock;
    }

    public static BlockSnapshot create(Level level, BlockPos pos) {
        return new BlockSnapshot(level, pos, level.m_8055_(pos));
    }

    public Level getLevel() {
        return level;
    }

    public BlockPos getPos() {
        return pos;
    }

    /** Puts the replaced block back. */
    public boolean restore() {
        // Only the block state returns; Forge's snapshot also restores the block entity's saved
        // data.
        return level.m_7731_(pos, replacedBlock, 3);
    }
}
