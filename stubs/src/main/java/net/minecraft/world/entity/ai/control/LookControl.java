package net.minecraft.world.entity.ai.control;
// Stand-in for Minecraft 1.20.1's LookControl: turns the mob's head toward what it was told to look at.

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class LookControl {
    protected final Mob mob;
    private Entity lookAt;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    /** setLookAt(entity, yMax, xMax) */
    public void m_24960_(Entity entity, float yMaxRotSpeed, float xMaxRotAngle) {
        this.lookAt = entity;
    }

    /** tick: faces the head (and body) toward the target at once. */
    public void m_8128_() {
        if (lookAt != null) {
            double dx = lookAt.m_20185_() - mob.m_20185_(), dz = lookAt.m_20189_() - mob.m_20189_();
            float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
            mob.m_5616_(yaw);
            lookAt = null;
        }
    }
}
