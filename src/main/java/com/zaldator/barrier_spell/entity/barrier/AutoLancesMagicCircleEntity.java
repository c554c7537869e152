/*
 * Magic-circle entity that fires lances. It differs from the javelin circle only in its registry
 * type, id string, fixed constructor values and the projectile class built in fireProjectile.
 */
package com.zaldator.barrier_spell.entity.barrier;

import com.zaldator.barrier_spell.registries.BSEntityRegistry;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class AutoLancesMagicCircleEntity extends AbstractProjectileMagicCircleEntity {
    public AutoLancesMagicCircleEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    public AutoLancesMagicCircleEntity(Level level, LivingEntity owner, LivingEntity target, int spellLevel, int shots, float projectileDamage) {
        // Only owner, target, spellLevel, shots and projectileDamage vary per cast; the other
        // values are fixed for this circle.
        super(BSEntityRegistry.AUTO_LANCES_MAGIC_CIRCLE.get(), level, owner, target, "auto_lances_magic_circle", spellLevel, 0x66ffff, shots, 32F, 40, projectileDamage);
    }

    @Override
    protected void fireProjectile(LivingEntity shooter, Vec3 direction, float damage) {
        AutoLanceProjectile projectile = new AutoLanceProjectile(m_9236_(), shooter);
        projectile.m_20219_(m_20182_());
        projectile.shoot(direction);
        projectile.setDamage(damage);
        // Passing the circle's level lets the lance scale SLOWED; values below 1 become 1.
        projectile.setSpellLevel(getSpellLevel());
        m_9236_().m_7967_(projectile);
    }
}
