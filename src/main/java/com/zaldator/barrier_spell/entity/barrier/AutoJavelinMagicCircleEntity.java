/*
 * Magic-circle entity that fires javelins. The superclass constructor receives the owner, target,
 * spell level, shot count and damage, and this class supplies fireProjectile, which builds one
 * AutoJavelinProjectile per call.
 */
package com.zaldator.barrier_spell.entity.barrier;

import com.zaldator.barrier_spell.registries.BSEntityRegistry;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class AutoJavelinMagicCircleEntity extends AbstractProjectileMagicCircleEntity {
    public AutoJavelinMagicCircleEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    public AutoJavelinMagicCircleEntity(Level level, LivingEntity owner, LivingEntity target, int spellLevel, int shots, float projectileDamage) {
        // The registry type, the circle id string and the fixed values go to the superclass; only
        // owner, target, spellLevel, shots and projectileDamage vary per cast.
        super(BSEntityRegistry.AUTO_JAVELIN_MAGIC_CIRCLE.get(), level, owner, target, "auto_javelin_magic_circle", spellLevel, 0xb266ff, shots, 32F, 30, projectileDamage);
    }

    @Override
    protected void fireProjectile(LivingEntity shooter, Vec3 direction, float damage) {
        AutoJavelinProjectile javelin = new AutoJavelinProjectile(m_9236_(), shooter);
        javelin.m_20219_(m_20182_());
        javelin.shoot(direction);
        javelin.setDamage(damage);
        // Copying the circle's spell level lets the javelin scale its REND amplifier;
        // setSpellLevel raises values below 1 to 1.
        javelin.setSpellLevel(getSpellLevel());
        // Every setting is applied before this call, so the javelin starts with its final damage
        // and level.
        m_9236_().m_7967_(javelin);
    }
}
