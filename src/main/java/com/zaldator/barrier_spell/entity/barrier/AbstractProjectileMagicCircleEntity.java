/*
 * Gives magic circles that shoot projectiles a shared fireAtTarget: it aims from the circle's
 * position toward the target and hands a unit direction and the stored damage to the subclass's
 * fireProjectile. projectileDamage is set once at construction and persisted under its own key
 * next to the base class data.
 */
package com.zaldator.barrier_spell.entity.barrier;

import com.zaldator.barrier_spell.event.BarrierEventHandler;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractProjectileMagicCircleEntity extends AbstractMagicCircleEntity {
    /**
     * Damage is the same for every shot; it is not synched and is kept only through the tag
     * methods below.
     */
    private float projectileDamage;

    protected AbstractProjectileMagicCircleEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    protected AbstractProjectileMagicCircleEntity(EntityType<?> type, Level level, LivingEntity owner, LivingEntity target,
                                                  String spellId, int spellLevel, int color, int shots, float attackRange,
                                                  int fireIntervalTicks, float projectileDamage) {
        super(type, level, owner, target, spellId, spellLevel, color, shots, attackRange, fireIntervalTicks);
        this.projectileDamage = projectileDamage;
    }

    @Override
    protected void fireAtTarget(LivingEntity owner, LivingEntity target) {
        Vec3 start = this.m_20182_();
        // Aims at the target's m_20191_().m_82399_() point and falls back to its m_20182_ position
        // when that vector is nearly zero. Nearly zero means a squared length below 1.0E-4, a
        // length under 0.01.
        Vec3 aim = target.m_20191_().m_82399_().m_82546_(start);
        if (aim.m_82556_() < 1.0E-4) {
            aim = target.m_20182_().m_82546_(start);
        }
        // If both vectors are nearly zero, no projectile is launched, but the base class still
        // spends the shot and adds the cannon charge.
        if (aim.m_82556_() < 1.0E-4) {
            return;
        }

        // The normalized aim has length 1. BarrierEventHandler.triggerGuandianBeam receives the
        // owner and circle position only for shots that were actually fired.
        fireProjectile(owner, aim.m_82541_(), projectileDamage);
        BarrierEventHandler.triggerGuandianBeam(this.m_9236_(), owner, this.m_20182_());
    }

    protected abstract void fireProjectile(LivingEntity owner, Vec3 aim, float damage);

    @Override
    protected void m_7378_(CompoundTag tag) {
        // super runs first so the base keys are restored before this class's own key.
        super.m_7378_(tag);
        this.projectileDamage = tag.m_128457_("projectile_damage");
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128350_("projectile_damage", this.projectileDamage);
    }
}
