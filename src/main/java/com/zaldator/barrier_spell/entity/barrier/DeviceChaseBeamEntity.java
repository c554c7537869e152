/*
 * A short-lived straight beam that hits every enemy along a start-to-end segment once, then
 * discards itself after a fixed number of calls. The constructor puts the segment, damage,
 * diameter and owner UUID into synced entity data, and every later read goes through that data.
 * One branch of m_8119_ only scatters sparkles along the segment. The other resolves the owner in
 * a ServerLevel and deals damage a single time, guarded by the damaged flag. A thread-local flag
 * marks the span of that damage pass. m_7380_ and m_7378_ write and read the same fields through a
 * CompoundTag.
 */
package com.zaldator.barrier_spell.entity.barrier;

import com.zaldator.barrier_spell.common.spells.barrier.AutoDeviceHelper;
import com.zaldator.barrier_spell.registries.BSDamageTypeRegistry;
import com.zaldator.barrier_spell.registries.BSEntityRegistry;
import com.zaldator.barrier_spell.util.BSDamageSources;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.core.particles.ParticleTypes;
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
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public class DeviceChaseBeamEntity extends Entity {
    /**
     * m_8119_ calls m_146870_ only when f_19797_ is strictly greater than this, so the beam lasts
     * until f_19797_ reaches 17.
     */
    public static final int LIFETIME_TICKS = 16;
    public static final float ELDRITCH_BLAST_075_RADIUS = 0.1875f;
    /**
     * This is the fallback diameter. The constructors clamp any given diameter to at least 0.01.
     */
    private static final float DEFAULT_DIAMETER = ELDRITCH_BLAST_075_RADIUS;

    /**
     * RANGE is derived by setLine from the two end points. Nothing in this class reads it except
     * getRange.
     */
    private static final EntityDataAccessor<Float> RANGE = SynchedEntityData.m_135353_(
            DeviceChaseBeamEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DAMAGE = SynchedEntityData.m_135353_(
            DeviceChaseBeamEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DIAMETER = SynchedEntityData.m_135353_(
            DeviceChaseBeamEntity.class, EntityDataSerializers.f_135029_);
    /**
     * End points are kept as six separate floats, so coordinates are narrowed from double when
     * stored. getStart and getEnd rebuild the vectors from these floats.
     */
    private static final EntityDataAccessor<Float> START_X = SynchedEntityData.m_135353_(
            DeviceChaseBeamEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> START_Y = SynchedEntityData.m_135353_(
            DeviceChaseBeamEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> START_Z = SynchedEntityData.m_135353_(
            DeviceChaseBeamEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> END_X = SynchedEntityData.m_135353_(
            DeviceChaseBeamEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> END_Y = SynchedEntityData.m_135353_(
            DeviceChaseBeamEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> END_Z = SynchedEntityData.m_135353_(
            DeviceChaseBeamEntity.class, EntityDataSerializers.f_135029_);
    /**
     * The owner is stored only as a UUID, and getOwner looks it up again on every call.
     */
    private static final EntityDataAccessor<Optional<UUID>> OWNER_UUID = SynchedEntityData.m_135353_(
            DeviceChaseBeamEntity.class, EntityDataSerializers.f_135041_);

    /**
     * Set right after the first damage pass, even when getOwner returned null and nothing was hit,
     * so applyDamage runs at most once per instance.
     */
    private boolean damaged;
    /**
     * True only while applyDamage is dealing damage, and only on the thread doing it.
     * isApplyingChaseDamage exposes it to code reached from those damage calls.
     */
    private static final ThreadLocal<Boolean> APPLYING_CHASE_DAMAGE = ThreadLocal.withInitial(() -> false);

    /**
     * The synced fields keep the m_8097_ defaults here: a zero segment, zero damage and no owner.
     * m_7378_ or the full constructor then overwrites them.
     */
    public DeviceChaseBeamEntity(EntityType<?> entityType, Level level) {
        super(entityType, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
    }

    public DeviceChaseBeamEntity(Level level, LivingEntity owner, Vec3 start, Vec3 end, float damage) {
        this(level, owner, start, end, damage, DEFAULT_DIAMETER);
    }

    /**
     * Sets the position to start, then writes the line, clamped damage, the diameter floored at
     * 0.01 and the owner's UUID. The owner must be non-null because its UUID is read directly.
     */
    public DeviceChaseBeamEntity(Level level, LivingEntity owner, Vec3 start, Vec3 end, float damage, float diameter) {
        this(BSEntityRegistry.DEVICE_CHASE_BEAM.get(), level);
        m_146884_(start);
        setLine(start, end);
        setDamage(damage);
        f_19804_.m_135381_(DIAMETER, Math.max(0.01f, diameter));
        f_19804_.m_135381_(OWNER_UUID, Optional.of(owner.m_20148_()));
        Vec3 diff = end.m_82546_(start);
        // Rotation is set only when the squared length is above 1.0E-4, that is, a length above
        // 0.01. A shorter or zero segment keeps its default rotation.
        if (diff.m_82556_() > 1.0E-4d) {
            m_146922_((float) (Mth.m_14136_(diff.f_82481_, diff.f_82479_) * 57.2957763671875d) - 90.0f);
            m_146926_((float) (-(Mth.m_14136_(diff.f_82480_, diff.m_165924_()) * 57.2957763671875d)));
        }
    }

    public void m_8119_() {
        super.m_8119_();
        // When the level's f_46443_ flag is set, the method only draws sparkles and returns.
        // Damage, the damaged flag and the removal check are all skipped on that side.
        if (m_9236_().f_46443_) {
            spawnSparkles();
            return;
        }
        if (!this.damaged) {
            applyDamage();
            this.damaged = true;
        }
        if (this.f_19797_ > LIFETIME_TICKS) {
            m_146870_();
        }
    }

    /**
     * Damages each enemy returned by AutoDeviceHelper.getEnemiesAlongLine for the stored segment
     * and diameter. It uses BARRIER_MAGIC, with this beam as the direct source and the owner as
     * the attacker. It does nothing when getOwner is null, which includes every level that is not
     * a ServerLevel.
     */
    private void applyDamage() {
        LivingEntity owner = getOwner();
        if (owner == null) {
            return;
        }
        APPLYING_CHASE_DAMAGE.set(Boolean.TRUE);
        try {
            // If the helper yields the same entity twice, the repeated UUID fails to add and is
            // skipped, so each entity takes at most one hit per beam.
            Set<UUID> victims = new HashSet<>();
            Vec3 start = getStart();
            Vec3 end = getEnd();
            for (LivingEntity target : AutoDeviceHelper.getEnemiesAlongLine(m_9236_(), owner, start, end, getDiameter())) {
                if (victims.add(target.m_20148_())) {
                    // The target's f_19802_ is zeroed both before and after the damage call, so no
                    // value from an earlier hit or from this one carries over.
                    target.f_19802_ = 0;
                    BSDamageSources.applyDamage((Entity) target, getDamage(), BSDamageTypeRegistry.BARRIER_MAGIC, this, (Entity) owner);
                    target.f_19802_ = 0;
                }
            }
        } finally {
            // Cleared in finally, so the flag goes back to false even if a damage call throws.
            APPLYING_CHASE_DAMAGE.set(Boolean.FALSE);
        }
    }

    public static boolean isApplyingChaseDamage() {
        return APPLYING_CHASE_DAMAGE.get().booleanValue();
    }

    /**
     * Spawns at most one particle per call, at a random point along the segment, with a small
     * random drift on each axis.
     */
    private void spawnSparkles() {
        Vec3 start = getStart();
        Vec3 end = getEnd();
        Vec3 diff = end.m_82546_(start);
        double len = diff.m_82553_();
        // Segments shorter than 0.001 draw nothing, which also avoids normalizing a near-zero
        // vector.
        if (len < 0.001d) {
            return;
        }
        Vec3 dir = diff.m_82541_();
        // Skips one call in four: f_19797_ values 0, 1 and 2 give one sparkle, 3 gives none, and
        // the pattern repeats.
        int count = this.f_19797_ % 4 == 3 ? 0 : 1;
        for (int i = 0; i < count; i++) {
            // t scales a random value by the segment length to choose how far from start the
            // particle appears.
            double t = this.f_19796_.m_188500_() * len;
            Vec3 pos = start.m_82549_(dir.m_82490_(t));
            m_9236_().m_7106_(ParticleTypes.f_123810_, pos.f_82479_, pos.f_82480_, pos.f_82481_, (this.f_19796_.m_188500_() - 0.5d) * 0.02d, (this.f_19796_.m_188500_() - 0.5d) * 0.02d, (this.f_19796_.m_188500_() - 0.5d) * 0.02d);
        }
    }

    /**
     * Returns null when no UUID is stored, no entity in the ServerLevel matches it, the match is
     * not a LivingEntity, or the level is not a ServerLevel.
     */
    private LivingEntity getOwner() {
        if (m_9236_() instanceof ServerLevel) {
            ServerLevel serverLevel = (ServerLevel) m_9236_();
            return (LivingEntity) ((Optional) this.f_19804_.m_135370_(OWNER_UUID)).map((Function<? super UUID, ? extends Entity>) serverLevel::m_8791_).filter(entity -> entity instanceof LivingEntity).map(entity -> (LivingEntity) entity).orElse(null);
        }
        return null;
    }

    public Vec3 getStart() {
        return new Vec3(this.f_19804_.m_135370_(START_X).floatValue(), this.f_19804_.m_135370_(START_Y).floatValue(), this.f_19804_.m_135370_(START_Z).floatValue());
    }

    public Vec3 getEnd() {
        return new Vec3(this.f_19804_.m_135370_(END_X).floatValue(), this.f_19804_.m_135370_(END_Y).floatValue(), this.f_19804_.m_135370_(END_Z).floatValue());
    }

    public float getRange() {
        return this.f_19804_.m_135370_(RANGE).floatValue();
    }

    public float getDamage() {
        return this.f_19804_.m_135370_(DAMAGE).floatValue();
    }

    public float getDiameter() {
        return this.f_19804_.m_135370_(DIAMETER).floatValue();
    }

    /**
     * Negative damage becomes 0. Both the constructor and m_7378_ go through this clamp.
     */
    private void setDamage(float damage) {
        this.f_19804_.m_135381_(DAMAGE, Float.valueOf(Math.max(0.0f, damage)));
    }

    /**
     * RANGE is computed from the double inputs with m_82554_, while the coordinates themselves are
     * stored as floats.
     */
    private void setLine(Vec3 start, Vec3 end) {
        this.f_19804_.m_135381_(START_X, Float.valueOf((float) start.f_82479_));
        this.f_19804_.m_135381_(START_Y, Float.valueOf((float) start.f_82480_));
        this.f_19804_.m_135381_(START_Z, Float.valueOf((float) start.f_82481_));
        this.f_19804_.m_135381_(END_X, Float.valueOf((float) end.f_82479_));
        this.f_19804_.m_135381_(END_Y, Float.valueOf((float) end.f_82480_));
        this.f_19804_.m_135381_(END_Z, Float.valueOf((float) end.f_82481_));
        this.f_19804_.m_135381_(RANGE, Float.valueOf((float) start.m_82554_(end)));
    }

    /**
     * Registers a default for every synced field: range 1, damage 0, DEFAULT_DIAMETER, a zero
     * segment and no owner.
     */
    protected void m_8097_() {
        this.f_19804_.m_135372_(RANGE, Float.valueOf(1.0f));
        this.f_19804_.m_135372_(DAMAGE, Float.valueOf(0.0f));
        this.f_19804_.m_135372_(DIAMETER, Float.valueOf(DEFAULT_DIAMETER));
        this.f_19804_.m_135372_(START_X, Float.valueOf(0.0f));
        this.f_19804_.m_135372_(START_Y, Float.valueOf(0.0f));
        this.f_19804_.m_135372_(START_Z, Float.valueOf(0.0f));
        this.f_19804_.m_135372_(END_X, Float.valueOf(0.0f));
        this.f_19804_.m_135372_(END_Y, Float.valueOf(0.0f));
        this.f_19804_.m_135372_(END_Z, Float.valueOf(0.0f));
        this.f_19804_.m_135372_(OWNER_UUID, Optional.empty());
    }

    /**
     * Damage passes through setDamage's clamp. A stored diameter is written directly, without the
     * constructor's 0.01 floor. Without a diameter key, the current value stays.
     */
    protected void m_7378_(CompoundTag tag) {
        setDamage(tag.m_128457_("damage"));
        if (tag.m_128441_("diameter")) {
            this.f_19804_.m_135381_(DIAMETER, Float.valueOf(tag.m_128457_("diameter")));
        }
        setLine(new Vec3(tag.m_128459_("sx"), tag.m_128459_("sy"), tag.m_128459_("sz")), new Vec3(tag.m_128459_("ex"), tag.m_128459_("ey"), tag.m_128459_("ez")));
        // The owner is restored only when the tag holds an owner UUID. Otherwise it stays empty
        // and applyDamage will do nothing.
        if (tag.m_128403_("owner")) {
            this.f_19804_.m_135381_(OWNER_UUID, Optional.of(tag.m_128342_("owner")));
        }
    }

    /**
     * The damaged flag and RANGE are not written. setLine recomputes RANGE on read.
     */
    protected void m_7380_(CompoundTag tag) {
        tag.m_128350_("damage", getDamage());
        tag.m_128350_("diameter", getDiameter());
        Vec3 start = getStart();
        Vec3 end = getEnd();
        tag.m_128347_("sx", start.f_82479_);
        tag.m_128347_("sy", start.f_82480_);
        tag.m_128347_("sz", start.f_82481_);
        tag.m_128347_("ex", end.f_82479_);
        tag.m_128347_("ey", end.f_82480_);
        tag.m_128347_("ez", end.f_82481_);
        this.f_19804_.m_135370_(OWNER_UUID).ifPresent(uuid -> {
            tag.m_128362_("owner", uuid);
        });
    }

    /**
     * The box spans both end points and is widened with m_82400_(1.0), so it covers the whole
     * segment, not just the entity's position.
     */
    public AABB m_6921_() {
        return new AABB(getStart(), getEnd()).m_82400_(1.0d);
    }

    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    public boolean m_142391_() {
        return false;
    }
}
