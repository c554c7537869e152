/*
 * Defines a slower magic-arrow variant that leaves a pale dust trail, bursts into the same dust on
 * impact and deals barrier-magic damage. Shield entities stop it without being damaged. Its
 * targeting check adds one rule to the parent's: entities that BSSpellUtils counts as barrier
 * allies of the owner are skipped.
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

public class AutoArrowProjectile extends MagicArrowProjectile {
    /**
     * Dust colour (0.8, 1.0, 1.0) at scale 1.0, shared by the trail and the impact burst.
     */
    private static final DustParticleOptions TRAIL_PARTICLE = new DustParticleOptions(new Vector3f(0.8f, 1.0f, 1.0f), 1.0f);

    public AutoArrowProjectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    /**
     * Uses the registered entity type, then hands the owner to m_5602_.
     */
    public AutoArrowProjectile(Level level, LivingEntity owner) {
        this(BSEntityRegistry.AUTO_ARROW_PROJECTILE.get(), level);
        m_5602_(owner);
    }

    @Override
    public float getSpeed() {
        // Half of whatever speed the parent reports.
        return super.getSpeed() * 0.5f;
    }

    @Override
    public void trailParticles() {
        Vec3 movement = m_20184_();
        double distance = movement.m_82553_();
        // At least one point is always drawn, two per rounded block travelled, capped at 20, plus
        // one. Distance 3.4 rounds to 3, giving 7 points about 0.49 apart; distance 15 gives 21.
        int points = Math.min(20, Math.round((float) distance) * 2) + 1;
        float step = points <= 0 ? 0 : (float) distance / points;

        for (int i = 0; i < points; i++) {
            // Each offset is scaled by step*i and subtracted from the position, so the points line
            // up behind the arrow.
            Vec3 offset = movement.m_82541_().m_82490_(step * i);
            m_9236_().m_7106_(TRAIL_PARTICLE, m_20185_() - offset.f_82479_, m_20186_() - offset.f_82480_, m_20189_() - offset.f_82481_, 0, 0, 0);
        }
    }

    @Override
    public void impactParticles(double x, double y, double z) {
        // Other levels get no impact burst.
        if (m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(TRAIL_PARTICLE, x, y, z, 10, 0.1, 0.1, 0.1, 0.02);
        }
    }

    @Override
    protected boolean shouldPierceShields() {
        return false;
    }

    @Override
    protected void m_5790_(EntityHitResult hitResult) {
        Entity hit = hitResult.m_82443_();
        // Shields absorb the arrow: it is removed with no damage and no discardHelper call, in
        // line with shouldPierceShields returning false.
        if (hit instanceof ShieldPart || hit instanceof AbstractShieldEntity) {
            m_146870_();
            return;
        }
        BSDamageSources.applyDamage(hit, damage, BSDamageTypeRegistry.BARRIER_MAGIC, this, m_19749_());
        discardHelper(hitResult);
        m_146870_();
    }

    @Override
    protected boolean m_5603_(Entity entity) {
        if (!super.m_5603_(entity)) {
            return false;
        }
        Entity owner = m_19749_();
        // An arrow with no owner accepts whatever the parent accepts.
        return owner == null || !BSSpellUtils.isBarrierAlly(owner, entity, true);
    }
}
