package net.minecraft.core;
// Stand-in for Minecraft 1.20.1's Direction: the six faces; only the members this mod calls.

public enum Direction {
    DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);

    final int dx;
    final int dy;
    final int dz;

    Direction(int dx, int dy, int dz) {
        this.dx = dx;
        this.dy = dy;
        this.dz = dz;
    }

    /** The face the vector points to most. */
    public static Direction getNearest(net.minecraft.world.phys.Vec3 v) {
        // A zero vector gives DOWN here; Minecraft starts from NORTH and returns NORTH.
        Direction best = UP;
        double most = -Double.MAX_VALUE;
        for (Direction d : values()) {
            double dot = v.f_82479_ * d.dx + v.f_82480_ * d.dy + v.f_82481_ * d.dz;
            if (dot > most) {
                most = dot;
                best = d;
            }
        }
        return best;
    }
}
