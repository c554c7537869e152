/*
 * Routes spell damage from the mod's entities onto a target, choosing between the platform hurt
 * call, a split where part of the amount is taken straight from health, and a compensating path
 * that re-applies damage the hurt call absorbed. applyDamage is the entry point: it resolves the
 * caster, may swap the type to ORIGIN_MAGIC, scales and clamps the amount, then tries the sorcerer
 * compatibility split, then the direct-health split with its force-kill checks, and finally raw or
 * bypass delivery. Two thread-local flags carry state across nested calls, and per-group cooldown
 * ticks live in one shared static map. Switches, fractions and limits are read from the common
 * config on every call.
 */
package com.zaldator.barrier_spell.util;

import com.zaldator.barrier_spell.BarrierSpell;
import com.zaldator.barrier_spell.config.BSCommonConfig;
import com.zaldator.barrier_spell.entity.barrier.AutoArrowProjectile;
import com.zaldator.barrier_spell.entity.barrier.AutoJavelinProjectile;
import com.zaldator.barrier_spell.entity.barrier.AutoLanceProjectile;
import com.zaldator.barrier_spell.entity.barrier.BarrierEntity;
import com.zaldator.barrier_spell.entity.barrier.CannonMagicEntity;
import com.zaldator.barrier_spell.entity.barrier.DeviceArrayBeamEntity;
import com.zaldator.barrier_spell.entity.barrier.DeviceChaseBeamEntity;
import com.zaldator.barrier_spell.entity.barrier.DeviceCounterProjectile;
import com.zaldator.barrier_spell.entity.barrier.DeviceMissileProjectile;
import com.zaldator.barrier_spell.entity.barrier.DeviceSuppressBeamEntity;
import com.zaldator.barrier_spell.entity.barrier.DeviceVulcanBeamEntity;
import com.zaldator.barrier_spell.entity.barrier.ElementSlashEntity;
import com.zaldator.barrier_spell.entity.barrier.EsotericMissileProjectile;
import com.zaldator.barrier_spell.entity.barrier.FamiliaBlizzardAoeEntity;
import com.zaldator.barrier_spell.entity.barrier.FamiliaImperialRayEntity;
import com.zaldator.barrier_spell.entity.barrier.FamiliaLightningEntity;
import com.zaldator.barrier_spell.entity.barrier.FamiliaMeteorEntity;
import com.zaldator.barrier_spell.entity.barrier.FinaleBeamEntity;
import com.zaldator.barrier_spell.entity.barrier.GuandianBeamProjectile;
import com.zaldator.barrier_spell.entity.barrier.ReunionSwordEntity;
import com.zaldator.barrier_spell.entity.barrier.StormAoeEntity;
import com.zaldator.barrier_spell.entity.mobs.EsotericSorcererEntity;
import com.zaldator.barrier_spell.registries.BSDamageTypeRegistry;
import com.zaldator.barrier_spell.trial.EsotericTrialManager;

import io.redspace.ironsspellbooks.damage.DamageSources;

import java.util.EnumMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

/**
 * Static-only helper; the private constructor prevents instances, and all mutable state is held in
 * the thread-locals and the cooldown map.
 */
public final class BSDamageSources {

    /* 【DEBUG】真血扣血流程的调试日志开关。 */
    private static final boolean DEBUG_VITAL = true;
    /**
     * Counts applyDamage calls across all threads; only the first 25 produce an ENTER log line,
     * while the later ARRIVE, ROUTE and APPLY lines are not limited by it.
     */
    private static final AtomicLong ENTER_LOG = new AtomicLong();

    /**
     * True while this thread is inside a nested hurt call issued from here; if applyDamage is
     * reached again on this thread during that call, the sorcerer split, the direct-health split
     * and bypass compatibility are all skipped, so the amount is not split a second time.
     */
    private static final ThreadLocal<Boolean> PATCHING_DAMAGE = ThreadLocal.withInitial(() -> false);
    /**
     * 当前线程是否处于"强制真血扣血"路径内。
     * 由 {@link #applyDirectHealthPortion} 设为 true 后，
     * {@link #applyDamage} 跳过法术缩放、试炼封顶与分段冷却，按传入数值全额直扣。
     */
    private static final ThreadLocal<Boolean> DIRECT_HEALTH_PORTION = ThreadLocal.withInitial(() -> false);
    /**
     * Entity types in this tag are dummies: they never take the direct-health split, and under
     * bypass compatibility they get raw delivery instead of the compensating path.
     */
    private static final TagKey<EntityType<?>> DUMMY_TYPES =
            TagKey.m_203882_(Registries.f_256939_, new ResourceLocation("esoteric_spell", "dummy"));
    /**
     * Persistent-data key for the amount deliverBypassingHurt expects the first delivery to deal;
     * it is written before that delivery and removed in a finally block, so it only exists during
     * the call.
     */
    public static final String EXPECTED_DAMAGE_TAG = "esoteric_spell:expected_origin_damage";
    /**
     * Persistent-data flag set only while deliverBypassingHurt re-applies missing damage; if it is
     * already present on entry, that method delivers raw damage once and does not patch again.
     */
    public static final String PATCHING_DAMAGE_TAG = "esoteric_spell:patching_origin_damage";

    /**
     * Any entity that is not living, including null, returns false because the instanceof check
     * fails.
     */
    public static boolean isDummyTarget(Entity target) {
        return target instanceof LivingEntity living && living.m_6095_().m_204039_(DUMMY_TYPES);
    }

    private BSDamageSources() {}

    /**
     * Builds a source with no direct or causing entity from the level's damage-type registry
     * entry.
     */
    public static DamageSource source(Level level, ResourceKey<DamageType> type) {
        return new DamageSource(holder(level, type));
    }

    public static DamageSource source(Level level, ResourceKey<DamageType> type,
                                      @Nullable Entity direct, @Nullable Entity causing) {
        // Direct and causing entities may be null; applyDamage passes the resolved caster for
        // both.
        return new DamageSource(holder(level, type), direct, causing);
    }

    public static DamageSource hasSource(Level level, ResourceKey<DamageType> type, @Nullable Entity entity) {
        return source(level, type, entity, entity);
    }

    /** 以解析出的施法者构造伤害来源，判断其是否通过真血来源过滤。 */
    public static boolean isDirectHealthSourceAllowed(Level level, ResourceKey<DamageType> type,
                                                      @Nullable Entity directEntity, @Nullable Entity causingEntity) {
        // Builds the source the same way applyDamage does, with the resolved caster in both slots,
        // so the gate decision matches what applyDamage would see for that type.
        Entity owner = resolveCaster(directEntity, causingEntity);
        return passesDirectHealthSourceGate(source(level, type, owner, owner), owner);
    }

    /**
     * Returns true when the damage counts as handled, including when clamping removes it all or
     * the direct share was taken; otherwise returns what the final raw or bypass delivery returns.
     * Scaling runs before trial clamping, and both run before any split, so later fractions and
     * caps act on the already-scaled amount.
     */
    public static boolean applyDamage(Entity target, float amount, ResourceKey<DamageType> type,
                                      @Nullable Entity directEntity, @Nullable Entity causingEntity) {
        if (DEBUG_VITAL && ENTER_LOG.getAndIncrement() < 25) {
            BarrierSpell.LOGGER.info("[esotericVital] ENTER target={} amount={} type={} byPlayer={} hp={}",
                    target.m_7755_().getString(), amount, type.m_135782_(), BSSpellUtils.isPlayerSide(causingEntity),
                    target instanceof LivingEntity living ? living.m_21223_() : -1f);
        }
        Entity owner = resolveCaster(directEntity, causingEntity);
        // When the trial manager asks for it, the type becomes ORIGIN_MAGIC, which later forces
        // the direct path, a direct fraction of 1.0, bypass delivery and raw delivery that clears
        // invulnerability.
        boolean summonSpecialDamage = EsotericTrialManager.shouldUseSummonSpecialDamage(owner, target);
        ResourceKey<DamageType> effectiveType = summonSpecialDamage ? BSDamageTypeRegistry.ORIGIN_MAGIC : type;
        DamageSource source = source(target.m_9236_(), effectiveType, owner, owner);
        // The && binds tighter than ||, so invulnerability is zeroed for any ORIGIN_MAGIC source,
        // and for a sorcerer caster only when the config switch is on.
        boolean zeroTargetInvulnerability = source.m_276093_(BSDamageTypeRegistry.ORIGIN_MAGIC)
                || owner instanceof EsotericSorcererEntity
                && BSCommonConfig.ESOTERIC_SORCERER_ZERO_IFRAMES.get();
        // A trial player with a running invulnerability timer keeps it; everyone else, or a trial
        // player whose timer is already 0, has it cleared before any damage is dealt.
        if (zeroTargetInvulnerability && target instanceof LivingEntity living
                && (living.f_19802_ <= 0 || !EsotericTrialManager.isTrialPlayer(living))) {
            living.f_19802_ = 0;
        }

        /* 魔法类伤害（BARRIER_MAGIC_TAG 或 ORIGIN_MAGIC）在此按法术统一缩放一次；
         * 真血调用路径与对自身的伤害不缩放。法术 key 优先取当前施法上下文，其次按直接伤害实体推断。 */
        if (!DIRECT_HEALTH_PORTION.get() && amount > 0.0F && owner != target
                && (source.m_269533_(BSDamageTypeRegistry.BARRIER_MAGIC_TAG)
                || source.m_276093_(BSDamageTypeRegistry.ORIGIN_MAGIC))) {
            String spellKey = BSSpellUtils.currentSpellKey();
            // The current spell context wins; the direct entity is only consulted when there is
            // none, and a null key is passed on to scaleSpellDamage unchanged.
            if (spellKey == null) spellKey = resolveSpellKey(directEntity);
            amount = BSSpellUtils.scaleSpellDamage(spellKey, amount);
        }

        /* 交由试炼管理器对本次伤害封顶（真血调用路径不再封顶）。 */
        if (!DIRECT_HEALTH_PORTION.get() && amount > 0.0F && target instanceof LivingEntity clampedTarget) {
            // Callers through applyDirectHealthPortion skip this cap; everyone else is clamped
            // after scaling, so the cap compares against the scaled amount.
            amount = EsotericTrialManager.clampDamage(clampedTarget, owner, amount);
            if (amount <= 0.0F) {
                /* 已被封顶至 0：视为已处理，返回 true。 */
                return true;
            }
        }

        // Sorcerer split: a compat fraction of the amount, limited by the per-hit cap, is taken
        // through UnsafeHealthDamage and the remainder goes through raw delivery. Example: amount
        // 20 with a listed fraction of 0.25 and no cap takes 5 directly and delivers 15 raw. If
        // the direct part is 0 or UnsafeHealthDamage.apply fails, control falls through with the
        // full amount.
        if (target instanceof EsotericSorcererEntity sorcerer && !PATCHING_DAMAGE.get()) {
            if (canUseSorcererCompat(sorcerer, owner, source)) {
                float bypassAmount = amount * getCompatFraction(owner, source);
                bypassAmount = limitCompatAmount(sorcerer, source, bypassAmount, owner); // 单次上限封顶
                if (bypassAmount > 0.0F && UnsafeHealthDamage.apply(sorcerer, source, bypassAmount)) {
                    float defendedAmount = amount - bypassAmount;
                    // A remainder at or below 0.0001 is treated as float noise and skipped.
                    if (defendedAmount <= 0.0001F) {
                        return true;
                    }
                    return applyRawDamage(sorcerer, defendedAmount, source);
                }
            }
        }

        // 直接扣血路径：仅限 shouldUseDirectHealth 判定通过的伤害、非 patch 重发、目标不是假人。
        // 其它伤害继续走下方原逻辑。
        if (target instanceof LivingEntity livingTarget
                && shouldUseDirectHealth(source, owner)
                && !PATCHING_DAMAGE.get()
                && !isDummyTarget(target)) {
            if (DEBUG_VITAL) BarrierSpell.LOGGER.info("[esotericVital] ARRIVE target={} amount={} type={} playerSide={} magicTag={}:{} origin={}",
                    target.m_7755_().getString(), amount, type.m_135782_(),
                    BSSpellUtils.isPlayerSide(owner),
                    source.m_269533_(BSDamageTypeRegistry.BARRIER_MAGIC_TAG),
                    source.m_269533_(BSDamageTypeRegistry.MAGIC_DAMAGE_TAG),
                    source.m_276093_(BSDamageTypeRegistry.ORIGIN_MAGIC));
            /* 按来源分组分段：真血只占本次伤害的 directFraction，其余走原版 hurt；
             * 直扣部分受分组命中冷却约束，冷却未过时整笔伤害走原版 hurt。
             * 真血调用路径全额直扣、不受冷却限制。 */
            float directAmount = amount * (DIRECT_HEALTH_PORTION.get() ? 1.0F : directFraction(source));
            // passesDirectCooldown records the current tick when it passes, so the group's
            // cooldown starts here even if the direct share later fails to apply.
            boolean cooldownOk = DIRECT_HEALTH_PORTION.get() || passesDirectCooldown(livingTarget, source);
            float normalAmount = cooldownOk ? amount - directAmount : amount;
            if (normalAmount > 0.0001F) {
                /* 非真血部分：走原版 hurt。 */
                boolean prevPatch = PATCHING_DAMAGE.get();
                PATCHING_DAMAGE.set(true);
                // Exceptions from the hurt call are swallowed so the direct share still runs after
                // it.
                try {
                    livingTarget.m_6469_(source, normalAmount);
                } catch (Throwable ignored) {
                } finally {
                    // The previous value is restored rather than cleared, so an outer patching
                    // flag on this thread survives.
                    PATCHING_DAMAGE.set(prevPatch);
                }
            }
            // The normal share has already been delivered; when the cooldown blocked the direct
            // share or it rounds to nothing, the call ends here as handled.
            if (!cooldownOk || directAmount <= 0.0001F) {
                return true;
            }
            // Sorcerers are excluded from both the boss-cap compat and UnsafeHealthDamage; for
            // them applied stays false, no force kill is tried, and the direct share reaches the
            // delivery at the end.
            boolean isBypassable = !(livingTarget instanceof EsotericSorcererEntity)
                    && !livingTarget.m_6095_().m_204039_(DUMMY_TYPES);
            /* 扣血前血量取 getHealth 与自定义血量槽中的较大值。 */
            float healthBefore = Math.max(livingTarget.m_21223_(), UnsafeHealthDamage.maxHealthSlotValue(livingTarget));
            boolean applied = false;
            /* 已由 BSBossDamageCapCompat 处理时，下方不再强制击杀。 */
            boolean specialHandled = false;
            if (isBypassable) {
                // A true result means the compat layer dealt the damage, so applied is set and the
                // force kill below is skipped.
                specialHandled = BSBossDamageCapCompat.tryApplyDamage(livingTarget, source, directAmount, summonSpecialDamage);
                if (!specialHandled) {
                    /* 自定义血量槽，或数据槽中的血量与 getHealth 不一致时，视为自定义血量机制。 */
                    boolean customHealth = UnsafeHealthDamage.hasCustomHealthSlot(livingTarget, healthBefore)
                            || Math.abs(UnsafeHealthDamage.readAccessor(livingTarget.m_20088_(), LivingEntity.f_20961_, healthBefore) - healthBefore) > 0.01f;
                    if (DEBUG_VITAL) BarrierSpell.LOGGER.info("[esotericVital] ROUTE target={} customHealth={} hp={} slotHealth={}",
                            target.m_7755_().getString(), customHealth, healthBefore,
                            UnsafeHealthDamage.readAccessor(livingTarget.m_20088_(), LivingEntity.f_20961_, healthBefore));
                    /* 自定义血量先尝试 applyRealHealth，失败再回退 apply；其余直接 apply。 */
                    if (customHealth) {
                        applied = UnsafeHealthDamage.applyRealHealth(livingTarget, source, directAmount);
                        if (!applied) applied = UnsafeHealthDamage.apply(livingTarget, source, directAmount);
                    } else {
                        applied = UnsafeHealthDamage.apply(livingTarget, source, directAmount);
                    }
                } else {
                    applied = true;
                }
            }
            if (DEBUG_VITAL) BarrierSpell.LOGGER.info("[esotericVital] APPLY applied={} hpAfter={}", applied, livingTarget.m_21223_());
            /* 死亡判定：扣血前血量不超过本次直扣量、自定义血量槽已空或目标已死，
             * 且满足强制击杀阈值、开关、保护期与试炼保护条件时，强制击杀。 */
            if (applied) {
                // hpEmpty only counts when the target has the custom slot field and that slot
                // reads 0.001 or less.
                boolean hpEmpty = UnsafeHealthDamage.hasCustomHealthSlotField(livingTarget)
                        && UnsafeHealthDamage.maxHealthSlotValue(livingTarget) <= 0.001F;
                // Example: healthBefore 6 and directAmount 8 meets the health condition; with the
                // threshold switch off, force kill enabled, no grace period and no trial
                // protection, forceKill runs. Its result is ignored and true is returned either
                // way.
                if (isBypassable
                        && !livingTarget.m_213877_()
                        && !specialHandled
                        && (healthBefore <= directAmount + 0.0001F || hpEmpty || livingTarget.m_21224_())
                        && isBelowForceKillThreshold(livingTarget)
                        && BSCommonConfig.ESOTERIC_FORCE_KILL_ENABLED.get()
                        && !UnsafeHealthDamage.isGracePeriodActive(livingTarget)
                        && !EsotericTrialManager.isProtectedFromForceKill(livingTarget)) {
                    UnsafeHealthDamage.forceKill(livingTarget, source);
                }
                return true;
            }
            {
                /* 直扣失败时同样按上述条件尝试强制击杀；成功则结束，否则回落到下方原逻辑。 */
                boolean hpEmpty = UnsafeHealthDamage.hasCustomHealthSlotField(livingTarget)
                        && UnsafeHealthDamage.maxHealthSlotValue(livingTarget) <= 0.001F;
                // Unlike the branch above, the result of forceKill decides the outcome: only a
                // successful kill returns true, otherwise the direct share falls to the delivery
                // below.
                if (isBypassable && !livingTarget.m_213877_()
                        && (healthBefore <= directAmount + 0.0001F || hpEmpty || livingTarget.m_21224_())
                        && isBelowForceKillThreshold(livingTarget)
                        && BSCommonConfig.ESOTERIC_FORCE_KILL_ENABLED.get()
                        && !UnsafeHealthDamage.isGracePeriodActive(livingTarget)
                        && !EsotericTrialManager.isProtectedFromForceKill(livingTarget)
                        && UnsafeHealthDamage.forceKill(livingTarget, source)) {
                    return true;
                }
            }
            // The normal share already went through hurt above, so only the direct share is left.
            // The invulnerability that hurt left is cleared so it does not absorb that share.
            if (normalAmount > 0.0001F) livingTarget.f_19802_ = 0;
            // Example: with 12 already sent through hurt and 8 left as the direct share, the
            // delivery below receives 8.
            amount = directAmount;
        }

        // Dummies that qualify for bypass compatibility take raw delivery, other qualifying living
        // targets go through deliverBypassingHurt, and everything else gets raw delivery.
        try {
            if (target.m_6095_().m_204039_(DUMMY_TYPES) && shouldUseBypassCompat(target, source)) {
                return applyRawDamage(target, amount, source);
            }
            if (shouldUseBypassCompat(target, source)) {
                return deliverBypassingHurt((LivingEntity) target, amount, source);
            }
            return applyRawDamage(target, amount, source);
        } finally {
            // Clearing the timer again after delivery means a further hit in the same tick is not
            // absorbed by invulnerability this hit left behind.
            if (zeroTargetInvulnerability && target instanceof LivingEntity living) {
                living.f_19802_ = 0;
            }
        }
    }

    /**
     * 强制真血扣血：以 DIRECT_HEALTH_PORTION 标记调用 {@link #applyDamage}，
     * 传入的数值应为已缩放后的最终伤害，不再缩放、封顶或分段。
     */
    public static boolean applyDirectHealthPortion(Entity target, float amount, ResourceKey<DamageType> type,
                                                   @Nullable Entity directEntity, @Nullable Entity causingEntity) {
        // Zero or negative amounts count as handled without touching the flag or the target.
        if (amount <= 0.0F) {
            return true;
        }
        // The previous flag value is restored in finally, so nested calls and exceptions leave
        // this thread's state as it was.
        boolean previous = DIRECT_HEALTH_PORTION.get();
        DIRECT_HEALTH_PORTION.set(true);
        try {
            return applyDamage(target, amount, type, directEntity, causingEntity);
        } finally {
            DIRECT_HEALTH_PORTION.set(previous);
        }
    }

    /**
     * Prefers a living causing entity, then the living owner of a projectile direct entity, and
     * otherwise returns the direct entity as is, which may be null or not living.
     */
    private static Entity resolveCaster(@Nullable Entity directEntity, @Nullable Entity causingEntity) {
        if (causingEntity instanceof LivingEntity) {
            return causingEntity;
        }
        if (directEntity instanceof Projectile projectile && projectile.m_19749_() instanceof LivingEntity owner) {
            return owner;
        }
        return directEntity;
    }

    /**
     * Returns true when the threshold switch is off or health is already at or below 0. In
     * percentage mode max health is floored at 1 so the division cannot be by zero; example: 4
     * health of 40 max is 0.1, which passes a 0.1 threshold.
     */
    private static boolean isBelowForceKillThreshold(LivingEntity target) {
        if (!BSCommonConfig.ESOTERIC_FORCE_KILL_THRESHOLD_ENABLED.get()) {
            return true;
        }
        float health = target.m_21223_();
        if (health <= 0.0F) {
            return true;
        }
        if (BSCommonConfig.ESOTERIC_FORCE_KILL_THRESHOLD_PERCENTAGE_MODE.get()) {
            float max = Math.max(1.0F, target.m_21233_());
            return health / max <= BSCommonConfig.ESOTERIC_FORCE_KILL_THRESHOLD_PERCENTAGE.get().floatValue();
        }
        return health <= BSCommonConfig.ESOTERIC_FORCE_KILL_THRESHOLD_FIXED.get().floatValue();
    }

    /**
     * 是否走直接扣血路径。
     * - 总开关关闭：false。
     * - ORIGIN_MAGIC：true。
     * - 未通过来源过滤：false。
     * - 具备根源能力的秘术师造成的法术伤害：true。
     * - BARRIER_MAGIC_TAG：bypass 兼容或魔法真血开关任一开启即 true。
     * - 其它：魔法真血开关开启且为 MAGIC_DAMAGE_TAG 时 true。
     */
    private static boolean shouldUseDirectHealth(DamageSource source, @Nullable Entity causingEntity) {
        if (!BSCommonConfig.ESOTERIC_DIRECT_HEALTH_ENABLED.get()) {
            return false;
        }
        // ORIGIN_MAGIC is checked before the source gate, so it takes the direct path whoever the
        // caster is.
        if (source.m_276093_(BSDamageTypeRegistry.ORIGIN_MAGIC)) {
            return true;
        }
        if (!passesDirectHealthSourceGate(source, causingEntity)) {
            return false;
        }
        // Such a sorcerer always passes the gate above, so this case is reached for it whenever
        // the master switch is on.
        if (causingEntity instanceof EsotericSorcererEntity sorcerer
                && sorcerer.hasOriginPower() && isSpellDamage(source)) {
            return true;
        }
        if (source.m_269533_(BSDamageTypeRegistry.BARRIER_MAGIC_TAG)) {
            return BSCommonConfig.ESOTERIC_MAGIC_DAMAGE_BYPASS_COMPAT.get()
                    || BSCommonConfig.ESOTERIC_MAGIC_DAMAGE_DIRECT_HEALTH.get();
        }
        return BSCommonConfig.ESOTERIC_MAGIC_DAMAGE_DIRECT_HEALTH.get()
                && source.m_269533_(BSDamageTypeRegistry.MAGIC_DAMAGE_TAG);
    }

    /**
     * 真血来源过滤：开启"仅玩家方来源"时，法术伤害只有来自玩家方或具备根源能力的秘术师才放行；
     * 非法术伤害一律放行。
     */
    private static boolean passesDirectHealthSourceGate(DamageSource source, @Nullable Entity causingEntity) {
        if (!BSCommonConfig.ESOTERIC_DIRECT_HEALTH_PLAYER_SOURCE_ONLY.get()) return true; // 过滤关闭：全部放行
        if (!isSpellDamage(source)) return true; // 非法术伤害：放行
        // 具备根源能力的秘术师视同玩家方
        if (causingEntity instanceof EsotericSorcererEntity sorcerer && sorcerer.hasOriginPower()) return true;
        return BSSpellUtils.isPlayerSide(causingEntity);
    }

    /* ===========================================================
     * 真血部分按来源分组：各组有自己的直扣占比、命中冷却（以服务端 game time tick 计）
     * 以及直扣量的下限/上限配置。
     * =========================================================== */

    /** 伤害来源分组：ORIGIN 根源魔法 / ESOTERIC 开启 bypass 兼容时的 BARRIER_MAGIC_TAG / TAG 其它魔法 / NONE 非魔法。 */
    public enum DirectGroup { ORIGIN, ESOTERIC, TAG, NONE }

    /**
     * Last tick a direct hit passed, per group; the map is static and not keyed by target, so a
     * cooldown started by a hit on one target also blocks direct hits of that group on every other
     * target.
     */
    private static final EnumMap<DirectGroup, Long> DIRECT_GROUP_COOLDOWN_TICK =
            new EnumMap<>(DirectGroup.class);

    /** 按来源分组：ORIGIN_MAGIC 归 ORIGIN；BARRIER_MAGIC_TAG 视 bypass 兼容开关归 ESOTERIC 或 TAG；MAGIC_DAMAGE_TAG 归 TAG；其余 NONE。 */
    public static DirectGroup resolveDirectGroup(DamageSource source) {
        // Checks run in order, so a source that is ORIGIN_MAGIC and also carries a magic tag is
        // ORIGIN, and a BARRIER_MAGIC_TAG source is never plain TAG while bypass compatibility is
        // on.
        if (source == null) return DirectGroup.NONE;
        if (source.m_276093_(BSDamageTypeRegistry.ORIGIN_MAGIC)) return DirectGroup.ORIGIN;
        if (source.m_269533_(BSDamageTypeRegistry.BARRIER_MAGIC_TAG)) {
            return BSCommonConfig.ESOTERIC_MAGIC_DAMAGE_BYPASS_COMPAT.get() ? DirectGroup.ESOTERIC : DirectGroup.TAG;
        }
        if (source.m_269533_(BSDamageTypeRegistry.MAGIC_DAMAGE_TAG)) return DirectGroup.TAG;
        return DirectGroup.NONE;
    }

    /** 按直接伤害实体推断法术 key；无法识别时返回 null。 */
    @Nullable
    public static String resolveSpellKey(@Nullable Entity direct) {
        // Classes are matched in order, so a subclass of an earlier type gets that earlier key;
        // BarrierEntity supplies its own id instead of a fixed key.
        if (direct == null) return null;
        if (direct instanceof CannonMagicEntity) return "cannon_magic";
        if (direct instanceof FinaleBeamEntity) return "finale_magic";
        if (direct instanceof BarrierEntity be) return be.getSpellId();
        if (direct instanceof ElementSlashEntity) return "element_slash";
        if (direct instanceof ReunionSwordEntity) return "union_sword";
        if (direct instanceof GuandianBeamProjectile) return "guandian_beam_magic";
        if (direct instanceof EsotericMissileProjectile) return "esoteric_missile";
        if (direct instanceof AutoArrowProjectile) return "auto_arrow_magic";
        if (direct instanceof AutoJavelinProjectile) return "auto_javelin_magic";
        if (direct instanceof AutoLanceProjectile) return "auto_lances_magic";
        if (direct instanceof DeviceMissileProjectile) return "missile_device";
        if (direct instanceof DeviceCounterProjectile) return "counter_device";
        if (direct instanceof DeviceChaseBeamEntity) return "chase_device";
        if (direct instanceof DeviceVulcanBeamEntity) return "vulcan_device";
        if (direct instanceof DeviceSuppressBeamEntity) return "suppress_device";
        if (direct instanceof DeviceArrayBeamEntity) return "array_device";
        if (direct instanceof FamiliaBlizzardAoeEntity) return "familia_blizzard";
        if (direct instanceof FamiliaImperialRayEntity) return "familia_imperial_ray";
        if (direct instanceof FamiliaLightningEntity) return "familia_lightning";
        if (direct instanceof FamiliaMeteorEntity) return "familia_meteor";
        if (direct instanceof StormAoeEntity) return "storm_magic";
        return null;
    }

    /** 该伤害来源的直扣占比（仅 ORIGIN 始终全额 1.0；其余走 Config，clamp 到 [0,1]）。 */
    public static float directFraction(DamageSource source) {
        DirectGroup g = resolveDirectGroup(source);
        // ORIGIN returns 1.0 without reading config, and TAG and NONE both read the TAG fraction.
        // Example: a configured 1.5 becomes 1.0 and -0.2 becomes 0.
        if (g == DirectGroup.ORIGIN) return 1.0F;
        double f = g == DirectGroup.ESOTERIC
                ? BSCommonConfig.ESOTERIC_BYPASS_DIRECT_FRACTION.get()
                : BSCommonConfig.ESOTERIC_TAG_DIRECT_FRACTION.get();
        return (float) Math.max(0.0, Math.min(1.0, f));
    }

    /** 是否已过该来源分组的命中冷却(ticks)；冷却为 0 时不限制。通过时记录本次 tick。 */
    public static boolean passesDirectCooldown(LivingEntity target, DamageSource source) {
        DirectGroup g = resolveDirectGroup(source);
        int cd = 0;
        // Only ESOTERIC and TAG have cooldowns; ORIGIN and NONE keep cd at 0 and always pass.
        if (g == DirectGroup.ESOTERIC) cd = BSCommonConfig.ESOTERIC_BYPASS_DIRECT_COOLDOWN_TICKS.get();
        else if (g == DirectGroup.TAG) cd = BSCommonConfig.ESOTERIC_TAG_DIRECT_COOLDOWN_TICKS.get();
        if (cd <= 0) return true;
        // A null target or one on a client level always passes and records nothing.
        if (target == null || !(target.m_9236_() instanceof ServerLevel sl)) return true;
        long now = sl.m_46467_();
        Long last = DIRECT_GROUP_COOLDOWN_TICK.get(g);
        // Example: cooldown 10 and last 100: ticks 100 to 109 fail, tick 110 passes and records
        // 110. A failed check leaves the stored tick unchanged.
        if (last != null && now - last < cd) return false;
        DIRECT_GROUP_COOLDOWN_TICK.put(g, now);
        return true;
    }

    /** 按分组的下限/上限（固定值或目标最大生命百分比）夹取直扣伤害。 */
    public static float clampDirectHealthAmount(LivingEntity target, float amount, DamageSource source) {
        if (amount <= 0.0F || target == null) return amount;
        DirectGroup g = resolveDirectGroup(source);
        if (g == DirectGroup.NONE) return amount;
        /* 优雅退场的召唤物不受分组上下限影响。 */
        if (EsotericTrialManager.isGracefulExitSummon(target)) return amount;
        // A limit of 0 means none. The floor is applied before the cap, so when the floor exceeds
        // the cap the cap wins; example: amount 3, floor 5, cap 4 gives 4.
        float floor = groupDirectLimit(target, g, true);
        float cap = groupDirectLimit(target, g, false);
        float result = amount;
        if (floor > 0.0F) result = Math.max(result, floor);
        if (cap > 0.0F) result = Math.min(result, cap);
        return result;
    }

    /**
     * Returns 0 for a disabled limit, the NONE group or a negative value. In percentage mode the
     * value multiplies max health; example: 0.25 of 80 max health gives a limit of 20.
     */
    private static float groupDirectLimit(LivingEntity target, DirectGroup g, boolean floor) {
        boolean enabled;
        boolean pct;
        double value;
        switch (g) {
            case ORIGIN -> {
                enabled = floor ? BSCommonConfig.ESOTERIC_ORIGIN_DIRECT_FLOOR_ENABLED.get() : BSCommonConfig.ESOTERIC_ORIGIN_DIRECT_CAP_ENABLED.get();
                pct = floor ? BSCommonConfig.ESOTERIC_ORIGIN_DIRECT_FLOOR_PERCENTAGE_MODE.get() : BSCommonConfig.ESOTERIC_ORIGIN_DIRECT_CAP_PERCENTAGE_MODE.get();
                value = floor ? (pct ? BSCommonConfig.ESOTERIC_ORIGIN_DIRECT_FLOOR_PERCENTAGE.get() : BSCommonConfig.ESOTERIC_ORIGIN_DIRECT_FLOOR_FIXED.get())
                              : (pct ? BSCommonConfig.ESOTERIC_ORIGIN_DIRECT_CAP_PERCENTAGE.get() : BSCommonConfig.ESOTERIC_ORIGIN_DIRECT_CAP_FIXED.get());
            }
            case ESOTERIC -> {
                enabled = floor ? BSCommonConfig.ESOTERIC_BYPASS_DIRECT_FLOOR_ENABLED.get() : BSCommonConfig.ESOTERIC_BYPASS_DIRECT_CAP_ENABLED.get();
                pct = floor ? BSCommonConfig.ESOTERIC_BYPASS_DIRECT_FLOOR_PERCENTAGE_MODE.get() : BSCommonConfig.ESOTERIC_BYPASS_DIRECT_CAP_PERCENTAGE_MODE.get();
                value = floor ? (pct ? BSCommonConfig.ESOTERIC_BYPASS_DIRECT_FLOOR_PERCENTAGE.get() : BSCommonConfig.ESOTERIC_BYPASS_DIRECT_FLOOR_FIXED.get())
                              : (pct ? BSCommonConfig.ESOTERIC_BYPASS_DIRECT_CAP_PERCENTAGE.get() : BSCommonConfig.ESOTERIC_BYPASS_DIRECT_CAP_FIXED.get());
            }
            case TAG -> {
                enabled = floor ? BSCommonConfig.ESOTERIC_TAG_DIRECT_FLOOR_ENABLED.get() : BSCommonConfig.ESOTERIC_TAG_DIRECT_CAP_ENABLED.get();
                pct = floor ? BSCommonConfig.ESOTERIC_TAG_DIRECT_FLOOR_PERCENTAGE_MODE.get() : BSCommonConfig.ESOTERIC_TAG_DIRECT_CAP_PERCENTAGE_MODE.get();
                value = floor ? (pct ? BSCommonConfig.ESOTERIC_TAG_DIRECT_FLOOR_PERCENTAGE.get() : BSCommonConfig.ESOTERIC_TAG_DIRECT_FLOOR_FIXED.get())
                              : (pct ? BSCommonConfig.ESOTERIC_TAG_DIRECT_CAP_PERCENTAGE.get() : BSCommonConfig.ESOTERIC_TAG_DIRECT_CAP_FIXED.get());
            }
            default -> { return 0.0F; }
        }
        if (!enabled) return 0.0F;
        double v = pct ? target.m_21233_() * value : value;
        return (float) Math.max(0.0, v);
    }

    /**
     * ORIGIN_MAGIC defers to the sorcerer itself; otherwise the caster must be living. A listed
     * source passes unless the player-source-only switch is on and the caster is not player side;
     * an unlisted source needs the unsafe-damage switch and the full direct-health decision.
     */
    private static boolean canUseSorcererCompat(EsotericSorcererEntity target, @Nullable Entity causingEntity, DamageSource source) {
        if (source.m_276093_(BSDamageTypeRegistry.ORIGIN_MAGIC)) {
            return target.canReceiveOriginDamageBypass();
        }
        if (!(causingEntity instanceof LivingEntity)) {
            return false;
        }
        if (causingEntity instanceof EsotericSorcererEntity sorcerer && sorcerer.hasOriginPower() && isSpellDamage(source)) {
            return true;
        }
        if (!sourceMatchesCompatList(source)) {
            return BSCommonConfig.ESOTERIC_SORCERER_UNSAFE_DAMAGE_ENABLED.get()
                    && shouldUseDirectHealth(source, causingEntity); // 不在兼容列表：需开关开启且走直接扣血路径
        }
        return !BSCommonConfig.ESOTERIC_SORCERER_UNSAFE_DAMAGE_PLAYER_SOURCE_ONLY.get()
                || BSSpellUtils.isPlayerSide(causingEntity);
    }

    /**
     * 是否法术类伤害（BARRIER_MAGIC_TAG 或 MAGIC_DAMAGE_TAG）。
     */
    private static boolean isSpellDamage(DamageSource source) {
        return source.m_269533_(BSDamageTypeRegistry.BARRIER_MAGIC_TAG)
                || source.m_269533_(BSDamageTypeRegistry.MAGIC_DAMAGE_TAG);
    }

    /**
     * 秘术师兼容扣血比例：根源魔法或具备根源能力的施法者造成的法术伤害为 1.0；
     * 兼容列表匹配时取列表值；其余为 1.0。
     */
    private static float getCompatFraction(@Nullable Entity causingEntity, DamageSource source) {
        if (source.m_276093_(BSDamageTypeRegistry.ORIGIN_MAGIC)) {
            return 1.0F;
        }
        if (causingEntity instanceof EsotericSorcererEntity sorcerer && sorcerer.hasOriginPower() && isSpellDamage(source)) {
            return 1.0F;
        }
        // A listed entry returns its clamped fraction; an unlisted source falls to 1.0, so the
        // whole amount is tried directly.
        Float listed = getListedFraction(source);
        if (listed != null) {
            return listed;
        }
        return 1.0F;
    }

    private static float limitCompatAmount(EsotericSorcererEntity target, DamageSource source, float amount,
                                           @Nullable Entity causingEntity) {
        // ORIGIN_MAGIC is never capped. BARRIER_MAGIC_TAG sources use the esoteric cap whether
        // listed or not; other sources are capped only when listed and the damage-id cap is on.
        if (amount <= 0.0F || source.m_276093_(BSDamageTypeRegistry.ORIGIN_MAGIC)) {
            return amount;
        }
        boolean esoteric = source.m_269533_(BSDamageTypeRegistry.BARRIER_MAGIC_TAG);
        boolean listed = sourceMatchesCompatList(source);
        boolean enabled = esoteric
                ? BSCommonConfig.ESOTERIC_SORCERER_ESOTERIC_DAMAGE_CAP_ENABLED.get()
                : listed && BSCommonConfig.ESOTERIC_SORCERER_DAMAGE_ID_CAP_ENABLED.get();
        if (!enabled) {
            return amount;
        }
        double max = esoteric
                ? (BSCommonConfig.ESOTERIC_SORCERER_ESOTERIC_DAMAGE_CAP_PERCENTAGE_MODE.get()
                ? target.m_21233_() * BSCommonConfig.ESOTERIC_SORCERER_ESOTERIC_DAMAGE_CAP_PERCENTAGE.get()
                : BSCommonConfig.ESOTERIC_SORCERER_ESOTERIC_DAMAGE_CAP_FIXED.get())
                : (BSCommonConfig.ESOTERIC_SORCERER_DAMAGE_ID_CAP_PERCENTAGE_MODE.get()
                ? target.m_21233_() * BSCommonConfig.ESOTERIC_SORCERER_DAMAGE_ID_CAP_PERCENTAGE.get()
                : BSCommonConfig.ESOTERIC_SORCERER_DAMAGE_ID_CAP_FIXED.get());
        // Example: amount 25 with a percentage of 0.1 on 100 max health returns 10; a negative
        // configured cap becomes 0, which yields 0 and makes applyDamage skip the sorcerer split.
        return Math.min(amount, (float) Math.max(0.0, max));
    }

    private static boolean sourceMatchesCompatList(DamageSource source) {
        return getListedFraction(source) != null;
    }

    @Nullable
    private static Float getListedFraction(DamageSource source) {
        // The id compared against the list is the damage type's registry location as a string.
        String id = source.m_269150_().m_203543_()
                .map(key -> key.m_135782_().toString())
                .orElse("");
        for (Object entry : (List<?>) BSCommonConfig.ESOTERIC_SORCERER_UNSAFE_DAMAGE_COMPAT_LIST.get()) {
            // Entries that are not lists of at least two values are skipped, and the first entry
            // whose first value matches wins; later duplicates are never read.
            if (!(entry instanceof List<?> values) || values.size() < 2) continue;
            if (id.equals(String.valueOf(values.get(0)))) {
                try {
                    // The fraction is clamped to [0,1]; a second value that is not a Number throws
                    // ClassCastException, caught here, and the source then counts as unlisted
                    // without searching later entries.
                    return Math.max(0.0F, Math.min(1.0F, ((Number) values.get(1)).floatValue()));
                } catch (RuntimeException ignored) {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * 返回当前线程是否在 patch 重发路径里。
     */
    public static boolean isPatchingDamage() {
        // Lets code outside this class tell whether the current damage comes from a nested hurt
        // call issued by this class.
        return PATCHING_DAMAGE.get();
    }

    private static boolean shouldUseBypassCompat(Entity target, DamageSource source) {
        // Never applies to non-living targets or while a nested hurt call is in progress on this
        // thread.
        if (!(target instanceof LivingEntity) || PATCHING_DAMAGE.get()) {
            return false;
        }
        if (source.m_276093_(BSDamageTypeRegistry.ORIGIN_MAGIC)) {
            return true;
        }
        return BSCommonConfig.ESOTERIC_MAGIC_DAMAGE_BYPASS_COMPAT.get()
                && source.m_269533_(BSDamageTypeRegistry.BARRIER_MAGIC_TAG);
    }

    private static boolean deliverBypassingHurt(LivingEntity target, float amount, DamageSource source) {
        // Client-side levels and non-positive amounts get raw delivery with no compensation.
        if (amount <= 0.0F || target.m_9236_().f_46443_) {
            return applyRawDamage(target, amount, source);
        }

        // 先尝试通过 UnsafeHealthDamage 直接扣血，成功则无需走补偿流程。
        if (!(target instanceof EsotericSorcererEntity) && UnsafeHealthDamage.apply(target, source, amount)) {
            return true;
        }
        if (target instanceof EsotericSorcererEntity) {
            // 秘术师不走直接扣血与补偿，只做普通投送。
            return applyRawDamage(target, amount, source);
        }

        CompoundTag data = target.getPersistentData();
        // Prevents a second round of compensation when this method is reached again for a target
        // that is already being patched.
        if (data.m_128471_(PATCHING_DAMAGE_TAG)) {
            return applyRawDamage(target, amount, source);
        }

        try {
            float healthBefore = target.m_21223_();
            data.m_128350_(EXPECTED_DAMAGE_TAG, amount);
            boolean hurt = applyRawDamage(target, amount, source);
            // Example: health 30, amount 10 and health 26 afterwards give actualDamage 4 and
            // missingDamage 6; a heal during the call is floored to 0 actual damage.
            float actualDamage = Math.max(0.0F, healthBefore - target.m_21223_());
            float missingDamage = amount - actualDamage;
            // Decided from the health before any delivery, so later healing or partial absorption
            // does not change it.
            boolean shouldKill = healthBefore <= amount + 0.0001F;
            if (missingDamage > 0.001F && target.m_6084_()) {
                data.m_128379_(PATCHING_DAMAGE_TAG, true);
                PATCHING_DAMAGE.set(true);
                try {
                    // Cleared so the retry is not absorbed by invulnerability left by the first
                    // delivery.
                    target.f_19802_ = 0;
                    float retryBefore = target.m_21223_();
                    applyRawDamage(target, missingDamage, source);
                    float retryActual = Math.max(0.0F, retryBefore - target.m_21223_());
                    float stillMissing = missingDamage - retryActual;
                    if (stillMissing > 0.001F && target.m_6084_()) {
                        // Whatever the retry also failed to remove is taken through
                        // UnsafeHealthDamage, whose result is not checked; hurt is reported true
                        // regardless.
                        UnsafeHealthDamage.apply(target, source, stillMissing);
                    }
                    hurt = true;
                } finally {
                    // Both the thread flag and the data flag are cleared even if the retry throws.
                    PATCHING_DAMAGE.set(false);
                    data.m_128473_(PATCHING_DAMAGE_TAG);
                }
            }
            // When the target was expected to die, ends at 0 health and its f_20919_ counter is 0
            // or below, the source's entity is passed to m_6703_ if it is living, and then m_6667_
            // is called with the source.
            if (shouldKill && target.m_21223_() <= 0.0F && target.f_20919_ <= 0) {
                if (source.m_7639_() instanceof LivingEntity livingAttacker) {
                    target.m_6703_(livingAttacker);
                }
                target.m_6667_(source);
            }
            return hurt;
        } finally {
            data.m_128473_(EXPECTED_DAMAGE_TAG);
        }
    }

    /**
     * ORIGIN_MAGIC clears invulnerability and calls the entity's own hurt; every other type goes
     * through the Iron's Spells DamageSources.applyDamage, whose result is returned.
     */
    private static boolean applyRawDamage(Entity target, float amount, DamageSource source) {
        if (source.m_276093_(BSDamageTypeRegistry.ORIGIN_MAGIC)) {
            if (target instanceof LivingEntity livingTarget) {
                livingTarget.f_19802_ = 0;
            }
            return target.m_6469_(source, amount);
        }
        return DamageSources.applyDamage(target, amount, source);
    }

    private static Holder<DamageType> holder(Level level, ResourceKey<DamageType> type) {
        // Looks the key up through the level's registry access, so each holder is bound to that
        // level's damage-type registry.
        return level.m_9598_().m_175515_(Registries.f_268580_).m_246971_(type);
    }
}
