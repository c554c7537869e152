package net.minecraft.core;
// Stand-in for Minecraft 1.20.1's BlockPos: only the members this mod calls, plain behaviour.

import net.minecraft.world.phys.Vec3;

public class BlockPos extends Vec3i {
    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    /** containing: the block holding the point. */
    public static BlockPos m_274446_(Vec3 v) {
        return m_274561_(v.f_82479_, v.f_82480_, v.f_82481_);
    }

    /** containing(x, y, z) */
    public static BlockPos m_274561_(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    /** offset */
    public BlockPos m_7918_(int dx, int dy, int dz) {
        return new BlockPos(x + dx, y + dy, z + dz);
    }

    /** relative: the neighbour on that side. */
    public BlockPos m_121945_(Direction side) {
        return m_7918_(side.dx, side.dy, side.dz);
    }

    public BlockPos m_7494_() {
        return m_6630_(1);
    }

    public BlockPos m_6630_(int n) {
        return m_7918_(0, n, 0);
    }

    public BlockPos m_7495_() {
        return m_7918_(0, -1, 0);
    }

    /** immutable */
    public BlockPos m_7949_() {
        return this;
    }

    /** A position whose coordinates can be set; only the members this mod calls. */
    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() {
            super(0, 0, 0);
        }

        /** set */
        public MutableBlockPos m_122178_(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
            return this;
        }

        @Override
        public BlockPos m_7949_() {
            return new BlockPos(x, y, z);
        }
    }
}
