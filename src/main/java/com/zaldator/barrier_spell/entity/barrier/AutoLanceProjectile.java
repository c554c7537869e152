/*
 * Lance projectile that ignores terrain and damages each struck entity once with barrier-magic
 * damage, applying SLOWED scaled by spell level. Block hits are dropped in two places: m_6532_
 * forwards only non-block results, and m_8060_ does nothing. Allies of the owner are excluded
 * through isBarrierAlly. It draws no trail and plays no impact sound, and its age drives
 * AutoLanceRenderer's frame animation.
 */
package com.zaldator.barrier_spell.entity.barrier;

import com.zaldator.barrier_spell.registries.BSDamageTypeRegistry;
import com.zaldator.barrier_spell.registries.BSEntityRegistry;
import com.zaldator.barrier_spell.util.BSDamageSources;
import com.zaldator.barrier_spell.util.BSSpellUtils;

import io.redspace.ironsspellbooks.entity.spells.AbstractMagicProjectile;
import io.redspace.ironsspellbooks.registries.MobEffectRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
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
import net.minecraft.world.phys.HitResult;

import org.joml.Vector3f;

public class AutoLanceProjectile extends AbstractMagicProjectile {
    private static final DustParticleOptions TRAIL_PARTICLE = new DustParticleOptions(new Vector3f(0.4f, 1.0f, 1.0f), 1.0f);
    private final List<UUID> victims = new ArrayList<>();
    private int spellLevel = 1;

    public AutoLanceProjectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
        m_20242_(true);
        // Both constructors pass through here, so every lance calls setInfinitePiercing, including
        // ones built without an owner.
        setInfinitePiercing();
    }

    public AutoLanceProjectile(Level level, LivingEntity owner) {
        this(BSEntityRegistry.AUTO_LANCE_PROJECTILE.get(), level);
        m_5602_(owner);
    }

    /**
     * Left empty: lances spawn no trail particles, so only the impact burst appears.
     */
    @Override
    public void trailParticles() {
    }

    @Override
    public void impactParticles(double x, double y, double z) {
        if (m_9236_() instanceof ServerLevel server) {
            server.m_8767_(TRAIL_PARTICLE, x, y, z, 8, 0.05, 0.05, 0.05, 0.01);
        }
    }

    @Override
    public float getSpeed() {
        // Fixed speed, independent of spell level or damage.
        return 3.0f;
    }

    @Override
    public Optional<Supplier<SoundEvent>> getImpactSound() {
        return Optional.empty();
    }

    /**
     * Empty block-hit handler; together with the filter in m_6532_, terrain never stops the lance.
     */
    @Override
    protected void m_8060_(BlockHitResult result) {
    }

    // Block hits are ignored so the lance passes through terrain
    @Override
    protected void m_6532_(HitResult result) {
        if (!(result instanceof BlockHitResult)) super.m_6532_(result);
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        Entity hit = result.m_82443_();
        // Each entity is damaged only once per projectile
        if (!victims.contains(hit.m_20148_())) {
            BSDamageSources.applyDamage(hit, damage, BSDamageTypeRegistry.BARRIER_MAGIC, this, m_19749_());
            if (hit instanceof LivingEntity living) {
                // The amplifier is spellLevel - 1 (level 2 gives 1), clamped under the
                // auto_lances_magic key.
                BSSpellUtils.addEffect(living, MobEffectRegistry.SLOWED.get(), 100, BSSpellUtils.clampBuffAmplifier("auto_lances_magic", spellLevel - 1));
            }
            victims.add(hit.m_20148_());
        }
        // Called for every entity hit, even ones skipped by the victims check.
        discardHelper(result);
    }

    @Override
    protected boolean m_5603_(Entity entity) {
        // Same owner-ally filter as the javelin: a superclass rejection wins, and an ownerless
        // lance accepts anything the superclass allows.
        if (!super.m_5603_(entity)) return false;
        Entity owner = m_19749_();
        return owner == null || !BSSpellUtils.isBarrierAlly(owner, entity, true);
    }

    /**
     * Public query reporting that lances never collide with blocks.
     */
    public boolean collidesWithBlocks() {
        return false;
    }

    @Override
    protected boolean shouldPierceShields() {
        return true;
    }

    public int getAge() {
        // Exposes f_19797_ so AutoLanceRenderer can pick an animation frame from it.
        return f_19797_;
    }

    public void setSpellLevel(int spellLevel) {
        // Clamped to at least 1, which keeps the SLOWED amplifier from starting below 0.
        this.spellLevel = Math.max(1, spellLevel);
    }
}
