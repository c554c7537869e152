/*
 * A magic arrow variant that flies at 1.25 times its parent's speed, leaves a dust trail and, on
 * an entity hit, deals BARRIER_MAGIC damage credited to its owner. It then discards itself. Shield
 * parts and shield entities stop it without damage. m_5603_ rejects the owner's barrier allies, so
 * they are never hit.
 */
package com.zaldator.barrier_spell.entity.barrier;

import com.zaldator.barrier_spell.registries.BSDamageTypeRegistry;
import com.zaldator.barrier_spell.registries.BSEntityRegistry;
import com.zaldator.barrier_spell.util.BSDamageSources;
import com.zaldator.barrier_spell.util.BSSpellUtils;

import io.redspace.ironsspellbooks.entity.spells.AbstractShieldEntity;
import io.redspace.ironsspellbooks.entity.spells.ShieldPart;
import io.redspace.ironsspellbooks.entity.spells.magic_arrow.MagicArrowProjectile;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class DeviceCounterProjectile extends MagicArrowProjectile {
    /**
     * One dust style serves both the trail and the impact burst.
     */
    private static final DustParticleOptions TRAIL_PARTICLE = new DustParticleOptions(new Vector3f(1.0f, 0.6f, 1.0f), 1.0f);

    public DeviceCounterProjectile(EntityType<? extends Projectile> entityType, Level level) {
        super(entityType, level);
    }

    public DeviceCounterProjectile(Level level, LivingEntity owner) {
        this((EntityType<? extends Projectile>) BSEntityRegistry.DEVICE_COUNTER_PROJECTILE.get(), level);
        m_5602_(owner);
    }

    public float getSpeed() {
        // For example, a parent speed of 2.0 becomes 2.5.
        return super.getSpeed() * 1.25f;
    }

    public void trailParticles() {
        Vec3 motion = m_20184_();
        double distance = motion.m_82553_();
        // Two particles per rounded block of motion plus one, capped at 21. A motion length of 1.4
        // rounds to 1 and gives 3 particles, while a length of 12 gives 21.
        int count = Math.min(20, Math.round((float) distance) * 2) + 1;
        float step = count <= 0 ? 0.0f : ((float) distance) / count;
        for (int i = 0; i < count; i++) {
            // Particles run backward from the current position, starting at offset 0 for i = 0.
            // The last one stops one step short of the full motion length.
            Vec3 offset = motion.m_82541_().m_82490_(step * i);
            m_9236_().m_7106_(TRAIL_PARTICLE, m_20185_() - offset.f_82479_, m_20186_() - offset.f_82480_, m_20189_() - offset.f_82481_, 0.0d, 0.0d, 0.0d);
        }
    }

    public void impactParticles(double x, double y, double z) {
        // The burst of 10 particles with 0.1 spread is sent only when the level is a ServerLevel.
        if (m_9236_() instanceof ServerLevel) {
            ServerLevel serverLevel = (ServerLevel) m_9236_();
            serverLevel.m_8767_(TRAIL_PARTICLE, x, y, z, 10, 0.1d, 0.1d, 0.1d, 0.02d);
        }
    }

    protected void m_5790_(EntityHitResult hitResult) {
        Entity target = hitResult.m_82443_();
        // Shields pierced is false, and any shield hit discards the arrow with no damage dealt.
        if ((target instanceof ShieldPart) || (target instanceof AbstractShieldEntity)) {
            m_146870_();
            return;
        }
        // f_19802_ is zeroed before and after damage, as in the chase beam, so no earlier value
        // blocks this hit and none is left behind.
        target.f_19802_ = 0;
        BSDamageSources.applyDamage(target, this.damage, BSDamageTypeRegistry.BARRIER_MAGIC, this, m_19749_());
        target.f_19802_ = 0;
        discardHelper(hitResult);
        // m_146870_ runs after discardHelper in every case, so one hit ends the arrow.
        m_146870_();
    }

    protected boolean m_5603_(Entity target) {
        if (!super.m_5603_(target)) {
            return false;
        }
        Entity owner = m_19749_();
        // With no owner, every target the parent accepts is hittable. Otherwise the owner's
        // barrier allies, checked with the true option, are excluded.
        return owner == null || !BSSpellUtils.isBarrierAlly(owner, target, true);
    }

    protected boolean shouldPierceShields() {
        return false;
    }
}
