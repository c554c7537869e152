package net.minecraft.world.entity.monster;
// Stand-in for Minecraft 1.20.1's Zombie: the plain hostile mob to summon as a target; it targets the nearest
// player and hits it when close.

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Zombie extends Monster {
    private int attackCooldown;

    public Zombie(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder m_34328_() {
        return Monster.m_21552_().m_22268_(Attributes.f_22277_, 35.0).m_22268_(Attributes.f_22279_, 0.23F)
                .m_22268_(Attributes.f_22281_, 3.0).m_22268_(Attributes.f_22284_, 2.0);
    }

    @Override
    protected void m_8099_() {
        // This goal hits the target every 20 ticks within squared distance 4, while vanilla paths
        // to it with ZombieAttackGoal and also targets villagers and iron golems.
        this.f_21345_.m_25352_(2, new Goal() {
            @Override
            public boolean m_8036_() {
                LivingEntity target = m_5448_();
                return target != null && target.m_6084_() && m_20280_(target) <= 4.0;
            }

            @Override
            public void m_8037_() {
                if (--attackCooldown <= 0) {
                    attackCooldown = 20;
                    m_7327_(m_5448_());
                }
            }
        });
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }
}
