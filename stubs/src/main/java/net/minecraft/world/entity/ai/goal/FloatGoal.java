package net.minecraft.world.entity.ai.goal;
// Stand-in for Minecraft 1.20.1's FloatGoal: there is no water in the stand-in world, so it never runs.

import net.minecraft.world.entity.Mob;

public class FloatGoal extends Goal {
    /**
     * This stub ignores the mob. Minecraft's FloatGoal also turns on floating in the mob's
     * navigation.
     */
    public FloatGoal(Mob mob) {
        m_7021_(java.util.EnumSet.of(Flag.JUMP));
    }

    @Override
    public boolean m_8036_() {
        return false;
    }
}
