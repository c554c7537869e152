package net.minecraft.world.entity.ai.goal.target;
// Stand-in for Minecraft 1.20.1's TargetGoal: keeps the mob's target while it lives and stays in follow range.

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;

public abstract class TargetGoal extends Goal {
    protected final Mob f_26135_;
    protected LivingEntity f_26137_;

    public TargetGoal(Mob mob) {
        this.f_26135_ = mob;
    }

    protected double m_7623_() {
        AttributeInstance range = f_26135_.m_21051_(Attributes.f_22277_);
        return range == null ? 16.0 : range.m_22135_();
    }

    @Override
    public boolean m_8045_() {
        LivingEntity target = f_26135_.m_5448_();
        if (target == null) {
            target = f_26137_;
        }
        // Only life and follow range are checked, while vanilla also drops an invulnerable player
        // or a target that is out of sight too long.
        if (target == null || !target.m_6084_() || f_26135_.m_20280_(target) > m_7623_() * m_7623_()) {
            return false;
        }
        f_26135_.m_6710_(target);
        return true;
    }

    @Override
    public void m_8041_() {
        f_26135_.m_6710_(null);
        f_26137_ = null;
    }
}
