/*
 * An expanding ring effect that lives a set number of ticks and grows linearly to a maximum
 * radius. Radius and both tick counts are synced so clients can compute the same growth through
 * getProgress and getCurrentRadius. Only the server counts ticks down, emits a circle of dust
 * particles each tick at the current radius, and removes the entity once the count reaches zero.
 */
package com.zaldator.barrier_spell.entity.barrier;

import com.zaldator.barrier_spell.registries.BSEntityRegistry;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

import org.joml.Vector3f;

public class ImpactRingEntity extends Entity {
    private static final EntityDataAccessor<Float> MAX_RADIUS =
            SynchedEntityData.m_135353_(ImpactRingEntity.class, EntityDataSerializers.f_135029_);
    /**
     * Counts down from MAX_LIFE_TICKS to 0; progress is measured against the maximum.
     */
    private static final EntityDataAccessor<Integer> LIFE_TICKS =
            SynchedEntityData.m_135353_(ImpactRingEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> MAX_LIFE_TICKS =
            SynchedEntityData.m_135353_(ImpactRingEntity.class, EntityDataSerializers.f_135028_);

    public static final int DEFAULT_LIFETIME = 10;
    private static final DustParticleOptions SHOCKWAVE_PARTICLE =
            new DustParticleOptions(new Vector3f(0.804F, 0.949F, 1.0F), 1.1F);

    public ImpactRingEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.f_19811_ = true;
    }

    public ImpactRingEntity(Level level, Vec3 pos, float maxRadius, int lifetime) {
        super(BSEntityRegistry.IMPACT_RING.get(), level);
        this.f_19811_ = true;
        this.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        this.f_19804_.m_135381_(MAX_RADIUS, maxRadius);
        this.f_19804_.m_135381_(LIFE_TICKS, lifetime);
        // Both counts start equal, so progress begins at 0.
        this.f_19804_.m_135381_(MAX_LIFE_TICKS, lifetime);
    }

    public float getMaxRadius() {
        return this.f_19804_.m_135370_(MAX_RADIUS);
    }

    public int getLifeTicks() {
        return this.f_19804_.m_135370_(LIFE_TICKS);
    }

    public int getMaxLifeTicks() {
        return this.f_19804_.m_135370_(MAX_LIFE_TICKS);
    }

    public float getProgress(float partialTicks) {
        int remaining = this.getLifeTicks();
        int maxLife = this.getMaxLifeTicks();
        // A non-positive maximum would divide by zero, so the ring is treated as fully grown.
        if (maxLife <= 0) {
            return 1.0F;
        }
        // With maxLife 10, remaining 4 and partialTicks 0.5 give 1 - 3.5/10 = 0.65; the clamp
        // keeps the result within 0..1.
        return Mth.m_14036_(1.0F - (remaining - partialTicks) / maxLife, 0.0F, 1.0F);
    }

    public float getCurrentRadius(float partialTicks) {
        // With maxRadius 6 and progress 0.65 this gives 3.9.
        return this.getMaxRadius() * this.getProgress(partialTicks);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!this.m_9236_().f_46443_) {
            // The count is clamped at zero before syncing, and particles are spawned after the
            // update so they use the new progress, e.g. 0.1 on the first tick of a 10-tick ring.
            int remaining = this.getLifeTicks() - 1;
            this.f_19804_.m_135381_(LIFE_TICKS, Math.max(remaining, 0));
            this.spawnShockwaveParticles();
            if (remaining <= 0) {
                this.m_146870_();
            }
        }
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(MAX_RADIUS, 1.0F);
        this.f_19804_.m_135372_(LIFE_TICKS, DEFAULT_LIFETIME);
        this.f_19804_.m_135372_(MAX_LIFE_TICKS, DEFAULT_LIFETIME);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        this.f_19804_.m_135381_(MAX_RADIUS, tag.m_128457_("maxRadius"));
        this.f_19804_.m_135381_(MAX_LIFE_TICKS, tag.m_128451_("maxLife"));
        this.f_19804_.m_135381_(LIFE_TICKS, tag.m_128451_("lifeTicks"));
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128350_("maxRadius", this.getMaxRadius());
        tag.m_128405_("maxLife", this.getMaxLifeTicks());
        tag.m_128405_("lifeTicks", this.getLifeTicks());
    }

    private void spawnShockwaveParticles() {
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }

        // Partial tick 0 because this runs inside the server tick.
        float progress = this.getProgress(0.0F);
        float radius = this.getMaxRadius() * progress;
        // Near-zero rings are skipped rather than stacking every point on the centre.
        if (radius <= 0.05F) {
            return;
        }

        // At least 24 points, otherwise about 12 per block of radius: radius 3.9 gives ceil(46.8)
        // = 47.
        int points = Math.max(24, Mth.m_14167_(radius * 12.0F));
        double y = this.m_20186_() + 0.2D;
        for (int i = 0; i < points; i++) {
            // Adding age × 0.08 radians turns the pattern each tick so successive rings don't land
            // on the same points.
            float angle = (6.2831855F * i / points) + this.f_19797_ * 0.08F;
            double x = this.m_20185_() + Mth.m_14089_(angle) * radius;
            double z = this.m_20189_() + Mth.m_14031_(angle) * radius;
            // One particle with zero spread and speed places it exactly on the circle.
            serverLevel.m_8767_(SHOCKWAVE_PARTICLE, x, y, z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    public boolean m_6000_(double x, double y, double z) {
        return true;
    }

    @Override
    public boolean m_6783_(double distance) {
        return true;
    }
}
