/*
 * Builds a magic circle that fires an AutoArrowProjectile at its target. It uses color 0xCCFFFF,
 * attack range 32.0, a fire interval of 20 and a damage value set at construction. It extends
 * AbstractMagicCircleEntity directly and aims the same way as AbstractProjectileMagicCircleEntity,
 * but it creates, places and launches the arrow itself.
 */
package com.zaldator.barrier_spell.entity.barrier;

import com.zaldator.barrier_spell.event.BarrierEventHandler;
import com.zaldator.barrier_spell.registries.BSEntityRegistry;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class AutoArrowMagicCircleEntity extends AbstractMagicCircleEntity {
    private float projectileDamage;

    public AutoArrowMagicCircleEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    /**
     * The spell id is fixed as "auto_arrow_magic_circle"; only level, shot count and damage vary.
     */
    public AutoArrowMagicCircleEntity(Level level, LivingEntity owner, LivingEntity target, int spellLevel, int shots, float projectileDamage) {
        super(BSEntityRegistry.AUTO_ARROW_MAGIC_CIRCLE.get(), level, owner, target,
                "auto_arrow_magic_circle", spellLevel, 0xCCFFFF, shots, 32.0f, 20);
        this.projectileDamage = projectileDamage;
    }

    @Override
    protected void fireAtTarget(LivingEntity owner, LivingEntity target) {
        Vec3 start = this.m_20182_();
        // The target point is m_20191_().m_82399_() with m_20182_ as the fallback. When both are
        // within 0.01 of the start, no arrow is made, yet the base class still spends the shot.
        Vec3 aim = target.m_20191_().m_82399_().m_82546_(start);
        if (aim.m_82556_() < 1.0E-4) {
            aim = target.m_20182_().m_82546_(start);
        }
        if (aim.m_82556_() < 1.0E-4) {
            return;
        }

        // The arrow gets its owner, start position, unit direction and damage, all before m_7967_
        // receives it. The beam hook is then told the circle's position.
        AutoArrowProjectile arrow = new AutoArrowProjectile(this.m_9236_(), owner);
        arrow.m_146884_(start);
        arrow.shoot(aim.m_82541_());
        arrow.setDamage(projectileDamage);
        this.m_9236_().m_7967_(arrow);
        BarrierEventHandler.triggerGuandianBeam(this.m_9236_(), owner, this.m_20182_());
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Uses the same "projectile_damage" key as AbstractProjectileMagicCircleEntity, read after
        // the base class keys.
        this.projectileDamage = tag.m_128457_("projectile_damage");
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128350_("projectile_damage", this.projectileDamage);
    }
}
