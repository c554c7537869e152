package net.minecraft.world.entity.ai.goal;
// Stand-in for Minecraft 1.20.1's WaterAvoidingRandomStrollGoal: no pathfinding here, so it never runs.

import net.minecraft.world.entity.PathfinderMob;

public class WaterAvoidingRandomStrollGoal extends Goal {
    /**
     * The mob and the speed are ignored.
     */
    public WaterAvoidingRandomStrollGoal(PathfinderMob mob, double speed) {
        m_7021_(java.util.EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
        return false;
    }
}
