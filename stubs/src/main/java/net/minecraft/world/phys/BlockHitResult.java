package net.minecraft.world.phys;
// Stand-in for Minecraft 1.20.1's BlockHitResult: a hit on a block face, or a miss.

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class BlockHitResult extends HitResult {
    private final Direction direction;
    private final BlockPos blockPos;
    private final boolean miss;

    public BlockHitResult(Vec3 location, Direction direction, BlockPos blockPos, boolean inside) {
        // The inside argument is dropped here; Minecraft keeps it and returns it from isInside.
        this(true, location, direction, blockPos);
    }

    private BlockHitResult(boolean hit, Vec3 location, Direction direction, BlockPos blockPos) {
        super(location);
        this.miss = !hit;
        this.direction = direction;
        this.blockPos = blockPos;
    }

    /** miss */
    public static BlockHitResult m_82426_(Vec3 location, Direction direction, BlockPos blockPos) {
        return new BlockHitResult(false, location, direction, blockPos);
    }

    /** getDirection: the face hit. */
    public Direction m_82434_() {
        return direction;
    }

    /** getBlockPos */
    public BlockPos m_82425_() {
        return blockPos;
    }

    @Override
    public Type m_6662_() {
        return miss ? Type.MISS : Type.BLOCK;
    }
}
