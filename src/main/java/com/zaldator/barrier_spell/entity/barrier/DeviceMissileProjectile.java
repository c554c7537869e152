/*
 * A magic missile variant that, on an entity hit, deals BARRIER_MAGIC damage credited to its owner
 * and sends a dust burst on impact. m_5603_ excludes entities the owner counts as barrier allies.
 */
package com.zaldator.barrier_spell.entity.barrier;

import com.zaldator.barrier_spell.registries.BSDamageTypeRegistry;
import com.zaldator.barrier_spell.registries.BSEntityRegistry;
import com.zaldator.barrier_spell.util.BSDamageSources;
import com.zaldator.barrier_spell.util.BSSpellUtils;

import io.redspace.ironsspellbooks.entity.spells.magic_missile.MagicMissileProjectile;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;

import org.joml.Vector3f;

public class DeviceMissileProjectile extends MagicMissileProjectile {
    private static final DustParticleOptions IMPACT_PARTICLE = new DustParticleOptions(new Vector3f(1.0f, 1.0f, 0.4f), 1.0f);

    public DeviceMissileProjectile(EntityType<? extends MagicMissileProjectile> entityType, Level level) {
        super(entityType, level);
    }

    public DeviceMissileProjectile(Level level, LivingEntity owner) {
        this((EntityType<? extends MagicMissileProjectile>) BSEntityRegistry.DEVICE_MISSILE_PROJECTILE.get(), level);
        m_5602_(owner);
    }

    public void impactParticles(double x, double y, double z) {
        if (m_9236_() instanceof ServerLevel) {
            ServerLevel serverLevel = (ServerLevel) m_9236_();
            // 12 particles with 0.08 spread per axis, sent only on a ServerLevel.
            serverLevel.m_8767_(IMPACT_PARTICLE, x, y, z, 12, 0.08d, 0.08d, 0.08d, 0.02d);
        }
    }

    /**
     * Unlike the counter arrow, shields get no special case here and m_146870_ is not called. What
     * follows the hit is left to discardHelper.
     */
    protected void m_5790_(EntityHitResult hitResult) {
        Entity target = hitResult.m_82443_();
        // f_19802_ is cleared on both sides of the damage call, so no earlier value blocks this
        // hit and none carries over.
        target.f_19802_ = 0;
        BSDamageSources.applyDamage(target, this.damage, BSDamageTypeRegistry.BARRIER_MAGIC, this, m_19749_());
        target.f_19802_ = 0;
        discardHelper(hitResult);
    }

    protected boolean m_5603_(Entity target) {
        if (!super.m_5603_(target)) {
            return false;
        }
        Entity owner = m_19749_();
        // An ownerless missile may hit anything the parent allows.
        return owner == null || !BSSpellUtils.isBarrierAlly(owner, target, true);
    }
}
