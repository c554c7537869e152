package net.minecraftforge.common.util;
// Stand-in for Forge 1.20.1's BlockSnapshot: the level and position of a block change.

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class BlockSnapshot {
    private final Level level;
    private final BlockPos pos;

    public BlockSnapshot(Level level, BlockPos pos) {
        this.level = level;
        this.pos = pos;
    }

    public static BlockSnapshot create(Level level, BlockPos pos) {
        return new BlockSnapshot(level, pos);
    }

    public Level getLevel() {
        return level;
    }

    public BlockPos getPos() {
        return pos;
    }
}
