/*
 * A LivingEntity that chains a target to a fixed lock point and tracks its owner, target, duration
 * and three positions (circle, lock, tip) in synced entity data. It is built with an owner and a
 * target, waits two activation updates, then re-reads the lock point and, on each later m_8119_
 * call, counts down its duration and moves the target back to that point. It removes itself once
 * the target is gone or dead or the duration reaches zero. Static helpers find live chains bound
 * to a target near it to reduce that target's healing, and keep a chain counter in the target's
 * persistent data that construction raises and removal lowers. Removal also discards the linked
 * circle entity, and the state is written to and read from a CompoundTag.
 */
package com.zaldator.barrier_spell.entity.barrier;

import com.zaldator.barrier_spell.common.spells.barrier.EsotericShackleSpell;
import com.zaldator.barrier_spell.registries.BSEntityRegistry;
import com.zaldator.barrier_spell.util.BSSpellUtils;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

/**
 * Carries no equipment and reports a fixed right arm; its hit box is recomputed from the circle
 * and tip positions rather than from the entity type.
 */
public class EsotericShackleEntity extends LivingEntity implements OwnableEntity {

    /**
     * Owner UUID, read by m_21805_ and matched by clearOwnedShackles; empty until the full
     * constructor or a load sets it.
     */
    private static final EntityDataAccessor<Optional<UUID>> OWNER_UUID =
            SynchedEntityData.m_135353_(EsotericShackleEntity.class, EntityDataSerializers.f_135041_);
    /**
     * TARGET_UUID is the lasting identity of the bound target, and isBoundTo compares against it.
     */
    private static final EntityDataAccessor<Optional<UUID>> TARGET_UUID =
            SynchedEntityData.m_135353_(EsotericShackleEntity.class, EntityDataSerializers.f_135041_);
    /**
     * Numeric id of the target, used first by getTarget for a fast lookup; it starts at -1 and is
     * refreshed from TARGET_UUID when that lookup fails.
     */
    private static final EntityDataAccessor<Integer> TARGET_ID =
            SynchedEntityData.m_135353_(EsotericShackleEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Remaining active updates; it only counts down after activation, and setDuration keeps it at
     * zero or above.
     */
    private static final EntityDataAccessor<Integer> DURATION =
            SynchedEntityData.m_135353_(EsotericShackleEntity.class, EntityDataSerializers.f_135028_);
    /**
     * The full constructor sets this to 2. While it is above zero, m_8119_ only counts it down and
     * isActive is false. For example, 2 becomes 1 on the first update and 0 on the second, which
     * also re-locks; holding starts on the third.
     */
    private static final EntityDataAccessor<Integer> ACTIVATION_TICKS =
            SynchedEntityData.m_135353_(EsotericShackleEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Counts the updates spent active; it is saved and exposed but not read by this class's logic.
     */
    private static final EntityDataAccessor<Integer> ACTIVE_AGE =
            SynchedEntityData.m_135353_(EsotericShackleEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Numeric id of the linked circle entity, or -1 for no link; discardLinkedCircle looks the
     * circle up by this value.
     */
    private static final EntityDataAccessor<Integer> CIRCLE_ID =
            SynchedEntityData.m_135353_(EsotericShackleEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Circle, lock and tip are stored as float triples. The chain's bounds span circle to tip, and
     * the target is held at the lock point.
     */
    private static final EntityDataAccessor<Float> CIRCLE_X =
            SynchedEntityData.m_135353_(EsotericShackleEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> CIRCLE_Y =
            SynchedEntityData.m_135353_(EsotericShackleEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> CIRCLE_Z =
            SynchedEntityData.m_135353_(EsotericShackleEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> LOCK_X =
            SynchedEntityData.m_135353_(EsotericShackleEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> LOCK_Y =
            SynchedEntityData.m_135353_(EsotericShackleEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> LOCK_Z =
            SynchedEntityData.m_135353_(EsotericShackleEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> TIP_X =
            SynchedEntityData.m_135353_(EsotericShackleEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> TIP_Y =
            SynchedEntityData.m_135353_(EsotericShackleEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> TIP_Z =
            SynchedEntityData.m_135353_(EsotericShackleEntity.class, EntityDataSerializers.f_135029_);
    /**
     * Both healing reductions are summed over every active chain on a target in getAllowedHealing;
     * the constructor clamps them to at least zero.
     */
    private static final EntityDataAccessor<Float> HEAL_PERCENT_REDUCTION =
            SynchedEntityData.m_135353_(EsotericShackleEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> HEAL_FLAT_REDUCTION =
            SynchedEntityData.m_135353_(EsotericShackleEntity.class, EntityDataSerializers.f_135029_);
    /**
     * Stores the game time of the last update that moved the target, so several chains on one
     * target act only once per game tick.
     */
    private static final String HOLD_TICK_TAG = "esoteric_spell:shackle_hold_tick";
    /**
     * Chain counter kept in the target's persistent data, raised in the constructor and lowered
     * once on removal.
     */
    private static final String TARGET_CHAIN_COUNT_TAG = "EsotericShackleCount";

    /**
     * Set before discarding the linked circle, so repeated removal calls discard it only once.
     */
    private boolean removingLinkedCircle;
    /**
     * Ensures the target's chain counter is lowered at most once for this entity, however often
     * removal runs.
     */
    private boolean targetChainCountReleased;

    /**
     * Constructor used with the registered type alone; the full constructor delegates here and
     * then fills the synced data.
     */
    public EsotericShackleEntity(EntityType<? extends EsotericShackleEntity> entityType, Level level) {
        super(entityType, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
        this.m_20242_(true);
    }

    public EsotericShackleEntity(Level level,
                                 LivingEntity owner,
                                 LivingEntity target,
                                 Vec3 circlePos,
                                 float health,
                                 int duration,
                                 int circleId,
                                 float healingPercentReduction,
                                 float healingFlatReduction) {
        this(BSEntityRegistry.ESOTERIC_SHACKLE.get(), level);
        this.f_19804_.m_135381_(OWNER_UUID, Optional.of(owner.m_20148_()));
        this.f_19804_.m_135381_(TARGET_UUID, Optional.of(target.m_20148_()));
        this.f_19804_.m_135381_(TARGET_ID, target.m_19879_());
        // Lock and tip both start at the target's current lock point, so the chain spans from the
        // circle to the target until activation re-reads it.
        this.setCirclePosition(circlePos);
        Vec3 lockPos = EsotericShackleSpell.getLockPoint(target);
        this.setLockPosition(lockPos);
        this.setTipPosition(lockPos);
        this.setMaxHealthValue(health);
        this.m_21153_(health);
        this.setDuration(duration);
        this.f_19804_.m_135381_(ACTIVATION_TICKS, 2);
        this.f_19804_.m_135381_(CIRCLE_ID, circleId);
        // Negative reductions are clamped to zero, so a chain can never raise the healing a target
        // receives.
        this.f_19804_.m_135381_(HEAL_PERCENT_REDUCTION, Math.max(0F, healingPercentReduction));
        this.f_19804_.m_135381_(HEAL_FLAT_REDUCTION, Math.max(0F, healingFlatReduction));
        // The counter is raised here and lowered in m_142687_; getBindingChainCount may overwrite
        // it with a recount.
        incrementTargetChainCount(target);
        // Places the entity midway between circle and tip and sizes its box before it is first
        // used.
        this.updateChainBounds();
    }

    /**
     * Discards every EsotericShackleEntity owned by the given entity that the level query returns,
     * and reports how many were found. The box covers ±30,000,000 horizontally and the level's
     * vertical range from m_141937_ to m_151558_. It returns 0 without searching when f_46443_ is
     * set.
     */
    public static int clearOwnedShackles(Level level, LivingEntity owner) {
        if (level.f_46443_) {
            return 0;
        }
        UUID ownerId = owner.m_20148_();
        List<EsotericShackleEntity> shackles = level.m_6443_(
                EsotericShackleEntity.class,
                new AABB(-30_000_000, level.m_141937_(), -30_000_000, 30_000_000, level.m_151558_(), 30_000_000),
                chain -> ownerId.equals(chain.m_21805_())
        );
        shackles.forEach(Entity::m_146870_);
        return shackles.size();
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Zeroes this entity's own motion on every call, before any early return.
        this.m_20256_(Vec3.f_82478_);

        // The target is resolved before the f_46443_ check, so a successful UUID fallback in
        // getTarget can refresh TARGET_ID on a ServerLevel.
        LivingEntity target = this.getTarget();
        if (this.m_9236_().f_46443_) {
            return;
        }
        // Ends the chain when the target is missing or dead, the duration is used up, or this
        // entity itself is no longer alive.
        if (target == null || !target.m_6084_() || this.getDuration() <= 0 || !this.m_6084_()) {
            this.m_146870_();
            return;
        }

        // During activation the method returns after the countdown, so no duration is spent and
        // the target is not yet held.
        int activationTicks = this.f_19804_.m_135370_(ACTIVATION_TICKS);
        if (activationTicks > 0) {
            activationTicks--;
            this.f_19804_.m_135381_(ACTIVATION_TICKS, activationTicks);
            if (activationTicks == 0) {
                // On the update that reaches zero, the lock point is re-read, so the chain locks
                // where the target stands at activation rather than where it stood at
                // construction.
                Vec3 lockPos = EsotericShackleSpell.getLockPoint(target);
                this.setLockPosition(lockPos);
                this.setTipPosition(lockPos);
                this.updateChainBounds();
            }
            return;
        }

        this.f_19804_.m_135381_(ACTIVE_AGE, this.f_19804_.m_135370_(ACTIVE_AGE) + 1);
        // With duration N the target is held on N updates. For example, 2 is held and becomes 1, 1
        // is held and becomes 0, and the next update sees 0 and removes the chain.
        this.setDuration(this.getDuration() - 1);
        this.updateChainBounds();
        long gameTime = this.m_9236_().m_46467_();
        // Only the first chain ticking in a game tick holds the target and manages its aggro
        if (target.getPersistentData().m_128454_(HOLD_TICK_TAG) != gameTime) {
            // Writing the game time before holding makes any other chain on this target that
            // updates later in the same tick see a match and skip, so the target is moved and
            // retargeted once per tick.
            target.getPersistentData().m_128356_(HOLD_TICK_TAG, gameTime);
            this.holdTargetAtLock(target);
            this.maintainMobAggro(target);
        }
    }

    /**
     * Clears the target's motion before and after moving it to the lock point, so leftover
     * velocity does not carry it away within the tick.
     */
    private void holdTargetAtLock(LivingEntity target) {
        Vec3 lockPos = this.getLockPosition();
        target.m_20256_(Vec3.f_82478_);

        // Players are repositioned through serverPlayer.f_8906_, passing their own m_146908_ and
        // m_146909_ values unchanged; other entities are placed directly with m_6034_.
        if (target instanceof ServerPlayer serverPlayer) {
            serverPlayer.f_8906_.m_9774_(lockPos.f_82479_, lockPos.f_82480_, lockPos.f_82481_,
                    serverPlayer.m_146908_(), serverPlayer.m_146909_());
        } else {
            target.m_6034_(lockPos.f_82479_, lockPos.f_82480_, lockPos.f_82481_);
        }
        target.m_20256_(Vec3.f_82478_);
        target.f_19864_ = true;
        target.m_183634_();
    }

    /**
     * Keeps a Mob's current target on a chain bound to that mob. If the current target is already
     * a live, active chain bound to it, nothing changes. Otherwise one live, active chain bound to
     * it within the search radius is chosen by a random index and set as the mob's target; this
     * chain qualifies, since it is active by the time it holds.
     */
    private void maintainMobAggro(LivingEntity target) {
        if (!(target instanceof Mob mob)) return;

        LivingEntity currentTarget = mob.m_5448_();
        if (currentTarget instanceof EsotericShackleEntity shackle
                && shackle.m_6084_()
                && shackle.isActive()
                && shackle.isBoundTo(target)) {
            return;
        }

        // The radius is at least 16 and otherwise the spell's spawn radius plus 4. For example, a
        // spawn radius of 8 gives 16 and a spawn radius of 20 gives 24.
        double radius = Math.max(16.0D, EsotericShackleSpell.getSpawnRadius() + 4.0D);
        List<EsotericShackleEntity> candidates = this.m_9236_().m_6443_(
                EsotericShackleEntity.class,
                target.m_20191_().m_82400_(radius),
                chain -> chain.m_6084_()
                        && chain.isActive()
                        && chain.isBoundTo(target)
        );
        if (!candidates.isEmpty()) {
            EsotericShackleEntity next = candidates.get(target.m_217043_().m_188503_(candidates.size()));
            mob.m_6710_(next);
        }
    }

    /**
     * Keeps the entity's position and box in step with its endpoints. For example, a circle at
     * (0,0,0) and a tip at (4,2,0) give a position of (2,1,0) and a box from (-0.12,-0.12,-0.12)
     * to (4.12,2.12,0.12).
     */
    private void updateChainBounds() {
        Vec3 circle = this.getCirclePosition();
        Vec3 tip = this.getTipPosition();
        Vec3 center = circle.m_82549_(tip).m_82490_(0.5D);
        this.m_6034_(center.f_82479_, center.f_82480_, center.f_82481_);
        this.m_20011_(new AABB(circle, tip).m_82400_(0.12D));
    }

    /**
     * True when at least one live, active chain bound to the target lies within the search radius;
     * false whenever getBindingChains returns an empty list.
     */
    public static boolean isRestraining(LivingEntity target) {
        return !getBindingChains(target, true).isEmpty();
    }

    /**
     * Counts live bound chains whether or not they are active, and writes that number back to the
     * target's counter tag, replacing whatever increments and decrements had left there. Returns 0
     * for null.
     */
    public static int getBindingChainCount(LivingEntity target) {
        if (target == null) {
            return 0;
        }
        int count = getBindingChains(target, false).size();
        target.getPersistentData().m_128405_(TARGET_CHAIN_COUNT_TAG, count);
        return count;
    }

    /**
     * A missing or negative stored value is treated as 0 before adding one.
     */
    private static void incrementTargetChainCount(LivingEntity target) {
        int count = Math.max(0, target.getPersistentData().m_128451_(TARGET_CHAIN_COUNT_TAG));
        target.getPersistentData().m_128405_(TARGET_CHAIN_COUNT_TAG, count + 1);
    }

    /**
     * Never goes below zero, so a decrement when the counter is already 0 leaves it at 0.
     */
    private static void decrementTargetChainCount(LivingEntity target) {
        int count = Math.max(0, target.getPersistentData().m_128451_(TARGET_CHAIN_COUNT_TAG) - 1);
        target.getPersistentData().m_128405_(TARGET_CHAIN_COUNT_TAG, count);
    }

    /**
     * Percent and flat reductions are summed over the active chains, the percent part is applied
     * first, and the result is floored at zero. For example, a request of 10 with percents 0.25
     * and 0.5 and flats 1 and 0.5 gives 10 × 0.25 = 2.5, minus 1.5, for 1.0. Percent sums of 1 or
     * more allow nothing, and non-positive requests return 0.
     */
    public static float getAllowedHealing(LivingEntity target, float requestedHealing) {
        if (requestedHealing <= 0F) {
            return 0F;
        }
        List<EsotericShackleEntity> chains = getBindingChains(target, true);
        if (chains.isEmpty()) {
            return requestedHealing;
        }
        float percentReduction = 0F;
        float flatReduction = 0F;
        for (EsotericShackleEntity chain : chains) {
            percentReduction += chain.getHealingPercentReduction();
            flatReduction += chain.getHealingFlatReduction();
        }
        float scaled = requestedHealing * Math.max(0F, 1F - percentReduction);
        return Math.max(0F, scaled - flatReduction);
    }

    /**
     * Only filters increases. A null target, a target not added to the world, or a request at or
     * below the current health passes through unchanged. For example, health 6 with a request of
     * 16 asks for 10 of healing; if getAllowedHealing allows 1.0, the result is 7.
     */
    public static float filterHealthWrite(LivingEntity target, float requestedHealth) {
        if (target == null || !target.isAddedToWorld() || requestedHealth <= target.m_21223_()) {
            return requestedHealth;
        }
        float requestedHealing = requestedHealth - target.m_21223_();
        return target.m_21223_() + getAllowedHealing(target, requestedHealing);
    }

    /**
     * Returns an empty list for a null target or when f_46443_ is set, and also when reading the
     * target's box throws. Otherwise it returns live chains bound to the target within the same
     * radius as maintainMobAggro, optionally limited to active ones.
     */
    private static List<EsotericShackleEntity> getBindingChains(LivingEntity target, boolean requireActive) {
        if (target == null || target.m_9236_().f_46443_) {
            return Collections.emptyList();
        }
        double radius = Math.max(16.0D, EsotericShackleSpell.getSpawnRadius() + 4.0D);
        AABB bounds;
        try {
            bounds = target.m_20191_();
        } catch (RuntimeException ignored) {
            return Collections.emptyList();
        }
        return target.m_9236_().m_6443_(
                EsotericShackleEntity.class,
                bounds.m_82400_(radius),
                chain -> chain.m_6084_()
                        && (!requireActive || chain.isActive())
                        && chain.isBoundTo(target)
        );
    }

    public boolean isBoundTo(LivingEntity target) {
        // False for a null target or when no target UUID has been stored.
        return target != null && this.f_19804_.m_135370_(TARGET_UUID).map(target.m_20148_()::equals).orElse(false);
    }

    /**
     * A projectile with a non-null m_19749_ is judged by that entity instead. The result is false
     * when the attacker is null or the owner cannot be resolved; otherwise
     * BSSpellUtils.isBarrierAlly decides.
     */
    public boolean isOwnerAlly(@Nullable Entity attacker) {
        if (attacker == null) {
            return false;
        }
        if (attacker instanceof Projectile projectile && projectile.m_19749_() != null) {
            attacker = projectile.m_19749_();
        }
        LivingEntity owner = this.m_269323_();
        return owner != null && BSSpellUtils.isBarrierAlly(owner, attacker, true);
    }

    @Override
    @Nullable
    public UUID m_21805_() {
        return this.f_19804_.m_135370_(OWNER_UUID).orElse(null);
    }

    @Override
    @Nullable
    public LivingEntity m_269323_() {
        // The owner is resolved by UUID only on a ServerLevel; on any other level this returns
        // null.
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            Optional<UUID> ownerUuid = this.f_19804_.m_135370_(OWNER_UUID);
            if (ownerUuid.isPresent()) {
                Entity entity = serverLevel.m_8791_(ownerUuid.get());
                if (entity instanceof LivingEntity living) {
                    return living;
                }
            }
        }
        return null;
    }

    /**
     * Looks the target up by numeric id first. If that fails on a ServerLevel, it falls back to
     * TARGET_UUID and stores the found id, so later lookups take the fast path. After a load
     * TARGET_ID is still -1, so the first resolution goes through the UUID.
     */
    @Nullable
    public LivingEntity getTarget() {
        Entity entity = this.m_9236_().m_6815_(this.f_19804_.m_135370_(TARGET_ID));
        if (entity instanceof LivingEntity living) {
            return living;
        }
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            Optional<UUID> targetUuid = this.f_19804_.m_135370_(TARGET_UUID);
            if (targetUuid.isPresent()) {
                Entity byUuid = serverLevel.m_8791_(targetUuid.get());
                if (byUuid instanceof LivingEntity living) {
                    this.f_19804_.m_135381_(TARGET_ID, living.m_19879_());
                    return living;
                }
            }
        }
        return null;
    }

    public float getShackleHealth() {
        return this.m_21223_();
    }

    public float getMaxShackleHealth() {
        return this.m_21233_();
    }

    public float getHealingPercentReduction() {
        return this.f_19804_.m_135370_(HEAL_PERCENT_REDUCTION);
    }

    public float getHealingFlatReduction() {
        return this.f_19804_.m_135370_(HEAL_FLAT_REDUCTION);
    }

    public int getDuration() {
        return this.f_19804_.m_135370_(DURATION);
    }

    public boolean isActive() {
        // An entity created without the full constructor starts with 0 activation ticks and so
        // counts as active immediately.
        return this.f_19804_.m_135370_(ACTIVATION_TICKS) <= 0;
    }

    public int getActiveAge() {
        return this.f_19804_.m_135370_(ACTIVE_AGE);
    }

    public int getCircleId() {
        return this.f_19804_.m_135370_(CIRCLE_ID);
    }

    public Vec3 getCirclePosition() {
        return getVector(CIRCLE_X, CIRCLE_Y, CIRCLE_Z);
    }

    public Vec3 getLockPosition() {
        return getVector(LOCK_X, LOCK_Y, LOCK_Z);
    }

    public Vec3 getTipPosition() {
        return getVector(TIP_X, TIP_Y, TIP_Z);
    }

    /**
     * The effect amplifier is runeCount - 1 and the amount passed to m_5634_ is runeCount × 0.5,
     * both floored at zero. For example, 3 runes give amplifier 2 and an amount of 1.5.
     */
    public void applyNamesisEnhancement(int runeCount) {
        BSSpellUtils.addEffect(this, MobEffects.f_19606_, 40, Math.max(0, runeCount - 1));
        this.m_5634_(Math.max(0F, runeCount * 0.5F));
    }

    private void setDuration(int duration) {
        // A negative duration, such as one from a load, becomes 0, so the next m_8119_ removes the
        // chain.
        this.f_19804_.m_135381_(DURATION, Math.max(0, duration));
    }

    private void setCirclePosition(Vec3 pos) {
        this.setVector(CIRCLE_X, CIRCLE_Y, CIRCLE_Z, pos);
    }

    private void setLockPosition(Vec3 pos) {
        this.setVector(LOCK_X, LOCK_Y, LOCK_Z, pos);
    }

    private void setTipPosition(Vec3 pos) {
        this.setVector(TIP_X, TIP_Y, TIP_Z, pos);
    }

    /**
     * Rebuilds a vector from three synced floats, so positions carry float precision rather than
     * double precision.
     */
    private Vec3 getVector(EntityDataAccessor<Float> xAccessor,
                           EntityDataAccessor<Float> yAccessor,
                           EntityDataAccessor<Float> zAccessor) {
        return new Vec3(this.f_19804_.m_135370_(xAccessor), this.f_19804_.m_135370_(yAccessor), this.f_19804_.m_135370_(zAccessor));
    }

    private void setVector(EntityDataAccessor<Float> xAccessor,
                           EntityDataAccessor<Float> yAccessor,
                           EntityDataAccessor<Float> zAccessor,
                           Vec3 pos) {
        // Doubles are narrowed to float here, which loses precision at large coordinates.
        this.f_19804_.m_135381_(xAccessor, (float) pos.f_82479_);
        this.f_19804_.m_135381_(yAccessor, (float) pos.f_82480_);
        this.f_19804_.m_135381_(zAccessor, (float) pos.f_82481_);
    }

    /**
     * The maximum is floored at 1.0, and the write is skipped when the attribute instance is
     * missing.
     */
    private void setMaxHealthValue(float maxHealth) {
        if (this.m_21051_(Attributes.f_22276_) != null) {
            this.m_21051_(Attributes.f_22276_).m_22100_(Math.max(1.0F, maxHealth));
        }
    }

    @Override
    public boolean m_6087_() {
        return true;
    }

    @Override
    public boolean m_6097_() {
        return true;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    public boolean m_142391_() {
        return true;
    }

    /**
     * Holds no equipment: the list is empty, every slot reports an empty stack, and writes to
     * slots are ignored.
     */
    @Override
    public Iterable<ItemStack> m_6168_() {
        return Collections.emptyList();
    }

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        return ItemStack.f_41583_;
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
    }

    @Override
    public HumanoidArm m_5737_() {
        return HumanoidArm.RIGHT;
    }

    /**
     * The causing entity comes from m_7639_, or from m_7640_ when that is null. Allies of the
     * owner deal no damage, and non-positive amounts are rejected before the superclass sees them.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        Entity attacker = source.m_7639_();
        if (attacker == null) {
            attacker = source.m_7640_();
        }
        if (this.isOwnerAlly(attacker)) {
            return false;
        }
        return amount > 0.0F && super.m_6469_(source, amount);
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // The counter is lowered only if the target can still be resolved here; otherwise the
        // release is still marked done and the counter keeps its value.
        if (!this.targetChainCountReleased) {
            this.targetChainCountReleased = true;
            LivingEntity target = this.getTarget();
            if (target != null) {
                decrementTargetChainCount(target);
            }
        }
        // The flag is set before discarding, so a second removal call made while discarding does
        // not repeat the step.
        if (!this.removingLinkedCircle) {
            this.removingLinkedCircle = true;
            this.discardLinkedCircle();
        }
        super.m_142687_(reason);
    }

    private void discardLinkedCircle() {
        // Acts only when the entity found under the stored id is an EsotericShackleCircleEntity,
        // so an unrelated entity under that id is left alone.
        Entity linked = this.m_9236_().m_6815_(this.getCircleId());
        if (linked instanceof EsotericShackleCircleEntity circle) {
            circle.m_146870_();
        }
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(OWNER_UUID, Optional.empty());
        this.f_19804_.m_135372_(TARGET_UUID, Optional.empty());
        this.f_19804_.m_135372_(TARGET_ID, -1);
        // These defaults stand for entities made through the type-only constructor until a load or
        // the full constructor overwrites them.
        this.f_19804_.m_135372_(DURATION, 200);
        this.f_19804_.m_135372_(ACTIVATION_TICKS, 0);
        this.f_19804_.m_135372_(ACTIVE_AGE, 0);
        this.f_19804_.m_135372_(CIRCLE_ID, -1);
        this.f_19804_.m_135372_(CIRCLE_X, 0F);
        this.f_19804_.m_135372_(CIRCLE_Y, 0F);
        this.f_19804_.m_135372_(CIRCLE_Z, 0F);
        this.f_19804_.m_135372_(LOCK_X, 0F);
        this.f_19804_.m_135372_(LOCK_Y, 0F);
        this.f_19804_.m_135372_(LOCK_Z, 0F);
        this.f_19804_.m_135372_(TIP_X, 0F);
        this.f_19804_.m_135372_(TIP_Y, 0F);
        this.f_19804_.m_135372_(TIP_Z, 0F);
        this.f_19804_.m_135372_(HEAL_PERCENT_REDUCTION, 0F);
        this.f_19804_.m_135372_(HEAL_FLAT_REDUCTION, 0F);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Owner and target are written only when present; the circle id is written but ignored on
        // load.
        this.f_19804_.m_135370_(OWNER_UUID).ifPresent(uuid -> tag.m_128362_("Owner", uuid));
        this.f_19804_.m_135370_(TARGET_UUID).ifPresent(uuid -> tag.m_128362_("Target", uuid));
        tag.m_128405_("Duration", this.getDuration());
        tag.m_128405_("ActivationTicks", this.f_19804_.m_135370_(ACTIVATION_TICKS));
        tag.m_128405_("ActiveAge", this.getActiveAge());
        tag.m_128405_("CircleId", this.getCircleId());
        tag.m_128350_("HealingPercentReduction", this.getHealingPercentReduction());
        tag.m_128350_("HealingFlatReduction", this.getHealingFlatReduction());
        putVector(tag, "Circle", this.getCirclePosition());
        putVector(tag, "Lock", this.getLockPosition());
        putVector(tag, "Tip", this.getTipPosition());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128403_("Owner")) {
            this.f_19804_.m_135381_(OWNER_UUID, Optional.of(tag.m_128342_("Owner")));
        }
        if (tag.m_128403_("Target")) {
            this.f_19804_.m_135381_(TARGET_UUID, Optional.of(tag.m_128342_("Target")));
        }
        this.setDuration(tag.m_128451_("Duration"));
        this.f_19804_.m_135381_(ACTIVATION_TICKS, tag.m_128451_("ActivationTicks"));
        this.f_19804_.m_135381_(ACTIVE_AGE, tag.m_128451_("ActiveAge"));
        // A saved numeric circle id names another entity after a reload, so the link is dropped
        // and the circle, which no longer finds its chain, removes itself.
        this.f_19804_.m_135381_(CIRCLE_ID, -1);
        // When "HealingPercentReduction" is absent, the value is read from "RegenReduction"
        // instead.
        this.f_19804_.m_135381_(HEAL_PERCENT_REDUCTION, tag.m_128441_("HealingPercentReduction")
                ? tag.m_128457_("HealingPercentReduction")
                : tag.m_128457_("RegenReduction"));
        this.f_19804_.m_135381_(HEAL_FLAT_REDUCTION, tag.m_128457_("HealingFlatReduction"));
        this.setCirclePosition(getVector(tag, "Circle"));
        this.setLockPosition(getVector(tag, "Lock"));
        this.setTipPosition(getVector(tag, "Tip"));
        // Recomputes position and box from the restored endpoints, so they match the saved chain
        // rather than any stored entity position.
        this.updateChainBounds();
    }

    /**
     * Writes three doubles under the prefix plus X, Y and Z, for example "CircleX", "CircleY" and
     * "CircleZ".
     */
    private static void putVector(CompoundTag tag, String prefix, Vec3 pos) {
        tag.m_128347_(prefix + "X", pos.f_82479_);
        tag.m_128347_(prefix + "Y", pos.f_82480_);
        tag.m_128347_(prefix + "Z", pos.f_82481_);
    }

    private static Vec3 getVector(CompoundTag tag, String prefix) {
        return new Vec3(tag.m_128459_(prefix + "X"), tag.m_128459_(prefix + "Y"), tag.m_128459_(prefix + "Z"));
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Builds the spawn packet with Forge's NetworkHooks rather than a vanilla packet.
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
