/*
 * Implements a floating device that escorts a living owner and can be sent out against a target.
 * Its state (owner, slot index and count, lifetime, mode, target, anchor, orbit phase, hidden
 * ticks) lives in synced entity data so clients place it the same way, and most of it is saved and
 * restored through the tag methods. Each server tick the device counts down its lifetime. It snaps
 * to the owner when their levels differ or the distance check fails. Otherwise it moves toward the
 * spot chosen by getDesiredPosition: a ring behind the owner in HOME, the anchor in FIXED, or a
 * ring around the target in TRACK and ARRAY. Callers switch modes with deployFixed, deployTracking
 * and returnToOwner, and timed command effects are kept in a server-side map.
 */
package com.zaldator.barrier_spell.entity.barrier;

import com.zaldator.barrier_spell.config.BSCommonConfig;
import com.zaldator.barrier_spell.registries.BSEntityRegistry;
import com.zaldator.barrier_spell.util.BSSpellUtils;

import java.util.HashMap;
import java.util.Map;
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
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

public class AutoDeviceEntity extends Entity {
    /**
     * Empty until the owner constructor or a saved tag sets it; getOwner resolves it to an entity
     * on every call.
     */
    private static final EntityDataAccessor<Optional<UUID>> OWNER_UUID =
            SynchedEntityData.m_135353_(AutoDeviceEntity.class, EntityDataSerializers.f_135041_);
    private static final EntityDataAccessor<Integer> DEVICE_INDEX =
            SynchedEntityData.m_135353_(AutoDeviceEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DEVICE_COUNT =
            SynchedEntityData.m_135353_(AutoDeviceEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Lifetime in ticks, counted down on the server while shouldExpire holds.
     */
    private static final EntityDataAccessor<Integer> DURATION =
            SynchedEntityData.m_135353_(AutoDeviceEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Holds a DeploymentMode id rather than the enum; ids with no matching mode read back as HOME.
     */
    private static final EntityDataAccessor<Integer> DEPLOYMENT_MODE =
            SynchedEntityData.m_135353_(AutoDeviceEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Optional<UUID>> TARGET_UUID =
            SynchedEntityData.m_135353_(AutoDeviceEntity.class, EntityDataSerializers.f_135041_);
    /**
     * The anchor is kept as floats, so a position passed to deployFixed loses double precision;
     * only FIXED mode reads it.
     */
    private static final EntityDataAccessor<Float> ANCHOR_X =
            SynchedEntityData.m_135353_(AutoDeviceEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> ANCHOR_Y =
            SynchedEntityData.m_135353_(AutoDeviceEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> ANCHOR_Z =
            SynchedEntityData.m_135353_(AutoDeviceEntity.class, EntityDataSerializers.f_135029_);
    /**
     * Extra angle in radians added to the target-ring slot; relocateAroundTarget sets it at
     * random.
     */
    private static final EntityDataAccessor<Float> ORBIT_PHASE =
            SynchedEntityData.m_135353_(AutoDeviceEntity.class, EntityDataSerializers.f_135029_);
    /**
     * Counts down to zero on the server; relocateAroundTarget sets it to 3 and returnToOwner
     * clears it.
     */
    private static final EntityDataAccessor<Integer> HIDDEN_TICKS =
            SynchedEntityData.m_135353_(AutoDeviceEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Not part of synced data and neither written to nor read from the tag, so it is empty after a
     * reload; only the server ticks it.
     */
    private final Map<MobEffect, CommandEffect> commandEffects = new HashMap<>();

    public AutoDeviceEntity(EntityType<?> type, Level level) {
        super(type, level);
        f_19794_ = true;
        f_19811_ = true;
    }

    public AutoDeviceEntity(Level level, LivingEntity owner, int index, int count, int durationTicks) {
        this(BSEntityRegistry.AUTO_DEVICE.get(), level, owner, index, count, durationTicks);
    }

    /**
     * The setters clamp here: a negative index becomes 0, a count below 1 becomes 1 and a negative
     * duration becomes 0. The device starts at the owner's m_20182_().
     */
    protected AutoDeviceEntity(EntityType<?> type, Level level, LivingEntity owner, int index, int count, int durationTicks) {
        this(type, level);
        f_19804_.m_135381_(OWNER_UUID, Optional.of(owner.m_20148_()));
        setIndex(index);
        setCount(count);
        setDuration(durationTicks);
        m_146884_(owner.m_20182_());
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Effects tick before the expiry check, so they still advance on the tick the device is
        // removed.
        tickCommandEffects();
        LivingEntity owner = getOwner();
        if (!m_9236_().f_46443_) {
            // The check runs before the decrement: a duration of 20 is counted down over 20 ticks,
            // and the device is removed on the 21st.
            if (owner == null || !owner.m_6084_() || (shouldExpire() && getDuration() <= 0)) {
                m_146870_();
                return;
            }
            if (shouldExpire()) {
                setDuration(getDuration() - 1);
            }
            if (getHiddenTicks() > 0) {
                setHiddenTicks(getHiddenTicks() - 1);
            }
        }
        if (owner == null) {
            return;
        }
        // Client copies stop here after resolving the owner; movement and facing are decided on
        // the server only.
        if (m_9236_().f_46443_) {
            return;
        }
        // Snap to the owner when in another dimension or more than 16 blocks away
        if (owner.m_9236_() instanceof ServerLevel serverLevel
                && (owner.m_9236_() != m_9236_() || m_20280_(owner) > 256.0)) {
            // Takes the owner's coordinates and rotation and returns, skipping the ring movement
            // for this tick.
            m_264318_(serverLevel, owner.m_20185_(), owner.m_20186_(), owner.m_20189_(),
                    Set.of(), owner.m_146908_(), owner.m_146909_());
            return;
        }
        Vec3 targetPosition = getDesiredPosition(owner);
        // Moves from the current position toward targetPosition with a 0.6 factor rather than
        // setting targetPosition directly, so slot changes show as motion over several ticks.
        Vec3 next = m_20182_().m_165921_(targetPosition, 0.6);
        m_6034_(next.f_82479_, next.f_82480_, next.f_82481_);

        // A live target always decides the facing. With no target only HOME turns to the owner's
        // direction, so FIXED and ARRAY keep their last rotation. A TRACK device that lost its
        // target has already been switched to HOME by getDesiredPosition.
        LivingEntity attackTarget = getDeploymentTarget();
        if (attackTarget != null) {
            faceTarget(attackTarget.m_20191_().m_82399_());
        } else if (getDeploymentMode() == DeploymentMode.HOME) {
            faceIdle(owner);
        }
    }

    /**
     * Hook for subclasses: returning false stops both the countdown and duration-based removal, so
     * only losing the owner ends the device.
     */
    protected boolean shouldExpire() {
        return true;
    }

    protected Vec3 getRingPosition(LivingEntity owner) {
        // Count is clamped to at least 1 and the index wrapped with floorMod, so index 5 of 4
        // devices takes slot 1 and a zero count cannot divide by zero.
        int count = Math.max(1, getCount());
        int index = Math.floorMod(getIndex(), count);
        Vec3 forward = BSSpellUtils.getHorizontalForward(owner);
        // A horizontal vector perpendicular to forward (x and z swapped, one sign flipped); the
        // ring lies in the plane of this axis and the vertical.
        Vec3 right = new Vec3(forward.f_82481_, 0, -forward.f_82479_);
        Vec3 center = BSSpellUtils.getRearUpperOrbitCenter(owner, owner.m_20205_() * 1.5,
                owner.m_20206_() * BSCommonConfig.AUTO_DEVICE_OWNER_ORBIT_HEIGHT_MULTIPLIER.get());
        // The radius follows owner height or device count, whichever term is larger, and never
        // drops below 0.45. For width 0.6 and 3 devices the count term is 0.396, so unless the
        // height term is larger the radius is 0.45.
        double radius = Math.max(0.45, Math.max(owner.m_20206_() * BSCommonConfig.AUTO_DEVICE_OWNER_ORBIT_RADIUS_MULTIPLIER.get(),
                owner.m_20205_() * 0.22 * count));
        // Slots are evenly spaced: with 4 devices, index 1 gets π/2, where cos is 0 and sin is 1,
        // so that device sits straight above the center at one radius.
        double angle = Math.PI * 2.0 * index / count;
        if (BSCommonConfig.AUTO_DEVICE_RING_ROTATES.get()) {
            // Rotation adds the sum of the owner's and this device's f_19797_ values times the
            // configured speed.
            angle += (owner.f_19797_ + f_19797_) * BSCommonConfig.AUTO_DEVICE_ORBIT_ROTATION_SPEED.get();
        }
        return center.m_82549_(right.m_82490_(Math.cos(angle) * radius))
                .m_82520_(0, Math.sin(angle) * radius, 0);
    }

    protected Vec3 getDesiredPosition(LivingEntity owner) {
        DeploymentMode mode = getDeploymentMode();
        // In FIXED mode the owner and target play no part in the position.
        if (mode == DeploymentMode.FIXED) {
            return getAnchor();
        }
        LivingEntity target = getDeploymentTarget();
        if ((mode == DeploymentMode.TRACK || mode == DeploymentMode.ARRAY) && target != null) {
            return getTargetRingPosition(target);
        }
        // ARRAY without a live target holds its current position and stays in ARRAY.
        if (mode == DeploymentMode.ARRAY) {
            return m_20182_();
        }
        // Only a TRACK device whose target is gone reaches this line outside HOME; on the server
        // it is reset to HOME before heading back to the owner ring.
        if (mode != DeploymentMode.HOME && !m_9236_().f_46443_) {
            returnToOwner();
        }
        return getRingPosition(owner);
    }

    public Vec3 getTargetRingPosition(LivingEntity target) {
        int count = Math.max(1, getCount());
        // The angle combines the evenly spaced slot and the orbit phase and, if enabled, rotation
        // from this device's own f_19797_.
        double angle = Math.PI * 2.0 * Math.floorMod(getIndex(), count) / count + getOrbitPhase();
        if (BSCommonConfig.AUTO_DEVICE_TARGET_RING_ROTATES.get()) {
            angle += f_19797_ * BSCommonConfig.AUTO_DEVICE_TARGET_ORBIT_ROTATION_SPEED.get();
        }
        // The radius is at least 1 block and at least 0.45 per device: 3 devices give 1.35 unless
        // the target's width term is larger.
        double radius = Math.max(1.0, Math.max(0.45 * count,
                target.m_20205_() * BSCommonConfig.AUTO_DEVICE_TARGET_ORBIT_RADIUS_MULTIPLIER.get()));
        // Offsets are in pixels, sixteen to a block. TRACK and ARRAY read fixed pixel offsets from
        // config, and other modes derive one from the target's height.
        int topOffset = switch (getDeploymentMode()) {
            case TRACK -> BSCommonConfig.SUPPRESS_DEVICE_TARGET_TOP_OFFSET_PIXELS.get();
            case ARRAY -> BSCommonConfig.ARRAY_DEVICE_TARGET_TOP_OFFSET_PIXELS.get();
            default -> Math.round(target.m_20206_() * 16
                    * BSCommonConfig.AUTO_DEVICE_TARGET_HEIGHT_MULTIPLIER.get().floatValue());
        };
        // Height is the target box center plus a height-scaled term plus the pixel offset; an
        // 8-pixel offset, for example, adds 0.5 block.
        double y = target.m_20191_().m_82399_().f_82480_
                + target.m_20206_() * BSCommonConfig.AUTO_DEVICE_TARGET_HEIGHT_MULTIPLIER.get()
                + topOffset / 16.0;
        // The ring is horizontal: cos drives x and sin drives z around the target.
        return new Vec3(target.m_20185_() + Math.cos(angle) * radius, y,
                target.m_20189_() + Math.sin(angle) * radius);
    }

    /**
     * The mode is written last. The target is optional and only affects facing, because FIXED
     * positions come from the anchor.
     */
    public void deployFixed(Vec3 position, @Nullable LivingEntity target) {
        setAnchor(position);
        f_19804_.m_135381_(TARGET_UUID, target == null ? Optional.empty() : Optional.of(target.m_20148_()));
        f_19804_.m_135381_(DEPLOYMENT_MODE, DeploymentMode.FIXED.id);
    }

    /**
     * Leaves the anchor untouched. arrayMode picks ARRAY, which holds position when its target is
     * lost, over TRACK, which returns home.
     */
    public void deployTracking(LivingEntity target, boolean arrayMode) {
        f_19804_.m_135381_(TARGET_UUID, Optional.of(target.m_20148_()));
        f_19804_.m_135381_(DEPLOYMENT_MODE, arrayMode ? DeploymentMode.ARRAY.id : DeploymentMode.TRACK.id);
    }

    public void relocateAroundTarget() {
        // 6.2831855F is 2π, the scale applied to the random float.
        setOrbitPhase(f_19796_.m_188501_() * 6.2831855F);
        setHiddenTicks(3);
        LivingEntity target = getDeploymentTarget();
        if (target != null) {
            // Jumps straight to the new slot instead of easing there; with no live target, only
            // the phase and hidden ticks change.
            m_146884_(getTargetRingPosition(target));
        }
    }

    public void returnToOwner() {
        f_19804_.m_135381_(DEPLOYMENT_MODE, DeploymentMode.HOME.id);
        f_19804_.m_135381_(TARGET_UUID, Optional.empty());
        setHiddenTicks(0);
    }

    public void faceTarget(Vec3 target) {
        Vec3 delta = target.m_82546_(m_20182_());
        // Near-zero deltas are ignored, so the rotation stays put when the point is on top of the
        // device.
        if (delta.m_82556_() < 0.0001) return;
        // 57.2957763671875 is 180/π as a float; yaw is shifted by -90 and pitch is negated.
        float yRot = (float) (Mth.m_14136_(delta.f_82481_, delta.f_82479_) * 57.2957763671875) - 90.0f;
        float xRot = (float) (-(Mth.m_14136_(delta.f_82480_, delta.m_165924_()) * 57.2957763671875));
        m_146922_(yRot);
        m_146926_(xRot);
        // The same angles are also copied into f_19859_ and f_19860_.
        f_19859_ = yRot;
        f_19860_ = xRot;
    }

    public Vec3 getMuzzlePosition() {
        Vec3 forward = Vec3.m_82498_(m_146909_(), m_146908_());
        // Half the device height up, then 0.1875 (three sixteenths) along the facing vector built
        // from the current rotation.
        return m_20182_().m_82520_(0, m_20206_() * 0.5, 0).m_82549_(forward.m_82490_(0.1875));
    }

    private void faceIdle(LivingEntity owner) {
        // The device either looks toward its position plus owner.m_20154_(), or copies the owner's
        // m_146908_ with a level pitch.
        if (BSCommonConfig.AUTO_DEVICE_IDLE_FOLLOWS_OWNER_LOOK.get()) {
            faceTarget(m_20182_().m_82549_(owner.m_20154_()));
        } else {
            m_146922_(owner.m_146908_());
            m_146926_(0.0f);
        }
    }

    @Nullable
    public LivingEntity getOwner() {
        Optional<UUID> ownerId = f_19804_.m_135370_(OWNER_UUID);
        if (ownerId.isEmpty()) {
            return null;
        }
        Entity entity = null;
        // On the server the owner is looked up in this level first, then in each level of the
        // server until a LivingEntity turns up. Clients use m_46003_ only.
        if (m_9236_() instanceof ServerLevel serverLevel) {
            entity = serverLevel.m_8791_(ownerId.get());
            if (!(entity instanceof LivingEntity) && serverLevel.m_7654_() != null) {
                for (ServerLevel otherLevel : serverLevel.m_7654_().m_129785_()) {
                    entity = otherLevel.m_8791_(ownerId.get());
                    if (entity instanceof LivingEntity) {
                        break;
                    }
                }
            }
        } else {
            entity = m_9236_().m_46003_(ownerId.get());
        }
        // A missing owner or a match that is not a LivingEntity reads as null, and the tick
        // removes the device for that.
        return entity instanceof LivingEntity living ? living : null;
    }

    @Nullable
    public LivingEntity getDeploymentTarget() {
        Optional<UUID> targetId = f_19804_.m_135370_(TARGET_UUID);
        if (targetId.isEmpty()) {
            return null;
        }
        // Unlike getOwner, this searches only the device's own level, so a target in another level
        // reads as null.
        Entity target = m_9236_() instanceof ServerLevel serverLevel
                ? serverLevel.m_8791_(targetId.get())
                : m_9236_().m_46003_(targetId.get());
        // A target that fails m_6084_ also reads as null, which sends TRACK devices home and
        // leaves ARRAY devices in place.
        return target instanceof LivingEntity living && living.m_6084_() ? living : null;
    }

    public Optional<UUID> getOwnerUUID() {
        return f_19804_.m_135370_(OWNER_UUID);
    }

    public int getIndex() { return f_19804_.m_135370_(DEVICE_INDEX); }
    /**
     * Index, duration and hidden ticks are clamped to 0 or more and count to 1 or more; orbit
     * phase is stored as given.
     */
    public void setIndex(int index) { f_19804_.m_135381_(DEVICE_INDEX, Math.max(0, index)); }
    public int getCount() { return f_19804_.m_135370_(DEVICE_COUNT); }
    public void setCount(int count) { f_19804_.m_135381_(DEVICE_COUNT, Math.max(1, count)); }
    public int getDuration() { return f_19804_.m_135370_(DURATION); }
    public void setDuration(int duration) { f_19804_.m_135381_(DURATION, Math.max(0, duration)); }
    public DeploymentMode getDeploymentMode() { return DeploymentMode.byId(f_19804_.m_135370_(DEPLOYMENT_MODE)); }
    /**
     * Any mode other than HOME counts as deployed.
     */
    public boolean isDeployed() { return getDeploymentMode() != DeploymentMode.HOME; }
    public int getHiddenTicks() { return f_19804_.m_135370_(HIDDEN_TICKS); }
    public void setHiddenTicks(int ticks) { f_19804_.m_135381_(HIDDEN_TICKS, Math.max(0, ticks)); }
    public float getOrbitPhase() { return f_19804_.m_135370_(ORBIT_PHASE); }
    public void setOrbitPhase(float phase) { f_19804_.m_135381_(ORBIT_PHASE, phase); }

    private Vec3 getAnchor() {
        return new Vec3(f_19804_.m_135370_(ANCHOR_X), f_19804_.m_135370_(ANCHOR_Y), f_19804_.m_135370_(ANCHOR_Z));
    }

    private void setAnchor(Vec3 position) {
        f_19804_.m_135381_(ANCHOR_X, (float) position.f_82479_);
        f_19804_.m_135381_(ANCHOR_Y, (float) position.f_82480_);
        f_19804_.m_135381_(ANCHOR_Z, (float) position.f_82481_);
    }

    public void addCommandEffect(MobEffect effect, int duration, int amplifier) {
        // A second call for the same effect replaces the earlier entry; duration is kept at 1 or
        // more and amplifier at 0 or more.
        commandEffects.put(effect, new CommandEffect(Math.max(1, duration), Math.max(0, amplifier)));
    }

    @Nullable
    public MobEffectInstance getEffect(MobEffect effect) {
        CommandEffect state = commandEffects.get(effect);
        if (state == null) {
            return null;
        }
        // Builds a fresh instance from the stored record on each call, so changes to it never
        // reach the map.
        return new MobEffectInstance(effect, state.duration(), state.amplifier(), false, false, true);
    }

    public boolean removeEffect(MobEffect effect) {
        return commandEffects.remove(effect) != null;
    }

    private void tickCommandEffects() {
        // Only the server counts down; client copies never change this map.
        if (m_9236_().f_46443_ || commandEffects.isEmpty()) {
            return;
        }
        var iterator = commandEffects.entrySet().iterator();
        while (iterator.hasNext()) {
            var entry = iterator.next();
            int duration = entry.getValue().duration();
            // Integer.MAX_VALUE marks an effect that never counts down.
            if (duration == Integer.MAX_VALUE) {
                continue;
            }
            // An effect added with duration 3 drops to 2, then 1, and is removed on the third
            // tick; removing through the iterator keeps the loop valid.
            if (duration <= 1) {
                iterator.remove();
                continue;
            }
            // Records are immutable, so the entry gets a new one.
            entry.setValue(new CommandEffect(duration - 1, entry.getValue().amplifier()));
        }
    }

    @Override
    protected void m_8097_() {
        f_19804_.m_135372_(OWNER_UUID, Optional.empty());
        f_19804_.m_135372_(DEVICE_INDEX, 0);
        f_19804_.m_135372_(DEVICE_COUNT, 1);
        // A device with default data expires after 20 ticks unless a constructor or a tag sets a
        // duration.
        f_19804_.m_135372_(DURATION, 20);
        f_19804_.m_135372_(DEPLOYMENT_MODE, DeploymentMode.HOME.id);
        f_19804_.m_135372_(TARGET_UUID, Optional.empty());
        f_19804_.m_135372_(ANCHOR_X, 0.0f);
        f_19804_.m_135372_(ANCHOR_Y, 0.0f);
        f_19804_.m_135372_(ANCHOR_Z, 0.0f);
        f_19804_.m_135372_(ORBIT_PHASE, 0.0f);
        f_19804_.m_135372_(HIDDEN_TICKS, 0);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        // Owner and target are only set when the tag check passes, otherwise the empty defaults
        // stay; numeric values go through the clamping setters.
        if (tag.m_128403_("owner")) {
            f_19804_.m_135381_(OWNER_UUID, Optional.of(tag.m_128342_("owner")));
        }
        setIndex(tag.m_128451_("index"));
        setCount(tag.m_128451_("count"));
        setDuration(tag.m_128451_("duration"));
        // The raw id is stored, and byId decodes unknown values as HOME. Hidden ticks are not
        // read, so they keep their default.
        f_19804_.m_135381_(DEPLOYMENT_MODE, tag.m_128451_("deploymentMode"));
        if (tag.m_128403_("target")) {
            f_19804_.m_135381_(TARGET_UUID, Optional.of(tag.m_128342_("target")));
        }
        setAnchor(new Vec3(tag.m_128459_("anchorX"), tag.m_128459_("anchorY"), tag.m_128459_("anchorZ")));
        setOrbitPhase(tag.m_128457_("orbitPhase"));
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        f_19804_.m_135370_(OWNER_UUID).ifPresent(uuid -> tag.m_128362_("owner", uuid));
        tag.m_128405_("index", getIndex());
        tag.m_128405_("count", getCount());
        tag.m_128405_("duration", getDuration());
        tag.m_128405_("deploymentMode", getDeploymentMode().id);
        f_19804_.m_135370_(TARGET_UUID).ifPresent(uuid -> tag.m_128362_("target", uuid));
        // The float anchor is widened to doubles for the tag; hidden ticks and command effects are
        // not written.
        Vec3 anchor = getAnchor();
        tag.m_128347_("anchorX", anchor.f_82479_);
        tag.m_128347_("anchorY", anchor.f_82480_);
        tag.m_128347_("anchorZ", anchor.f_82481_);
        tag.m_128350_("orbitPhase", getOrbitPhase());
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Returns false for every source and amount without changing any state.
        return false;
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_142391_() {
        return false;
    }
    /**
     * Synced data and saved tags hold these ids, not ordinals, so existing ids must keep their
     * meaning.
     */
    public enum DeploymentMode {
        HOME(0),
        FIXED(1),
        TRACK(2),
        ARRAY(3);

        /**
         * A linear scan over the four values; anything unmatched falls back to HOME.
         */
        private static DeploymentMode byId(int id) {
            for (DeploymentMode value : values()) {
                if (value.id == id) {
                    return value;
                }
            }
            return HOME;
        }

        private final int id;

        DeploymentMode(int id) {
            this.id = id;
        }
    }
    /**
     * Immutable pair of remaining ticks and amplifier; tickCommandEffects swaps in a new record
     * each tick.
     */
    private record CommandEffect(int duration, int amplifier) {
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
