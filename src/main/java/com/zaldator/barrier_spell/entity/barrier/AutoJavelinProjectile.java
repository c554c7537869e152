/*
 * Javelin built on the Iron's Spellbooks magic arrow. It leaves a dust trail and an impact burst,
 * and damages each struck entity once with barrier-magic damage. It also applies REND, scaled by
 * spell level. Entities that isBarrierAlly reports as allies of the owner are filtered out in
 * m_5603_.
 */
package com.zaldator.barrier_spell.entity.barrier;

import com.zaldator.barrier_spell.registries.BSDamageTypeRegistry;
import com.zaldator.barrier_spell.registries.BSEntityRegistry;
import com.zaldator.barrier_spell.util.BSDamageSources;
import com.zaldator.barrier_spell.util.BSSpellUtils;

import io.redspace.ironsspellbooks.entity.spells.magic_arrow.MagicArrowProjectile;
import io.redspace.ironsspellbooks.registries.MobEffectRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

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

public class AutoJavelinProjectile extends MagicArrowProjectile {
    private static final DustParticleOptions TRAIL_PARTICLE = new DustParticleOptions(new Vector3f(0.7f, 0.4f, 1.0f), 1.0f);
    /**
     * UUIDs of entities already damaged. The list only grows and lasts as long as the projectile,
     * so repeat hits on one entity deal nothing.
     */
    private final List<UUID> victims = new ArrayList<>();
    private int spellLevel = 1;

    public AutoJavelinProjectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public AutoJavelinProjectile(Level level, LivingEntity owner) {
        this(BSEntityRegistry.AUTO_JAVELIN_PROJECTILE.get(), level);
        m_5602_(owner);
    }

    @Override
    public void trailParticles() {
        Vec3 delta = m_20184_();
        double length = delta.m_82553_();
        // Near-zero motion spawns nothing, which also avoids taking a direction from a zero-length
        // vector.
        if (length < 0.0001) return;
        // The count grows with the motion length and caps at 21. Length 3.4 rounds to 3, doubles
        // to 6, plus 1 gives 7 particles spaced 3.4 / 7 ≈ 0.49 apart; length 15 hits the cap of 20
        // + 1.
        int particles = Math.min(20, Math.round((float) length) * 2) + 1;
        float distance = particles <= 0 ? 0f : (float) length / particles;
        Vec3 direction = delta.m_82541_();
        for (int i = 0; i < particles; i++) {
            Vec3 offset = direction.m_82490_(distance * i);
            // Offsets are subtracted, so particle 0 sits at the current coordinates and later ones
            // fill the segment behind it along the motion.
            m_9236_().m_7106_(TRAIL_PARTICLE, m_20185_() - offset.f_82479_, m_20186_() - offset.f_82480_, m_20189_() - offset.f_82481_, 0, 0, 0);
        }
    }

    @Override
    public void impactParticles(double x, double y, double z) {
        if (m_9236_() instanceof ServerLevel server) {
            // Runs only on the server side, where one call emits 12 particles with a small spread.
            server.m_8767_(TRAIL_PARTICLE, x, y, z, 12, 0.1, 0.1, 0.1, 0.02);
        }
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        Entity hit = result.m_82443_();
        // Each entity is damaged only once per projectile
        if (!victims.contains(hit.m_20148_())) {
            BSDamageSources.applyDamage(hit, damage, BSDamageTypeRegistry.BARRIER_MAGIC, this, m_19749_());
            if (hit instanceof LivingEntity living) {
                // The amplifier is spellLevel - 1 (level 3 gives 2) before clampBuffAmplifier
                // limits it under the auto_javelin_magic key.
                BSSpellUtils.addEffect(living, MobEffectRegistry.REND.get(), 100, BSSpellUtils.clampBuffAmplifier("auto_javelin_magic", spellLevel - 1));
            }
            victims.add(hit.m_20148_());
        }
        // Runs on every entity hit, including repeat ones that dealt no damage.
        discardHelper(result);
    }

    @Override
    protected boolean m_5603_(Entity entity) {
        // A superclass rejection always wins. An ownerless javelin then accepts the entity;
        // otherwise allies of the owner are excluded.
        if (!super.m_5603_(entity)) return false;
        Entity owner = m_19749_();
        return owner == null || !BSSpellUtils.isBarrierAlly(owner, entity, true);
    }

    public void setSpellLevel(int spellLevel) {
        // Values below 1, such as 0 or negatives, become 1, which keeps the REND amplifier from
        // starting below 0.
        this.spellLevel = Math.max(1, spellLevel);
    }
}
