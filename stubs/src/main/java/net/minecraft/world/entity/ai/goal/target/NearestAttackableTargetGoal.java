package net.minecraft.world.entity.ai.goal.target;
// Stand-in for Minecraft 1.20.1's NearestAttackableTargetGoal: picks the nearest living entity of the class in
// follow range that passes the predicate (not creative/spectator players) and makes it the mob's target.

import java.util.EnumSet;
import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    protected final Class<T> f_26048_;
    protected final int f_26049_;
    private final Predicate<LivingEntity> selector;
    protected LivingEntity f_26050_;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) {
        this(mob, targetType, 10, mustSee, false, null);
    }

    /**
     * mustSee and mustReach are ignored here, while vanilla checks line of sight and reachability
     * when they are set.
     */
    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, int randomInterval, boolean mustSee, boolean mustReach, Predicate<LivingEntity> selector) {
        super(mob);
        this.f_26048_ = targetType;
        this.f_26049_ = (randomInterval + 1) / 2;
        this.selector = selector;
        m_7021_(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean m_8036_() {
        if (f_26049_ > 0 && f_26135_.m_217043_().m_188503_(f_26049_) != 0) {
            return false;
        }
        m_26073_();
        return f_26050_ != null;
    }

    /** findTarget */
    protected void m_26073_() {
        double range = m_7623_();
        f_26050_ = null;
        double best = Double.MAX_VALUE;
        for (T e : f_26135_.m_9236_().m_6443_(f_26048_, f_26135_.m_20191_().m_82400_(range), e -> true)) {
            if (e == f_26135_ || !e.m_6084_() || !e.m_6097_()
                    || e instanceof Player p && (p.m_5833_() || p.m_7500_())
                    || selector != null && !selector.test(e)) {
                continue;
            }
            double d = f_26135_.m_20280_(e);
            if (d <= range * range && d < best) {
                best = d;
                f_26050_ = e;
            }
        }
    }

    @Override
    public void m_8056_() {
        f_26135_.m_6710_(f_26050_);
        super.m_8056_();
    }
}
