package net.minecraft.world.level.block.state;
// Stand-in for Minecraft 1.20.1's BlockState: the state of a block (here one per block); only the members this mod calls.

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    /** is(block) */
    public boolean m_60713_(Block other) {
        return block == other;
    }

    /** isAir */
    public boolean m_60795_() {
        // Only plain air counts here; Minecraft also counts cave air and void air.
        return block == Blocks.f_50016_;
    }

    /** isFaceSturdy: a solid block is sturdy on every face. */
    public boolean m_60783_(BlockGetter level, BlockPos pos, Direction face) {
        return block.isSolid();
    }

    /** getCollisionShape */
    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) {
        return block.isSolid() ? VoxelShape.BLOCK : VoxelShape.EMPTY;
    }

    @Override
    public String toString() {
        return block.toString();
    }
}
