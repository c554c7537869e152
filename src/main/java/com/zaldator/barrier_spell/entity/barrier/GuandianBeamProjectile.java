/*
 * A gravity-free magic projectile that damages the entity it strikes with the barrier magic damage
 * type and vanishes on hitting a block. It leaves no trail, reports no impact sound, bursts into
 * dust particles on impact and skips entities its owner counts as barrier allies.
 */
package com.zaldator.barrier_spell.entity.barrier;

import com.zaldator.barrier_spell.registries.BSDamageTypeRegistry;
import com.zaldator.barrier_spell.registries.BSEntityRegistry;
import com.zaldator.barrier_spell.util.BSDamageSources;
import com.zaldator.barrier_spell.util.BSSpellUtils;

import io.redspace.ironsspellbooks.entity.spells.AbstractMagicProjectile;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;

import org.joml.Vector3f;

public class GuandianBeamProjectile extends AbstractMagicProjectile {
    private static final DustParticleOptions TRAIL_PARTICLE = new DustParticleOptions(new Vector3f(0.0F, 0.94F, 1.0F), 1.0F);

    public GuandianBeamProjectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
        // The owner constructor delegates here, so gravity is off for both ways of creating the
        // beam and it keeps the path it was launched on.
        this.m_20242_(true);
    }

    public GuandianBeamProjectile(Level level, LivingEntity owner) {
        this((EntityType<? extends Projectile>) BSEntityRegistry.GUANDIAN_BEAM_PROJECTILE.get(), level);
        this.m_5602_(owner);
    }

    @Override
    public void trailParticles() {
    }

    @Override
    public void impactParticles(double x, double y, double z) {
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            // Server only: one call spawns 16 dust particles spread 0.08 on each axis with speed
            // 0.02.
            serverLevel.m_8767_(TRAIL_PARTICLE, x, y, z, 16, 0.08D, 0.08D, 0.08D, 0.02D);
        }
    }

    @Override
    public float getSpeed() {
        return 1.625F;
    }

    @Override
    public Optional<Supplier<SoundEvent>> getImpactSound() {
        return Optional.empty();
    }

    @Override
    protected void m_8060_(BlockHitResult hitResult) {
        // Block hits remove the beam without any damage from this override.
        this.m_146870_();
    }

    @Override
    protected void m_5790_(EntityHitResult hitResult) {
        Entity hit = hitResult.m_82443_();
        // The projectile is the direct source and its owner, which may be null, the cause.
        BSDamageSources.applyDamage(hit, this.damage, BSDamageTypeRegistry.BARRIER_MAGIC, this, this.m_19749_());
        this.discardHelper(hitResult);
    }

    @Override
    protected boolean m_5603_(Entity entity) {
        // The base filter runs first; the ally check only narrows what it allows, and with no
        // owner every entity it allows can be hit.
        if (!super.m_5603_(entity)) {
            return false;
        }

        Entity owner = this.m_19749_();
        return owner == null || !BSSpellUtils.isBarrierAlly(owner, entity, true);
    }
}
