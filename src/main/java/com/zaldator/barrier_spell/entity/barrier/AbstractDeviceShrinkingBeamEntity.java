/*
 * Keeps a straight beam's start, end, damage, diameter and owner in synced entity data, so every
 * side reads the same line. On its first server-side tick it damages each living enemy along the
 * line once, plus an optional forced target, and it discards itself once f_19797_ passes
 * getLifetimeTicks. The constructor sets the line, clamps the values and orients the entity.
 * m_7380_ and m_7378_ write and read the same tag keys. The bounding box covers the whole segment.
 */
package com.zaldator.barrier_spell.entity.barrier;

import com.zaldator.barrier_spell.common.spells.barrier.AutoDeviceHelper;
import com.zaldator.barrier_spell.registries.BSDamageTypeRegistry;
import com.zaldator.barrier_spell.util.BSDamageSources;
import com.zaldator.barrier_spell.util.BSSpellUtils;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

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

/**
 * 由起点和终点决定长度的瞬时缩小射线基类。
 *
 * <p>射线实体在生效时长结束后主动删除。
 * 子类可重写 {@link #getLifetimeTicks()} 或 {@link #getCollisionRadius()}，
 * 以派生不同范围或持续时间的变体。
 */
public abstract class AbstractDeviceShrinkingBeamEntity extends Entity {

    /**
     * The removal check uses strictly greater, so with 16 the entity is discarded on the tick its
     * f_19797_ counter first reaches 17.
     */
    public static final int LIFETIME_TICKS = 16;

    /**
     * Each endpoint coordinate has its own float accessor, so positions keep only float precision.
     * RANGE is never saved; setLine recomputes it on load.
     */
    private static final EntityDataAccessor<Float> RANGE = SynchedEntityData.m_135353_(AbstractDeviceShrinkingBeamEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DAMAGE = SynchedEntityData.m_135353_(AbstractDeviceShrinkingBeamEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DIAMETER = SynchedEntityData.m_135353_(AbstractDeviceShrinkingBeamEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> START_X = SynchedEntityData.m_135353_(AbstractDeviceShrinkingBeamEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> START_Y = SynchedEntityData.m_135353_(AbstractDeviceShrinkingBeamEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> START_Z = SynchedEntityData.m_135353_(AbstractDeviceShrinkingBeamEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> END_X = SynchedEntityData.m_135353_(AbstractDeviceShrinkingBeamEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> END_Y = SynchedEntityData.m_135353_(AbstractDeviceShrinkingBeamEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> END_Z = SynchedEntityData.m_135353_(AbstractDeviceShrinkingBeamEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Optional<UUID>> OWNER_UUID = SynchedEntityData.m_135353_(AbstractDeviceShrinkingBeamEntity.class, EntityDataSerializers.f_135041_);

    /**
     * Set after the first server-side damage pass, so applyDamage runs at most once per entity
     * instance.
     */
    private boolean damaged;
    /** 射线路径之外额外伤害的补充目标。 */
    private UUID forcedTargetUUID;

    protected AbstractDeviceShrinkingBeamEntity(EntityType<?> pEntityType, Level pLevel) {
        super(pEntityType, pLevel);
        this.f_19794_ = true;
        this.f_19811_ = true;
    }

    /**
     * owner must be non-null because its UUID is read at once. Damage is clamped to at least 0 and
     * diameter to at least 0.01, so damage -3 becomes 0 and diameter 0 becomes 0.01.
     */
    protected AbstractDeviceShrinkingBeamEntity(EntityType<?> pEntityType, Level pLevel, LivingEntity owner, Vec3 start, Vec3 end, float damage, float diameter) {
        this(pEntityType, pLevel);
        this.m_146884_(start);
        this.setLine(start, end);
        this.f_19804_.m_135381_(DAMAGE, Math.max(0.0F, damage));
        this.f_19804_.m_135381_(DIAMETER, Math.max(0.01F, diameter));
        this.f_19804_.m_135381_(OWNER_UUID, Optional.of(owner.m_20148_()));

        Vec3 delta = end.m_82546_(start);
        // Orientation is set only when the squared length exceeds 1.0E-4 (length above 0.01); a
        // shorter line has no usable direction and keeps its default rotation.
        if (delta.m_82556_() > 1.0E-4D) {
            this.m_146922_((float) (Mth.m_14136_(delta.f_82481_, delta.f_82479_) * 57.2957763671875D) - 90.0F);
            this.m_146926_((float) -(Mth.m_14136_(delta.f_82480_, delta.m_165924_()) * 57.2957763671875D));
        }
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Damage happens on the first server tick, before the lifetime check, so even a zero
        // lifetime deals its hit before removal.
        if (!this.m_9236_().f_46443_ && !damaged) {
            this.applyDamage();
            damaged = true;
        }
        if (!this.m_9236_().f_46443_ && this.f_19797_ > this.getLifetimeTicks()) {
            this.m_146870_();
        }
    }

    /** 对射线命中的所有实体应用服务端一次性伤害，并对非友方的补充目标造成伤害。 */
    private void applyDamage() {
        LivingEntity owner = this.getOwner();
        // If the owner cannot be resolved, nothing is damaged, forced target included, and tick
        // still sets damaged, so there is no retry.
        if (owner == null) {
            return;
        }
        // The set is shared with the forced-target pass, so a forced target also standing on the
        // line is hit only once.
        Set<UUID> hitTargets = new HashSet<>();
        for (LivingEntity target : AutoDeviceHelper.getEnemiesAlongLine(this.m_9236_(), owner, this.getStart(), this.getEnd(), this.getCollisionRadius())) {
            this.damageTarget(owner, target, hitTargets);
        }

        LivingEntity forcedTarget = this.getForcedTarget();
        // Line hits rely on the filtering inside AutoDeviceHelper.getEnemiesAlongLine; the forced
        // target gets its own ally check here.
        if (forcedTarget != null && !BSSpellUtils.isBarrierAlly(owner, forcedTarget, true)) {
            this.damageTarget(owner, forcedTarget, hitTargets);
        }
    }

    /** 对去重且存活的目标重置无敌帧后造成伤害。 */
    private void damageTarget(LivingEntity owner, LivingEntity target, Set<UUID> hitTargets) {
        // Dead targets are skipped, and Set.add returns false for a UUID already hit, which stops
        // duplicates.
        if (!target.m_6084_() || !hitTargets.add(target.m_20148_())) {
            return;
        }
        // Zeroing f_19802_ before the hit lets it land even if the target was just hurt; zeroing
        // it again afterwards leaves no window that would block the next hit.
        target.f_19802_ = 0;
        BSDamageSources.applyDamage(target, this.getDamage(), BSDamageTypeRegistry.BARRIER_MAGIC, this, owner);
        target.f_19802_ = 0;
    }

    /** 将补充目标标记到射线实体上，在 {@link #applyDamage()} 中生效。 */
    protected void setForcedTarget(LivingEntity target) {
        this.forcedTargetUUID = target == null ? null : target.m_20148_();
    }

    /** 在服务端按 UUID 解析补充目标。 */
    private LivingEntity getForcedTarget() {
        // Returns null on a non-ServerLevel, when no target was set, or when the UUID now belongs
        // to a non-living entity or to nothing.
        if (this.forcedTargetUUID == null || !(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return null;
        }
        Entity entity = serverLevel.m_8791_(this.forcedTargetUUID);
        return entity instanceof LivingEntity living ? living : null;
    }

    /** 返回发射者，若其已不再存在则返回 {@code null}。 */
    private LivingEntity getOwner() {
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return null;
        }
        // Looks up the synced UUID in the server level and keeps it only if that entity is a
        // LivingEntity.
        return this.f_19804_.m_135370_(OWNER_UUID)
            .map(serverLevel::m_8791_)
            .filter(LivingEntity.class::isInstance)
            .map(LivingEntity.class::cast)
            .orElse(null);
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
        return this.f_19804_.m_135370_(DIAMETER);
    }

    /** 碰撞命中的搜索半径；默认取视觉直径。 */
    protected float getCollisionRadius() {
        // The diameter value is passed on as the radius, so a 0.25 diameter searches 0.25 blocks
        // from the line.
        return this.getDiameter();
    }

    /** 重写即可拉长或缩短瞬时实体的生效时长。 */
    public int getLifetimeTicks() {
        return LIFETIME_TICKS;
    }

    private void setLine(Vec3 start, Vec3 end) {
        this.f_19804_.m_135381_(START_X, (float) start.f_82479_);
        this.f_19804_.m_135381_(START_Y, (float) start.f_82480_);
        this.f_19804_.m_135381_(START_Z, (float) start.f_82481_);
        this.f_19804_.m_135381_(END_X, (float) end.f_82479_);
        this.f_19804_.m_135381_(END_Y, (float) end.f_82480_);
        this.f_19804_.m_135381_(END_Z, (float) end.f_82481_);
        // Range is the straight distance between the endpoints, so (0,0,0) to (3,4,0) gives 5.
        this.f_19804_.m_135381_(RANGE, (float) start.m_82554_(end));
    }

    @Override
    protected void m_8097_() {
        // These defaults hold only until the full constructor or m_7378_ overwrites them.
        this.f_19804_.m_135372_(RANGE, 1.0F);
        this.f_19804_.m_135372_(DAMAGE, 0.0F);
        this.f_19804_.m_135372_(DIAMETER, 0.25F);
        this.f_19804_.m_135372_(START_X, 0.0F);
        this.f_19804_.m_135372_(START_Y, 0.0F);
        this.f_19804_.m_135372_(START_Z, 0.0F);
        this.f_19804_.m_135372_(END_X, 0.0F);
        this.f_19804_.m_135372_(END_Y, 0.0F);
        this.f_19804_.m_135372_(END_Z, 0.0F);
        this.f_19804_.m_135372_(OWNER_UUID, Optional.empty());
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // Unlike the constructor, loading does not clamp damage or diameter, and the owner stays
        // empty when the tag has no owner key.
        this.f_19804_.m_135381_(DAMAGE, tag.m_128457_("damage"));
        this.f_19804_.m_135381_(DIAMETER, tag.m_128457_("diameter"));
        this.setLine(new Vec3(tag.m_128459_("sx"), tag.m_128459_("sy"), tag.m_128459_("sz")),
            new Vec3(tag.m_128459_("ex"), tag.m_128459_("ey"), tag.m_128459_("ez")));
        if (tag.m_128403_("owner")) {
            this.f_19804_.m_135381_(OWNER_UUID, Optional.of(tag.m_128342_("owner")));
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128350_("damage", this.getDamage());
        tag.m_128350_("diameter", this.getDiameter());
        Vec3 start = this.getStart();
        Vec3 end = this.getEnd();
        // Coordinates are saved as doubles but were stored as floats, so they reload unchanged.
        tag.m_128347_("sx", start.f_82479_);
        tag.m_128347_("sy", start.f_82480_);
        tag.m_128347_("sz", start.f_82481_);
        tag.m_128347_("ex", end.f_82479_);
        tag.m_128347_("ey", end.f_82480_);
        tag.m_128347_("ez", end.f_82481_);
        this.f_19804_.m_135370_(OWNER_UUID).ifPresent(uuid -> tag.m_128362_("owner", uuid));
    }

    @Override
    public AABB m_6921_() {
        // The box spans both endpoints and grows by 1.0 on every side, so a beam along one axis
        // still has thickness.
        return new AABB(this.getStart(), this.getEnd()).m_82400_(1.0D);
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Uses Forge's NetworkHooks spawning packet for this entity.
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    public boolean m_142391_() {
        return false;
    }
}
