/*
 * Implements a fixed-position storm whose radius, duration, damage, pull strength and owner UUID
 * live in synced entity data, so client and server read the same values. On the server, each
 * m_8119_ call counts the duration down and pulls nearby non-allied living entities sideways
 * toward the centre. It deals damage whenever f_19797_ is a multiple of 20. The storm discards
 * itself once the duration is used up or the owner can no longer be resolved as living. On the
 * client it only spawns swirl and dust particles. m_7380_ and m_7378_ save and load the synced
 * values, and loading goes through the clamping setters.
 */
package com.zaldator.barrier_spell.entity.barrier;

import com.zaldator.barrier_spell.config.BSCommonConfig;
import com.zaldator.barrier_spell.registries.BSDamageTypeRegistry;
import com.zaldator.barrier_spell.registries.BSEntityRegistry;
import com.zaldator.barrier_spell.util.BSDamageSources;
import com.zaldator.barrier_spell.util.BSSpellUtils;
import com.zaldator.barrier_spell.util.SpellEntitySourceContext;

import io.redspace.ironsspellbooks.particle.SwirlingParticleOptions;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

public class StormAoeEntity extends Entity {
    private static final DustParticleOptions COLOR_PARTICLE = new DustParticleOptions(new Vector3f(0f, 1f, 0.5019608f), 1f);

    /**
     * Synced keys registered against this class. Their starting values are set in m_8097_.
     */
    private static final EntityDataAccessor<Float> RADIUS =
            SynchedEntityData.m_135353_(StormAoeEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> DURATION =
            SynchedEntityData.m_135353_(StormAoeEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> DAMAGE =
            SynchedEntityData.m_135353_(StormAoeEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> PULL_ACCELERATION =
            SynchedEntityData.m_135353_(StormAoeEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Optional<UUID>> OWNER_UUID =
            SynchedEntityData.m_135353_(StormAoeEntity.class, EntityDataSerializers.f_135041_);

    /**
     * Neither synced nor written to the tag, so it is null after loading. getReplacementSourceUUID
     * then falls back to the owner UUID.
     */
    private UUID replacementSourceUUID;

    public StormAoeEntity(EntityType<?> entityType, Level level) {
        super(entityType, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
    }

    public StormAoeEntity(Level level, LivingEntity owner, Vec3 position, float radius, int duration,
                          float damage, float pullAcceleration) {
        this(BSEntityRegistry.STORM_AOE.get(), level);
        this.m_146884_(position);
        this.setRadius(radius);
        this.setDuration(duration);
        this.setDamage(damage);
        this.setPullAcceleration(pullAcceleration);
        this.setOwnerUUID(owner.m_20148_());
        // Taken from SpellEntitySourceContext.currentOr, with the owner's UUID as the fallback
        // argument.
        this.replacementSourceUUID = SpellEntitySourceContext.currentOr(owner.m_20148_());
    }

    public float getRadius() {
        return this.f_19804_.m_135370_(RADIUS);
    }

    public void setRadius(float radius) {
        // Clamped to at least 0.5, so the target box, the distance check and the particle count
        // always have a nonzero size. m_6210_ runs after every change.
        this.f_19804_.m_135381_(RADIUS, Math.max(0.5f, radius));
        this.m_6210_();
    }

    public int getDuration() {
        return this.f_19804_.m_135370_(DURATION);
    }

    public void setDuration(int duration) {
        // A negative duration is stored as 0, which makes the next server call discard the storm.
        this.f_19804_.m_135381_(DURATION, Math.max(0, duration));
    }

    public float getDamage() {
        return this.f_19804_.m_135370_(DAMAGE);
    }

    public void setDamage(float damage) {
        // Negative damage is stored as 0.
        this.f_19804_.m_135381_(DAMAGE, Math.max(0f, damage));
    }

    public float getPullAcceleration() {
        return this.f_19804_.m_135370_(PULL_ACCELERATION);
    }

    public void setPullAcceleration(float pullAcceleration) {
        // Negative pull is stored as 0, so the storm never pushes targets outward.
        this.f_19804_.m_135381_(PULL_ACCELERATION, Math.max(0f, pullAcceleration));
    }

    public Optional<UUID> getOwnerUUID() {
        return this.f_19804_.m_135370_(OWNER_UUID);
    }

    public void setOwnerUUID(UUID uuid) {
        this.f_19804_.m_135381_(OWNER_UUID, Optional.of(uuid));
    }

    public UUID getReplacementSourceUUID() {
        // Prefers the recorded source and then the owner UUID. If neither is present it returns
        // new UUID(0L, 0L).
        return this.replacementSourceUUID == null ? this.getOwnerUUID().orElse(new UUID(0L, 0L)) : this.replacementSourceUUID;
    }

    @Nullable
    public LivingEntity getOwner() {
        // Owner lookup needs a ServerLevel, so on the client this always returns null.
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return null;
        }
        // Resolves the UUID with m_8791_ and keeps the result only if it is a LivingEntity. An
        // absent UUID, a missing entity or a non-living entity all give null.
        return this.getOwnerUUID()
                .map(serverLevel::m_8791_)
                .filter(entity -> entity instanceof LivingEntity)
                .map(entity -> (LivingEntity) entity)
                .orElse(null);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        // The client skips the countdown, pulling and damage entirely and only spawns particles.
        if (this.m_9236_().f_46443_) {
            this.ambientParticles();
            return;
        }

        int duration = this.getDuration();
        // The zero check runs before the decrement, so a duration of N gives N active calls. For
        // example, 3 runs at 3, 2 and 1, and the storm is discarded when it reads 0.
        if (duration <= 0) {
            this.m_146870_();
            return;
        }
        this.setDuration(duration - 1);

        LivingEntity owner = this.getOwner();
        // Ends the storm as soon as the owner is unresolvable or fails m_6084_. This also covers a
        // storm loaded from a tag without owner_uuid.
        if (owner == null || !owner.m_6084_()) {
            this.m_146870_();
            return;
        }

        this.pullEntities(owner);
        // Pulling happens on every server call. Damage applies only when f_19797_ is a multiple of
        // 20.
        if (this.f_19797_ % 20 == 0) {
            this.damageEntities(owner);
        }
    }

    private void pullEntities(LivingEntity owner) {
        float radius = this.getRadius();
        // Works with squared values to avoid a square root. Radius 3 gives a limit of 9.
        double radiusSqr = radius * radius;
        for (LivingEntity target : this.getTargets(owner)) {
            // getTargets returns a box, and this check drops entities whose m_20280_ value exceeds
            // radiusSqr, trimming the box corners.
            if (target.m_20280_(this) > radiusSqr) {
                continue;
            }
            Vec3 towardCenter = this.m_20182_().m_82546_(target.m_20182_());
            // The y component is dropped, so the pull never lifts or lowers targets.
            Vec3 horizontal = new Vec3(towardCenter.f_82479_, 0.0D, towardCenter.f_82481_);
            // Targets almost on the vertical axis through the centre are skipped, because a
            // near-zero vector has no usable direction.
            if (horizontal.m_82556_() < 0.0001D) {
                continue;
            }
            // The scaled direction is added on top of the target's existing m_20184_ motion, so
            // repeated calls keep building inward speed.
            target.m_20256_(target.m_20184_().m_82549_(horizontal.m_82541_().m_82490_(this.getPullAcceleration())));
            target.f_19864_ = true;
        }
    }

    private void damageEntities(LivingEntity owner) {
        float radius = this.getRadius();
        double radiusSqr = radius * radius;
        for (LivingEntity target : this.getTargets(owner)) {
            if (target.m_20280_(this) > radiusSqr) {
                continue;
            }

            // Reset to 0 both before and after applyDamage, so no value the hit leaves in this
            // field survives this call.
            target.f_19802_ = 0;
            BSDamageSources.applyDamage(target, this.getDamage(), BSDamageTypeRegistry.BARRIER_MAGIC, this, owner);
            target.f_19802_ = 0;
        }
    }

    /**
     * The box spans the radius horizontally, from 1 below to 3 above the storm. Its filter drops
     * the owner, entities failing m_6084_, and anyone isBarrierAlly reports for the owner.
     */
    private Iterable<LivingEntity> getTargets(LivingEntity owner) {
        float radius = this.getRadius();
        AABB bounds = new AABB(
                this.m_20185_() - radius,
                this.m_20186_() - 1.0D,
                this.m_20189_() - radius,
                this.m_20185_() + radius,
                this.m_20186_() + 3.0D,
                this.m_20189_() + radius
        );
        return this.m_9236_().m_6443_(LivingEntity.class, bounds,
                target -> target != owner && target.m_6084_() && !BSSpellUtils.isBarrierAlly(owner, target, false));
    }

    private void ambientParticles() {
        float radius = this.getRadius();
        // The count scales with the radius squared, with a floor of 2. Radius 3 with multiplier 1
        // gives (int)(9 × 0.35) = 3 per call, and radius 0.5 still gives 2.
        int count = Math.max(2, (int) (radius * radius * 0.35f * BSCommonConfig.STORM_PARTICLE_COUNT_MULTIPLIER.get()));
        for (int i = 0; i < count; i++) {
            this.swirlingParticle(radius);
        }
    }

    private void swirlingParticle(float radius) {
        // The ring radius is 0.15 of the storm radius plus up to 0.85 more from the m_188501_
        // draw. The height is 7 plus up to 6 more.
        float ringRadius = radius * (0.15f + this.f_19796_.m_188501_() * 0.85f);
        float height = 7.0f + this.f_19796_.m_188501_() * 6.0f;
        Vec3 spawn = this.m_20182_()
                .m_82549_(BSSpellUtils.randomHorizontalOffset(this.f_19796_, ringRadius))
                .m_82520_(0.0D, 1.0D, 0.0D);

        // A vertical axis with a small random tilt of up to 0.2 before m_82541_.
        Vec3 axis = new Vec3(0.0D, 1.0D, 0.0D)
                .m_82549_(BSSpellUtils.randomOffset(this.f_19796_, 0.2D))
                .m_82541_();

        // The size vector passes the ring diameter on two axes and the height on the third.
        this.m_9236_().m_6493_(new SwirlingParticleOptions(
                ParticleTypes.f_123796_,
                axis,
                new Vec3(0.0D, 0.0D, 1.0D),
                new Vec3(ringRadius * 2.0f, ringRadius * 2.0f, height),
                Vec3.f_82478_
        ), true,
                spawn.f_82479_, spawn.f_82480_, spawn.f_82481_,
                0.0D, 0.0D, 0.0D);

        this.m_9236_().m_7106_(COLOR_PARTICLE,
                spawn.f_82479_, spawn.f_82480_, spawn.f_82481_,
                0.0D, 0.0D, 0.0D);

        // When m_188503_(3) returns 0, an extra dust particle is placed higher, up to 0.35 of the
        // swirl height above the base, with a 0.01 y motion.
        if (this.f_19796_.m_188503_(3) == 0) {
            Vec3 colorSpawn = this.m_20182_()
                    .m_82549_(BSSpellUtils.randomHorizontalOffset(this.f_19796_, ringRadius))
                    .m_82520_(0.0D, 1.0D + this.f_19796_.m_188500_() * height * 0.35D, 0.0D);

            this.m_9236_().m_7106_(COLOR_PARTICLE,
                    colorSpawn.f_82479_, colorSpawn.f_82480_, colorSpawn.f_82481_,
                    0.0D, 0.01D, 0.0D);
        }
    }

    @Override
    protected void m_8097_() {
        // Defaults are radius 3, pull 0.102, duration 0, damage 0 and no owner. An entity built
        // only by the type constructor is therefore discarded on its first server call.
        this.f_19804_.m_135372_(RADIUS, 3.0f);
        this.f_19804_.m_135372_(DURATION, 0);
        this.f_19804_.m_135372_(DAMAGE, 0.0f);
        this.f_19804_.m_135372_(PULL_ACCELERATION, 0.102f);
        this.f_19804_.m_135372_(OWNER_UUID, Optional.empty());
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // Reading goes through the setters, so loaded values get the same clamping. The owner is
        // restored only when the tag contains owner_uuid.
        this.setRadius(tag.m_128457_("radius"));
        this.setDuration(tag.m_128451_("duration"));
        this.setDamage(tag.m_128457_("damage"));
        this.setPullAcceleration(tag.m_128457_("pull_acceleration"));
        if (tag.m_128403_("owner_uuid")) {
            this.setOwnerUUID(tag.m_128342_("owner_uuid"));
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128350_("radius", this.getRadius());
        tag.m_128405_("duration", this.getDuration());
        tag.m_128350_("damage", this.getDamage());
        tag.m_128350_("pull_acceleration", this.getPullAcceleration());
        // The owner is written only when present, which matches the conditional read in m_7378_.
        this.getOwnerUUID().ifPresent(uuid -> tag.m_128362_("owner_uuid", uuid));
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Uses Forge's NetworkHooks spawn packet for this modded entity.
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

    @Override
    public AABB m_6921_() {
        // Reaches 2 beyond the radius horizontally and from 1 below to 8 above. This box is larger
        // than the one getTargets uses.
        double radius = this.getRadius() + 2.0D;
        return new AABB(
                this.m_20185_() - radius,
                this.m_20186_() - 1.0D,
                this.m_20189_() - radius,
                this.m_20185_() + radius,
                this.m_20186_() + 8.0D,
                this.m_20189_() + radius
        );
    }
}
