/*
 * A short-lived straight beam that deals instant damage, drawn like a laser. The spawning
 * constructor stores the endpoints, damage and owner UUID in synced entity data, so the client can
 * rebuild the line and draw it. On the first server tick it damages enemies along the line, then
 * living enemies around the end point, then an optional forced target. A shared UUID set makes
 * sure each entity is hit only once per beam. The client side only scatters sparkle particles
 * along the line. The server discards the entity once its tick counter passes LIFETIME_TICKS.
 */
package com.zaldator.barrier_spell.entity.barrier;

import com.zaldator.barrier_spell.common.spells.barrier.AutoDeviceHelper;
import com.zaldator.barrier_spell.common.spells.barrier.VulcanDeviceSpell;
import com.zaldator.barrier_spell.registries.BSDamageTypeRegistry;
import com.zaldator.barrier_spell.registries.BSEntityRegistry;
import com.zaldator.barrier_spell.util.BSDamageSources;
import com.zaldator.barrier_spell.util.BSSpellUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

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
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

import org.joml.Vector3f;

/**
 * ディバイス・バルカン: 瞬時ダメージの直線エンティティ。
 * 見た目はレーザービームに寄せる。
 */
public class DeviceVulcanBeamEntity extends Entity {
    /**
     * Shared with the renderer, which uses it as the length of the fade-out animation.
     */
    public static final int LIFETIME_TICKS = 16;
    /**
     * Used both as the hit width passed to the line query and as the cross-section scale the
     * renderer applies to the beam model.
     */
    private static final float DIAMETER = 0.1875f;
    /**
     * Pale yellow dust, RGB (1.0, 1.0, 0.4) at size 1.2, used for both the client sparkles and the
     * server impact burst.
     */
    private static final DustParticleOptions VULCAN_PARTICLE = new DustParticleOptions(new Vector3f(1.0f, 1.0f, 0.4f), 1.2f);

    /**
     * Synced floats that hold the line. The client reads them back through getStart, getEnd and
     * getRange to draw the beam.
     */
    private static final EntityDataAccessor<Float> RANGE = SynchedEntityData.m_135353_(DeviceVulcanBeamEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DAMAGE = SynchedEntityData.m_135353_(DeviceVulcanBeamEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> START_X = SynchedEntityData.m_135353_(DeviceVulcanBeamEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> START_Y = SynchedEntityData.m_135353_(DeviceVulcanBeamEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> START_Z = SynchedEntityData.m_135353_(DeviceVulcanBeamEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> END_X = SynchedEntityData.m_135353_(DeviceVulcanBeamEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> END_Y = SynchedEntityData.m_135353_(DeviceVulcanBeamEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> END_Z = SynchedEntityData.m_135353_(DeviceVulcanBeamEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<java.util.Optional<java.util.UUID>> OWNER_UUID = SynchedEntityData.m_135353_(DeviceVulcanBeamEntity.class, EntityDataSerializers.f_135041_);

    /**
     * Server-only latch so that damage is applied once, not on every tick of the beam's life.
     */
    private boolean damaged;
    /**
     * Held only in memory, not written to the save tag.
     */
    private UUID forcedTargetUUID;

    public DeviceVulcanBeamEntity(EntityType<?> type, Level level) {
        super(type, level);
        // Turns off collision physics and render culling for the beam; culling bounds are supplied
        // separately by the method near the end of the class.
        this.f_19794_ = true;
        this.f_19811_ = true;
    }

    /**
     * The entity's position is set to start. Its yaw and pitch are aimed along start→end so the
     * renderer can rotate the model onto the line.
     */
    public DeviceVulcanBeamEntity(Level level, LivingEntity owner, LivingEntity target, Vec3 start, Vec3 end, float damage) {
        this(BSEntityRegistry.DEVICE_VULCAN_BEAM.get(), level);
        this.m_146884_(start);
        this.setLine(start, end);
        this.setDamage(damage);
        // The owner is kept as a UUID and looked up again when needed, so the beam holds no direct
        // reference to it.
        this.f_19804_.m_135381_(OWNER_UUID, java.util.Optional.of(owner.m_20148_()));
        this.forcedTargetUUID = target == null ? null : target.m_20148_();

        Vec3 delta = end.m_82546_(start);
        // A near-zero delta leaves the default rotation, because atan2 of zeros has no direction.
        // Example: a delta of (0,0,1) gives atan2(1,0)=90°, so yaw is 0. A delta of (1,0,0) gives
        // yaw -90. A straight-up delta (0,1,0) gives pitch -90.
        if (delta.m_82556_() > 0.0001) {
            this.m_146922_((float) (Mth.m_14136_(delta.f_82481_, delta.f_82479_) * 57.2957763671875) - 90.0F);
            this.m_146926_((float) -(Mth.m_14136_(delta.f_82480_, delta.m_165924_()) * 57.2957763671875));
        }
    }

    /**
     * The client returns after drawing sparkles, so damage and discarding happen only on the
     * server.
     */
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_) {
            this.spawnSparkles();
            return;
        }

        if (!this.damaged) {
            this.applyDamage();
            this.damaged = true;
        }
        if (this.f_19797_ > LIFETIME_TICKS) {
            this.m_146870_();
        }
    }

    /**
     * Gives up if the owner can't be resolved, because the enemy filters depend on it. In that
     * case no damage and no burst happen. rayVictims is shared by all three passes.
     */
    private void applyDamage() {
        LivingEntity owner = this.getOwner();
        if (owner == null) return;

        Set<UUID> rayVictims = new HashSet<>();
        Vec3 start = this.getStart();
        Vec3 end = this.getEnd();

        for (LivingEntity enemy : AutoDeviceHelper.getEnemiesAlongLine(this.m_9236_(), owner, start, end, DIAMETER)) {
            this.damageTarget(owner, enemy, rayVictims);
        }

        // The box query is only a coarse filter. The squared-distance check below narrows it to a
        // true sphere of this radius around the end point.
        float radius = VulcanDeviceSpell.getImpactRadius();
        AABB endArea = new AABB(end, end).m_82400_(radius);
        for (LivingEntity enemy : this.m_9236_().m_45976_(LivingEntity.class, endArea)) {
            if (rayVictims.contains(enemy.m_20148_())) continue;
            if (!AutoDeviceHelper.isHostileToOwner(owner, enemy)) continue;
            // Compares squared values so no square root is needed. For radius 3, anything farther
            // than 9 in squared distance is skipped.
            if (enemy.m_20238_(end) > radius * radius) continue;
            this.damageTarget(owner, enemy, rayVictims);
        }

        // The forced target is hit even when it is off the line and outside the end sphere. It is
        // skipped only when it is a barrier ally of the owner.
        LivingEntity forced = this.getForcedTarget();
        if (forced != null && !BSSpellUtils.isBarrierAlly(owner, forced, true)) {
            this.damageTarget(owner, forced, rayVictims);
        }

        // Sends 36 particles spread ±2.5 blocks around the end point to nearby clients.
        if (this.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(VULCAN_PARTICLE, end.f_82479_, end.f_82480_, end.f_82481_, 36, 2.5, 2.5, 2.5, 0.08);
        }
    }

    /**
     * Returns early when the target is dead or when its UUID is already in the set. Set.add
     * returns false for a duplicate. The invulnerability timer is zeroed before the hit so earlier
     * i-frames can't swallow it. It is zeroed again after, so this hit grants no i-frames that
     * would block other damage.
     */
    private void damageTarget(LivingEntity owner, LivingEntity target, Set<UUID> victims) {
        if (!target.m_6084_()) return;
        if (!victims.add(target.m_20148_())) return;
        target.f_19802_ = 0;
        BSDamageSources.applyDamage(target, this.getDamage(), BSDamageTypeRegistry.BARRIER_MAGIC, this, owner);
        target.f_19802_ = 0;
    }

    /**
     * Returns null on the client, when no UUID was given, or when the entity is gone or not
     * living.
     */
    private LivingEntity getForcedTarget() {
        if (this.forcedTargetUUID == null || !(this.m_9236_() instanceof ServerLevel level)) return null;
        Entity entity = level.m_8791_(this.forcedTargetUUID);
        return entity instanceof LivingEntity living ? living : null;
    }

    /**
     * Places 6 particles per tick at random points along the line, each with a small random drift
     * of up to ±0.015 per axis. A line shorter than 0.001 is skipped, because it cannot be
     * normalised.
     */
    private void spawnSparkles() {
        Vec3 start = this.getStart();
        Vec3 end = this.getEnd();
        Vec3 delta = end.m_82546_(start);
        double length = delta.m_82553_();
        if (length < 0.001) return;

        Vec3 normal = delta.m_82541_();
        for (int i = 0; i < 6; i++) {
            double distance = this.f_19796_.m_188500_() * length;
            Vec3 pos = start.m_82549_(normal.m_82490_(distance));
            this.m_9236_().m_7106_(
                VULCAN_PARTICLE,
                pos.f_82479_,
                pos.f_82480_,
                pos.f_82481_,
                (this.f_19796_.m_188500_() - 0.5) * 0.03,
                (this.f_19796_.m_188500_() - 0.5) * 0.03,
                (this.f_19796_.m_188500_() - 0.5) * 0.03
            );
        }
    }

    private LivingEntity getOwner() {
        if (!(this.m_9236_() instanceof ServerLevel level)) return null;
        // Resolves the stored UUID in the server level. Returns null when the UUID is empty, the
        // entity isn't loaded, or it isn't a LivingEntity.
        return this.f_19804_.m_135370_(OWNER_UUID).map(level::m_8791_).filter(entity -> entity instanceof LivingEntity).map(entity -> (LivingEntity) entity).orElse(null);
    }

    public Vec3 getStart() {
        return new Vec3(this.f_19804_.m_135370_(START_X), this.f_19804_.m_135370_(START_Y), this.f_19804_.m_135370_(START_Z));
    }

    public Vec3 getEnd() {
        return new Vec3(this.f_19804_.m_135370_(END_X), this.f_19804_.m_135370_(END_Y), this.f_19804_.m_135370_(END_Z));
    }

    public float getRange() {
        return this.f_19804_.m_135370_(RANGE);
    }

    public float getDamage() {
        return this.f_19804_.m_135370_(DAMAGE);
    }

    public float getDiameter() {
        return DIAMETER;
    }

    /**
     * Negative damage is clamped to 0.
     */
    private void setDamage(float damage) {
        this.f_19804_.m_135381_(DAMAGE, Math.max(0.0f, damage));
    }

    /**
     * Coordinates are stored as floats, so precision is lost on large coordinates. RANGE is the
     * straight distance. For example, (0,64,0)→(3,68,0) gives 5.
     */
    private void setLine(Vec3 start, Vec3 end) {
        this.f_19804_.m_135381_(START_X, (float) start.f_82479_);
        this.f_19804_.m_135381_(START_Y, (float) start.f_82480_);
        this.f_19804_.m_135381_(START_Z, (float) start.f_82481_);
        this.f_19804_.m_135381_(END_X, (float) end.f_82479_);
        this.f_19804_.m_135381_(END_Y, (float) end.f_82480_);
        this.f_19804_.m_135381_(END_Z, (float) end.f_82481_);
        this.f_19804_.m_135381_(RANGE, (float) start.m_82554_(end));
    }

    /**
     * RANGE defaults to 1 and everything else to 0 until setLine runs. The owner starts empty.
     */
    protected void m_8097_() {
        this.f_19804_.m_135372_(RANGE, 1.0f);
        this.f_19804_.m_135372_(DAMAGE, 0.0f);
        this.f_19804_.m_135372_(START_X, 0.0f);
        this.f_19804_.m_135372_(START_Y, 0.0f);
        this.f_19804_.m_135372_(START_Z, 0.0f);
        this.f_19804_.m_135372_(END_X, 0.0f);
        this.f_19804_.m_135372_(END_Y, 0.0f);
        this.f_19804_.m_135372_(END_Z, 0.0f);
        this.f_19804_.m_135372_(OWNER_UUID, java.util.Optional.empty());
    }

    /**
     * Rebuilds damage and line through the same setters used at spawn, so RANGE is recomputed from
     * the loaded endpoints. The owner is set only when the tag has one.
     */
    protected void m_7378_(CompoundTag tag) {
        this.setDamage(tag.m_128457_("damage"));
        this.setLine(new Vec3(tag.m_128459_("sx"), tag.m_128459_("sy"), tag.m_128459_("sz")), new Vec3(tag.m_128459_("ex"), tag.m_128459_("ey"), tag.m_128459_("ez")));
        if (tag.m_128403_("owner")) {
            this.f_19804_.m_135381_(OWNER_UUID, java.util.Optional.of(tag.m_128342_("owner")));
        }
    }

    protected void m_7380_(CompoundTag tag) {
        tag.m_128350_("damage", this.getDamage());
        Vec3 start = this.getStart();
        Vec3 end = this.getEnd();
        tag.m_128347_("sx", start.f_82479_);
        tag.m_128347_("sy", start.f_82480_);
        tag.m_128347_("sz", start.f_82481_);
        tag.m_128347_("ex", end.f_82479_);
        tag.m_128347_("ey", end.f_82480_);
        tag.m_128347_("ez", end.f_82481_);
        this.f_19804_.m_135370_(OWNER_UUID).ifPresent(uuid -> tag.m_128362_("owner", uuid));
    }

    /**
     * The culling box spans the whole line plus 3 blocks, so the beam is still drawn when the
     * entity's own position is off screen.
     */
    public AABB m_6921_() {
        return new AABB(this.getStart(), this.getEnd()).m_82400_(3.0);
    }

    /**
     * Uses Forge's spawning packet so the entity can be created on the client.
     */
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    public boolean m_142391_() {
        return false;
    }
}
