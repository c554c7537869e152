/*
 * Copies a player's barrier spell casts onto other casters: the first owned familiar found with
 * the FAMILIA_SYMPHONY effect, on a random roll, and each live owned origin device when the
 * zeroing ring is equipped and config allows it. Each public tryCopy method captures the original
 * cast's values in a CopyAction lambda and passes it to tryStartCopy. That method queues the
 * action as a familiar command, or as PendingDeviceCopy entries that tickPendingDeviceCopies runs
 * once the game time reaches their tick. A thread-local flag, set by runWithoutCopies and while
 * device copies run, makes tryStartCopy return early and silences the chat announcement.
 */
package com.zaldator.barrier_spell.common.spells.barrier;

import com.zaldator.barrier_spell.config.BSCommonConfig;
import com.zaldator.barrier_spell.config.BSSpellData;
import com.zaldator.barrier_spell.entity.barrier.AbstractFamiliarEntity;
import com.zaldator.barrier_spell.entity.barrier.AbstractMagicCircleEntity;
import com.zaldator.barrier_spell.entity.barrier.AutoArrowMagicCircleEntity;
import com.zaldator.barrier_spell.entity.barrier.AutoDeviceEntity;
import com.zaldator.barrier_spell.entity.barrier.AutoJavelinMagicCircleEntity;
import com.zaldator.barrier_spell.entity.barrier.AutoLancesMagicCircleEntity;
import com.zaldator.barrier_spell.entity.barrier.CannonMagicEntity;
import com.zaldator.barrier_spell.entity.barrier.FamiliaMeteorEntity;
import com.zaldator.barrier_spell.entity.barrier.ImpactRingEntity;
import com.zaldator.barrier_spell.entity.barrier.OriginDeviceEntity;
import com.zaldator.barrier_spell.entity.barrier.StormAoeEntity;
import com.zaldator.barrier_spell.item.RisingInoliaRingHelper;
import com.zaldator.barrier_spell.registries.BSDamageTypeRegistry;
import com.zaldator.barrier_spell.registries.BSMobEffectRegistry;
import com.zaldator.barrier_spell.util.BSDamageSources;
import com.zaldator.barrier_spell.util.BSSpellUtils;
import com.zaldator.barrier_spell.util.SpellEntitySourceContext;

import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.api.util.Utils;
import io.redspace.ironsspellbooks.registries.SoundRegistry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class FamiliaSymphonyHandler {
    /**
     * RGB colour of the chat tag and of copied impact casts; BLACK_CAT_COLOR colours the familiar
     * label in the same message.
     */
    private static final int SYMPHONY_COLOR = 0xF0F0F0;
    private static final int BLACK_CAT_COLOR = 0xFF33B5;
    /**
     * Upper clamp for the copied cannon beam diameter, which is 1 + progress / 25, so the clamp
     * only bites above progress 250.
     */
    private static final float CANNON_MAX_BEAM_DIAMETER = 11.0F;
    /**
     * Circle placement tries i = 0..12, 13 heights from 0.5 above the caster's head down in 0.625
     * steps, so the lowest try sits 7.0 below the caster's head.
     */
    private static final int CIRCLE_MAX_POSITION_STEPS = 12;
    private static final float CIRCLE_START_OFFSET = 0.5F;
    private static final float CIRCLE_STEP = 0.625F;
    /**
     * Shared queue filled by tryStartZeroingDeviceCopies and by device laser bursts, and drained
     * by tickPendingDeviceCopies; it keeps entries until they run or their owner or device becomes
     * invalid.
     */
    private static final List<PendingDeviceCopy> PENDING_DEVICE_COPIES = new ArrayList<>();
    // Set while a copy runs so copied casts neither start further copies nor announce themselves.
    private static final ThreadLocal<Boolean> SUPPRESS_COPY_MESSAGE =
            ThreadLocal.withInitial(() -> false);

    private FamiliaSymphonyHandler() {
    }

    /**
     * Restores the earlier flag value instead of clearing it, so nested calls keep suppression on,
     * and the finally block restores it even when the action throws.
     */
    public static void runWithoutCopies(Runnable action) {
        boolean previous = SUPPRESS_COPY_MESSAGE.get();
        SUPPRESS_COPY_MESSAGE.set(true);
        try {
            action.run();
        } finally {
            SUPPRESS_COPY_MESSAGE.set(previous);
        }
    }

    /**
     * Passes no delay or cast time, so the copy runs as soon as the familiar executes it; the ring
     * and damage sphere are centred on the copy caster, not on the original caster.
     */
    public static void tryCopyImpact(Level level, LivingEntity caster, int spellLevel, float radius, float damage, float baseKnockback, float knockbackMultiplier) {
        tryStartCopy(level, caster, "impact_magic", spellLevel, 0, SYMPHONY_COLOR, (copyCaster, owner, multiplier) -> {
            Vec3 center = copyCaster.m_20182_();
            ImpactRingEntity ring = new ImpactRingEntity(level, center, radius, 10);
            level.m_7967_(ring);
            float copiedDamage = damage * multiplier;
            float radiusSq = radius * radius;
            List<LivingEntity> targets = level.m_6443_(LivingEntity.class, new AABB(center.m_82492_(radius, radius, radius), center.m_82520_(radius, radius, radius)), candidate ->
                    candidate != owner && candidate.m_6084_() && candidate.m_20238_(center) <= radiusSq);
            for (LivingEntity target : targets) {
                BSDamageSources.applyDamage(target, copiedDamage, BSDamageTypeRegistry.BARRIER_MAGIC, owner, owner);
                Vec3 away = target.m_20182_().m_82546_(center);
                double dist = away.m_82553_();
                // A target almost at the centre has no usable direction, so a random horizontal
                // one is used and dist is set to 0, leaving only baseKnockback.
                if (dist < 0.01) { away = new Vec3(target.m_217043_().m_188500_() - 0.5, 0, target.m_217043_().m_188500_() - 0.5).m_82541_(); dist = 0; }
                else away = away.m_82541_();
                // The distance term is scaled but not the base: base 1.0, dist 3, multiplier 2
                // gives 1.0 + 0.6 * 2 = 2.2.
                float totalKnockback = baseKnockback + ((float) dist * 0.2F) * knockbackMultiplier;
                target.m_20256_(target.m_20184_().m_82549_(away.m_82490_(totalKnockback)));
                // Marks the target so the changed velocity is sent to clients.
                target.f_19864_ = true;
            }
            announceCopyFixed(owner, "impact_magic", SYMPHONY_COLOR);
        });
    }

    /**
     * The familiar faces the target's position at cast time, but the target is looked up again
     * when the copy runs, so the blast lands where it has moved to.
     */
    public static void tryCopyBlast(Level level, LivingEntity caster, int spellLevel, UUID targetId, float radius, float damage, int castTicks) {
        int delay = getEffectiveCastTicks(caster, castTicks);
        tryStartCopy(level, caster, "blast_magic", spellLevel, delay, 0xDF0000, castTicks, getLivingEntity(level, targetId) == null ? null : getLivingEntity(level, targetId).m_20182_(), (copyCaster, owner, multiplier) -> {
            LivingEntity target = getLivingEntity(level, targetId);
            // A target that is gone or dead cancels the whole copy, including its announcement.
            if (target == null || !target.m_6084_()) return;
            Vec3 center = target.m_20182_();
            float radiusSq = radius * radius;
            // The box reaches only 1 block up and down, and inside it entities are kept by
            // horizontal distance alone.
            List<LivingEntity> targets = level.m_6443_(LivingEntity.class, new AABB(center.m_82492_(radius, 1.0, radius), center.m_82520_(radius, 1.0, radius)), candidate ->
                    candidate != owner && candidate.m_6084_() && horizontalDistanceSq(candidate, center) <= radiusSq);
            for (LivingEntity entity : targets) {
                BSDamageSources.applyDamage(entity, damage * multiplier, BSDamageTypeRegistry.BARRIER_MAGIC, owner, owner);
            }
            announceCopyFixed(owner, "blast_magic", 0xDF0000);
        });
    }

    /**
     * Only the direction and length of the original beam are kept; the copy fires them from the
     * copy caster's eye position, and no look target is passed.
     */
    public static void tryCopyCannon(Level level, LivingEntity caster, int spellLevel, float progress, Vec3 damageStart, Vec3 damageEnd, int castTicks) {
        Vec3 originalLine = damageEnd.m_82546_(damageStart);
        // A beam shorter than 0.01 (squared length under 1.0E-4) has no stable direction to
        // normalise, so nothing is copied.
        if (originalLine.m_82556_() < 1.0E-4) return;
        Vec3 direction = originalLine.m_82541_();
        double range = originalLine.m_82553_();
        int delay = getEffectiveCastTicks(caster, castTicks);
        tryStartCopy(level, caster, "cannon_magic", spellLevel, delay, 0xFFFF00, castTicks, (copyCaster, owner, multiplier) -> {
            Vec3 copiedDamageStart = copyCaster.m_146892_();
            Vec3 copiedDamageEnd = copiedDamageStart.m_82549_(direction.m_82490_(range));
            // The visual beam starts 0.75 below the eye, while damage runs along the eye-level
            // line.
            Vec3 beamStart = copiedDamageStart.m_82492_(0, 0.75, 0);
            // Example: progress 100 gives 1 + 4 = 5; progress 300 would give 13 and is clamped to
            // 11.
            float beamDiameter = Mth.m_14036_(1.0F + progress / 25.0F, 0.0F, CANNON_MAX_BEAM_DIAMETER);
            // Damage scales linearly with progress: progress 50 and multiplier 0.5 give a quarter
            // of the base damage per tick.
            float damagePerTick = CannonMagicSpell.getBaseDamagePerTick() * (progress / 100.0F) * multiplier;
            CannonMagicEntity beam = new CannonMagicEntity(level, beamStart, copiedDamageEnd, owner, beamDiameter, damagePerTick, copiedDamageStart, copiedDamageEnd);
            level.m_7967_(beam);
            level.m_5594_(null, copyCaster.m_20183_(), SoundRegistry.ELDRITCH_BLAST.get(), SoundSource.PLAYERS, 2.0F, 1.0F);
            announceCopyFixed(owner, "cannon_magic", 0xFFFF00);
        });
    }

    /**
     * Barrier duration is derived from the owner and the original namesis level, while only damage
     * is scaled by the copy multiplier.
     */
    public static void tryCopyNamesis(Level level, LivingEntity caster, int spellLevel, UUID targetId, float radius, float damage, int namesisLevel, int castTicks) {
        int delay = getEffectiveCastTicks(caster, castTicks);
        tryStartCopy(level, caster, "namesis_magic", spellLevel, delay, 0xFFFF00, castTicks, getLivingEntity(level, targetId) == null ? null : getLivingEntity(level, targetId).m_20182_(), (copyCaster, owner, multiplier) -> {
            LivingEntity target = getLivingEntity(level, targetId);
            if (target == null || !target.m_6084_()) return;
            NamesisMagicSpell.createNamesisBarrier(
                    level,
                    owner,
                    target.m_20182_(),
                    spellLevel,
                    radius,
                    damage * multiplier,
                    NamesisMagicSpell.getBarrierDurationTicksForNamesisLevel(owner, namesisLevel));
            announceCopyFixed(owner, "namesis_magic", 0xFFFF00);
        });
    }

    /**
     * Only the three keys known to MagicCircleSpec are copied; any other key returns before any
     * roll is made.
     */
    public static void tryCopyMagicCircle(Level level, LivingEntity caster, String spellKey, int spellLevel, UUID targetId, int shots, float projectileDamage, float consumedMana, int castTicks) {
        MagicCircleSpec spec = MagicCircleSpec.bySpellKey(spellKey);
        if (spec == null) return;
        int delay = getEffectiveCastTicks(caster, castTicks);
        // The target lookup runs twice here, once for the null test and once for the position.
        tryStartCopy(level, caster, spellKey, spellLevel, delay, spec.color(), castTicks, getLivingEntity(level, targetId) == null ? null : getLivingEntity(level, targetId).m_20182_(), (copyCaster, owner, multiplier) -> {
            LivingEntity target = getLivingEntity(level, targetId);
            if (target == null || !target.m_6084_()) return;
            BarrierSpellHelper.replaceOwnedMagicCircle(level, owner, spec.circleKey());
            AbstractMagicCircleEntity circle = spec.create(level, owner, target, spellLevel, shots, projectileDamage * multiplier);
            circle.setCannonCharge(consumedMana, 0.25F, castTicks);
            // The circle is placed above the copy caster through the downward search in
            // findCirclePosition, not at the owner.
            Vec3 pos = findCirclePosition(level, copyCaster);
            circle.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
            circle.m_6593_(Component.m_237115_("spell.esoteric_spell." + spec.circleKey()));
            // The name is set so the circle carries the spell's translated name, but it is not
            // shown above the entity.
            circle.m_20340_(false);
            level.m_7967_(circle);
            announceCopyFixed(owner, spellKey, spec.color());
        });
    }

    /**
     * Uses the original target position as is, with no entity lookup, so a storm copy still runs
     * if the original target has died.
     */
    public static void tryCopyStorm(Level level, LivingEntity caster, int spellLevel, Vec3 targetPos, float radius, int durationTicks, float damage, float pullAcceleration, int castTicks) {
        int delay = getEffectiveCastTicks(caster, castTicks);
        tryStartCopy(level, caster, "storm_magic", spellLevel, delay, 0xFF80, castTicks, targetPos, (copyCaster, owner, multiplier) -> {
            // Runs inside the familiar's or device's source context, so only storms this same copy
            // caster made earlier are removed.
            replaceOwnedStorm(level, owner);
            StormAoeEntity storm = new StormAoeEntity(level, owner, targetPos, radius, durationTicks, damage * multiplier, pullAcceleration);
            storm.m_6593_(Component.m_237115_("spell.esoteric_spell.storm_magic"));
            storm.m_20340_(false);
            level.m_7967_(storm);
            announceCopyFixed(owner, "storm_magic", 0xFF80);
        });
    }

    /**
     * Shots below 1 still fire one shot; later shots are chained by fireCopiedLaserBurst.
     */
    public static void tryCopyLaser(Level level, LivingEntity caster, int spellLevel, int shots, float damage, int castTicks) {
        int delay = getEffectiveCastTicks(caster, castTicks);
        tryStartCopy(level, caster, "laser_magic", spellLevel, delay, 0xFFF277, castTicks, (copyCaster, owner, multiplier) -> {
            fireCopiedLaserBurst(level, copyCaster, owner, spellLevel, Math.max(1, shots), damage * multiplier);
            announceCopyFixed(owner, "laser_magic", 0xFFF277);
        });
    }

    /**
     * A count of 0 or less still drops one meteor.
     */
    public static void tryCopyCrash(Level level, LivingEntity caster, int spellLevel, Vec3 targetPos, UUID targetId, float radius, float damage, int count, int castTicks) {
        int delay = getEffectiveCastTicks(caster, castTicks);
        tryStartCopy(level, caster, "crash_magic", spellLevel, delay, 0xFF9C21, castTicks, targetPos, (copyCaster, owner, multiplier) -> {
            for (int i = 0; i < Math.max(1, count); i++) {
                // The first meteor hits the exact target; the rest get random horizontal offsets
                // of radius max(0.5, radius * 0.45), e.g. radius 4 gives 1.8.
                Vec3 offset = i == 0 ? Vec3.f_82478_ : BSSpellUtils.randomHorizontalOffset(owner.m_217043_(), Math.max(0.5, radius * 0.45));
                FamiliaMeteorEntity meteor = new FamiliaMeteorEntity(
                        level,
                        owner,
                        targetPos,
                        offset,
                        radius,
                        damage * multiplier,
                        i * CrashMagicSpell.getMeteorIntervalTicks(),
                        targetId,
                        1.2,
                        true
                );
                meteor.setSpellLevel(spellLevel);
                level.m_7967_(meteor);
            }
            announceCopyFixed(owner, "crash_magic", 0xFF9C21);
        });
    }

    public static void tryCopyFinale(Level level, LivingEntity caster, int spellLevel, Vec3 center, float radius, float damage, int castTicks) {
        int delay = getEffectiveCastTicks(caster, castTicks);
        tryStartCopy(level, caster, "finale_magic", spellLevel, delay, 0xFFFFFF, castTicks, center, (copyCaster, owner, multiplier) -> {
            FinaleMagicSpell.spawnCopiedBeams(level, owner, center, radius, damage * multiplier);
            announceCopyFixed(owner, "finale_magic", 0xFFFFFF);
        });
    }

    /**
     * Shortest overload: no base cast time, so no mana is charged for cast time, and no look
     * target.
     */
    private static void tryStartCopy(Level level, LivingEntity caster, String spellKey, int spellLevel, int delayTicks, int color, CopyAction action) {
        tryStartCopy(level, caster, spellKey, spellLevel, delayTicks, color, 0, null, action);
    }

    private static void tryStartCopy(Level level, LivingEntity caster, String spellKey, int spellLevel, int delayTicks, int color, int baseCastTicks, CopyAction action) {
        tryStartCopy(level, caster, spellKey, spellLevel, delayTicks, color, baseCastTicks, null, action);
    }

    /**
     * Device copies are queued before the familiar roll, so they do not depend on a familiar
     * existing or the roll passing.
     */
    private static void tryStartCopy(Level level, LivingEntity caster, String spellKey, int spellLevel, int delayTicks, int color, int baseCastTicks, Vec3 lookTarget, CopyAction action) {
        // Returns on the client, for non-player casters and while copies are suppressed.
        if (SUPPRESS_COPY_MESSAGE.get()
                || level.f_46443_
                || !(caster instanceof Player player)
        ) {
            return;
        }

        tryStartZeroingDeviceCopies(level, player, spellKey, spellLevel, delayTicks, color, baseCastTicks, lookTarget, action);

        List<AbstractFamiliarEntity> familiars = BSSpellUtils.findOwnedFamiliars(level, player, "familia_cat_summon", false);
        AbstractFamiliarEntity familiar = null;
        int symphonyLevel = 0;
        for (AbstractFamiliarEntity candidate : familiars) {
            var effect = candidate.getEffect(BSMobEffectRegistry.FAMILIA_SYMPHONY.get());
            if (effect != null) {
                familiar = candidate;
                // The effect amplifier is zero-based, so amplifier 0 counts as symphony level 1;
                // only the first familiar carrying the effect is used.
                symphonyLevel = effect.m_19564_() + 1;
                break;
            }
        }
        if (familiar == null) return;
        // Chance grows linearly with spell level and total barrier power: 0.05 per level at level
        // 3 with power 1.2 gives 0.18, and a ring multiplier of 1.5 raises it to 0.27.
        float chance = FamiliaSymphonySpell.getCopyChancePerSpellLevel() * Math.max(1, spellLevel)
                * BSSpellUtils.getTotalBarrierPower(BSSpellUtils.getConfiguredSchoolOf(spellKey), player);
        if (RisingInoliaRingHelper.isZeroingEquipped(player)
                && BSCommonConfig.RISING_RING_ZEROING_SYMPHONY_CHANCE_ENABLED.get()) {
            chance *= BSCommonConfig.RISING_RING_ZEROING_SYMPHONY_CHANCE_MULTIPLIER.get().floatValue();
        }
        // Passes when a random float in [0, 1) is below chance, so a chance of 1 or more always
        // copies and 0 never does.
        if (player.m_217043_().m_188501_() >= chance) return;
        float damageMultiplier = FamiliaSymphonySpell.getCopyDamageMultiplier(symphonyLevel);
        // The familiar runs the action after the scaled cast delay; the owner is checked again at
        // that time, since it may have died or logged out during the delay.
        familiar.beginCommand(new AbstractFamiliarEntity.FamiliarCommand(Math.max(0, delayTicks), color, lookTarget, AbstractFamiliarEntity.CommandPriority.SYMPHONY, (familiarEntity, owner) -> {
            if (owner instanceof Player playerOwner && owner.m_6084_()) {
                // The copied spell's mana and cast time are reported to CannonMagicState as though
                // the owner had cast it.
                CannonMagicState.onBarrierSpellCast(playerOwner, getCopiedSpellMana(spellKey, spellLevel), baseCastTicks);
                BSSpellUtils.runWithSpellKey(spellKey, () ->
                        SpellEntitySourceContext.run(familiarEntity.m_20148_(), () -> action.run(familiarEntity, owner, damageMultiplier)));
            }
        }));
    }

    /**
     * Each device gets its own entry with the same execute tick; the damage multiplier is read
     * from config at run time, not from the symphony level.
     */
    private static void tryStartZeroingDeviceCopies(Level level, Player player, String spellKey, int spellLevel, int delayTicks, int color, int baseCastTicks, Vec3 lookTarget, CopyAction action) {
        if (!RisingInoliaRingHelper.isZeroingEquipped(player)
                || !BSCommonConfig.RISING_RING_ZEROING_DEVICE_COPY_ENABLED.get()
                || !isOriginDeviceCopyable(spellKey)) {
            return;
        }

        List<OriginDeviceEntity> devices = AutoDeviceHelper.findOwnedOriginDevices(level, player);
        if (devices.isEmpty()) return;

        // Delay is counted in game time from now, e.g. tick 1000 plus a delay of 17 runs on or
        // after tick 1017.
        long executeTick = level.m_46467_() + Math.max(0, delayTicks);
        for (AutoDeviceEntity device : devices) {
            if (!device.m_6084_()) continue;
            PENDING_DEVICE_COPIES.add(new PendingDeviceCopy(
                    level,
                    player,
                    device,
                    executeTick,
                    color,
                    baseCastTicks,
                    spellKey,
                    spellLevel,
                    lookTarget,
                    action
            ));
        }
    }

    /**
     * Same keys as the public tryCopy methods; the zeroing device gate depends on this list.
     */
    private static boolean isOriginDeviceCopyable(String spellKey) {
        return switch (spellKey) {
            case "impact_magic", "blast_magic", "cannon_magic", "namesis_magic",
                    "auto_arrow_magic", "auto_javelin_magic", "auto_lances_magic",
                    "storm_magic", "finale_magic", "laser_magic", "crash_magic" -> true;
            default -> false;
        };
    }

    /**
     * Expects the current game time; entries are run in the order they were queued.
     */
    public static void tickPendingDeviceCopies(long currentTick) {
        if (PENDING_DEVICE_COPIES.isEmpty()) return;
        List<PendingDeviceCopy> toExecute = new ArrayList<>();
        Iterator<PendingDeviceCopy> iterator = PENDING_DEVICE_COPIES.iterator();
        while (iterator.hasNext()) {
            PendingDeviceCopy pending = iterator.next();
            // Entries whose owner or device is dead, or has changed level, are dropped before
            // running.
            if (!pending.owner().m_6084_()
                    || !pending.device().m_6084_()
                    || pending.owner().m_9236_() != pending.level()
                    || pending.device().m_9236_() != pending.level()) {
                iterator.remove();
                continue;
            }
            if (currentTick < pending.executeTick()) {
                continue;
            }
            iterator.remove();
            toExecute.add(pending);
        }

        // Due entries are collected first and run afterwards, because a laser burst adds new
        // entries to PENDING_DEVICE_COPIES while it runs.
        for (PendingDeviceCopy pending : toExecute) {
            if (pending.lookTarget() != null) {
                // The device is turned toward the stored look target before the action reads its
                // facing.
                pending.device().faceTarget(pending.lookTarget());
            }
            CannonMagicState.onBarrierSpellCast(pending.owner(), getCopiedSpellMana(pending.spellKey(), pending.spellLevel()), pending.baseCastTicks());
            // Suppression stops the device copy from starting more copies or announcing in chat.
            SUPPRESS_COPY_MESSAGE.set(true);
            try {
                BSSpellUtils.runWithSpellKey(pending.spellKey(), () ->
                        SpellEntitySourceContext.run(pending.device().m_20148_(), () ->
                                pending.action().run(pending.device(), pending.owner(), getZeroingDeviceCopyDamageMultiplier())));
            } finally {
                SUPPRESS_COPY_MESSAGE.set(false);
            }
        }
    }

    /**
     * Level 1 uses the base value and each level above adds the step, e.g. impact at level 3 costs
     * 50 + 10 * 2 = 70; unknown or empty keys cost 0.
     */
    private static float getCopiedSpellMana(String spellKey, int spellLevel) {
        int levelIndex = Math.max(0, spellLevel - 1);
        return switch (spellKey) {
            case "impact_magic" -> 50 + 10 * levelIndex;
            case "blast_magic" -> 40 + 5 * levelIndex;
            case "cannon_magic" -> 200 + 25 * levelIndex;
            case "namesis_magic" -> 80 + 10 * levelIndex;
            case "auto_arrow_magic" -> 10 + 3 * levelIndex;
            case "auto_javelin_magic" -> 30 + 5 * levelIndex;
            case "auto_lances_magic" -> 60 + 8 * levelIndex;
            case "storm_magic" -> 40 + 10 * levelIndex;
            case "laser_magic" -> LaserMagicSpell.getBaseManaCostForLevel(spellLevel);
            case "crash_magic" -> CrashMagicSpell.getBaseManaCostForLevel(spellLevel);
            case "finale_magic" -> 160 + 30 * levelIndex;
            default -> 0.0F;
        };
    }

    /**
     * Fires one shot, then, if shots remain, schedules the next one 10 ticks later aimed 30 blocks
     * along the caster's current view, counting shotsRemaining down to 1.
     */
    private static void fireCopiedLaserBurst(Level level, Entity copyCaster, LivingEntity owner, int spellLevel, int shotsRemaining, float damage) {
        if (shotsRemaining <= 0 || !owner.m_6084_() || !copyCaster.m_6084_()) return;
        LaserMagicSpell.fireCopiedShot(level, copyCaster, owner, spellLevel, damage);
        if (shotsRemaining <= 1) return;
        Vec3 lookTarget = copyCaster.m_20182_().m_82549_(copyCaster.m_20154_().m_82490_(30.0));
        // Familiars chain through a new command; the damage passed on is already scaled, so each
        // later step ignores its own multiplier.
        if (copyCaster instanceof AbstractFamiliarEntity familiar) {
            familiar.beginCommand(new AbstractFamiliarEntity.FamiliarCommand(10, 0xFFF277, lookTarget,
                    AbstractFamiliarEntity.CommandPriority.SYMPHONY,
                    (familiarEntity, commandOwner) -> fireCopiedLaserBurst(level, familiarEntity, commandOwner, spellLevel, shotsRemaining - 1, damage)));
            return;
        }
        // Devices chain through the pending queue with an empty spell key and zero cast time, so
        // the later shots report 0 mana; any other caster type fires only the first shot.
        if (copyCaster instanceof AutoDeviceEntity device && owner instanceof Player player) {
            PENDING_DEVICE_COPIES.add(new PendingDeviceCopy(
                    level,
                    player,
                    device,
                    level.m_46467_() + 10L,
                    0xFFF277,
                    0,
                    "",
                    spellLevel,
                    lookTarget,
                    (nextCaster, commandOwner, multiplier) -> fireCopiedLaserBurst(level, nextCaster, commandOwner, spellLevel, shotsRemaining - 1, damage)
            ));
        }
    }

    /**
     * Multiplier is 2 minus the soft-capped cast time reduction, then Magic Circuit cuts it by 15%
     * per level: base 20 with multiplier 1.0 and amplifier 0 gives round(20 * 0.85) = 17.
     */
    private static int getEffectiveCastTicks(LivingEntity caster, int baseCastTicks) {
        if (baseCastTicks <= 0) return 0;
        double reduction = caster == null ? 0.0 : caster.m_21133_(AttributeRegistry.CAST_TIME_REDUCTION.get());
        double multiplier = 2.0 - Utils.softCapFormula(reduction);
        if (caster != null) {
            var circuit = caster.m_21124_(BSMobEffectRegistry.MAGIC_CIRCUIT.get());
            // From amplifier 6 upward the factor reaches 0, and the result is then raised to 1
            // tick below.
            if (circuit != null) multiplier *= Math.max(0.0, 1.00 - 0.15 * (circuit.m_19564_() + 1));
        }
        // A positive base time never yields less than 1 tick; a base of 0 or less returned 0
        // above.
        return Math.max(1, Math.round(baseCastTicks * (float) multiplier));
    }

    private static float getZeroingDeviceCopyDamageMultiplier() {
        // Defaults to 1.0, so device copies deal full damage unless the spell data sets this
        // value.
        return BSSpellData.getFloat("familia_symphony", "zeroingDeviceCopyDamageMultiplier", 1.0F);
    }

    /**
     * Returns null on client levels and for entities that are not living, so callers need only a
     * single null check.
     */
    private static LivingEntity getLivingEntity(Level level, UUID uuid) {
        if (level instanceof ServerLevel serverLevel) {
            Entity entity = serverLevel.m_8791_(uuid);
            return entity instanceof LivingEntity living ? living : null;
        }
        return null;
    }

    /**
     * Ignores height, so blast damage reaches along a flat disc inside its box.
     */
    private static float horizontalDistanceSq(LivingEntity entity, Vec3 center) {
        double dx = entity.m_20185_() - center.f_82479_;
        double dz = entity.m_20189_() - center.f_82481_;
        return (float) (dx * dx + dz * dz);
    }

    /**
     * Returns the highest free height; if all 13 are blocked it uses the lowest one anyway.
     */
    private static Vec3 findCirclePosition(Level level, Entity caster) {
        Vec3 base = caster.m_20182_().m_82520_(0, caster.m_20206_() + CIRCLE_START_OFFSET, 0);
        for (int i = 0; i <= CIRCLE_MAX_POSITION_STEPS; i++) {
            Vec3 candidate = base.m_82492_(0, i * CIRCLE_STEP, 0);
            if (!isCirclePositionBlocked(level, candidate)) {
                return candidate;
            }
        }
        return base.m_82492_(0, CIRCLE_MAX_POSITION_STEPS * CIRCLE_STEP, 0);
    }

    /**
     * Tests a 0.5-block cube for block collisions, then the same cube grown by 0.125 for any live
     * magic circle, so copied circles do not stack on each other.
     */
    private static boolean isCirclePositionBlocked(Level level, Vec3 pos) {
        float half = 0.25F;
        AABB bounds = new AABB(
                pos.f_82479_ - half, pos.f_82480_ - half, pos.f_82481_ - half,
                pos.f_82479_ + half, pos.f_82480_ + half, pos.f_82481_ + half);
        if (!level.m_45772_(bounds)) {
            return true;
        }
        AABB circleCheck = bounds.m_82400_(0.125);
        return !level.m_6443_(AbstractMagicCircleEntity.class, circleCheck, Entity::m_6084_).isEmpty();
    }

    /**
     * Does nothing off the server; it scans every entity in the level, and discards only storms
     * with the same owner and replacement source.
     */
    private static void replaceOwnedStorm(Level level, LivingEntity owner) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        // Falls back to the owner's own UUID when no copy caster context is active.
        UUID sourceId = SpellEntitySourceContext.currentOr(owner.m_20148_());
        for (Entity existing : serverLevel.m_8583_()) {
            if (existing instanceof StormAoeEntity storm
                    && storm.getOwnerUUID().isPresent()
                    && storm.getOwnerUUID().get().equals(owner.m_20148_())
                    && storm.getReplacementSourceUUID().equals(sourceId)) {
                storm.m_146870_();
            }
        }
    }

    /**
     * Builds a coloured chat line: the fixed tag in SYMPHONY_COLOR, a white separator, the
     * familiar label in BLACK_CAT_COLOR, white linking text, and the spell's translated name in
     * its own colour.
     */
    private static void announceCopyFixed(LivingEntity owner, String spellKey, int spellColor) {
        if (SUPPRESS_COPY_MESSAGE.get()) return;
        if (owner instanceof Player player) {
            MutableComponent message = Component.m_237113_("[法术交响曲]")
                    .m_130938_(style -> style.m_178520_(SYMPHONY_COLOR))
                    .m_7220_(Component.m_237113_("——").m_130940_(net.minecraft.ChatFormatting.WHITE))
                    .m_7220_(Component.m_237113_("使魔·黑猫")
                            .m_130938_(style -> style.m_178520_(BLACK_CAT_COLOR)))
                    .m_7220_(Component.m_237113_(" 复制了 ")
                            .m_130940_(net.minecraft.ChatFormatting.WHITE))
                    .m_7220_(Component.m_237115_("spell.esoteric_spell." + spellKey)
                            .m_130938_(style -> style.m_178520_(spellColor)));
            // False sends the message to chat rather than the action bar.
            player.m_5661_(message, false);
        }
    }
 
    private static void announceCopy(LivingEntity owner, String spellKey, int spellColor) {
        if (SUPPRESS_COPY_MESSAGE.get()) return;
        if (owner instanceof Player player) {
            MutableComponent message = Component.m_237113_("[法术交响曲]")
                    .m_130938_(style -> style.m_178520_(SYMPHONY_COLOR))
                    .m_7220_(Component.m_237113_("——").m_130940_(net.minecraft.ChatFormatting.WHITE))
                    .m_7220_(Component.m_237113_("使魔·黑猫")
                            .m_130938_(style -> style.m_178520_(BLACK_CAT_COLOR)))
                    .m_7220_(Component.m_237113_(" 复制了 ")
                            .m_130940_(net.minecraft.ChatFormatting.WHITE))
                    .m_7220_(Component.m_237115_("spell.esoteric_spell." + spellKey)
                            .m_130938_(style -> style.m_178520_(spellColor)));
            player.m_5661_(message, false);
        }
    }

    /**
     * Receives the entity that performs the copy, the player who owns it, and the damage
     * multiplier for that kind of copy.
     */
    @FunctionalInterface
    private interface CopyAction {
        void run(Entity copyCaster, LivingEntity owner, float damageMultiplier);
    }

    /**
     * Everything needed to run one device copy later; the level is kept so entries can be dropped
     * once the owner or device moves to another level.
     */
    private record PendingDeviceCopy(Level level,
                                     Player owner,
                                     AutoDeviceEntity device,
                                     long executeTick,
                                     int color,
                                     int baseCastTicks,
                                     String spellKey,
                                     int spellLevel,
                                     Vec3 lookTarget,
                                     CopyAction action) {
    }

    /**
     * Maps the three auto magic circle spells to their circle key, colour and entity type.
     */
    private record MagicCircleSpec(String spellKey, String circleKey, int color) {
        static MagicCircleSpec bySpellKey(String spellKey) {
            return switch (spellKey) {
                case "auto_arrow_magic" -> new MagicCircleSpec("auto_arrow_magic", "auto_arrow_magic_circle", 0xCCFFFF);
                case "auto_javelin_magic" -> new MagicCircleSpec("auto_javelin_magic", "auto_javelin_magic_circle", 0xB266FF);
                case "auto_lances_magic" -> new MagicCircleSpec("auto_lances_magic", "auto_lances_magic_circle", 0x66FFFF);
                default -> null;
            };
        }

        /**
         * The default branch can only be reached by building a spec directly, since bySpellKey
         * returns null for any other key.
         */
        AbstractMagicCircleEntity create(Level level, LivingEntity owner, LivingEntity target, int spellLevel, int shots, float projectileDamage) {
            return switch (spellKey) {
                case "auto_arrow_magic" -> new AutoArrowMagicCircleEntity(level, owner, target, spellLevel, shots, projectileDamage);
                case "auto_javelin_magic" -> new AutoJavelinMagicCircleEntity(level, owner, target, spellLevel, shots, projectileDamage);
                case "auto_lances_magic" -> new AutoLancesMagicCircleEntity(level, owner, target, spellLevel, shots, projectileDamage);
                default -> throw new IllegalStateException("Unsupported copied magic circle spell: " + spellKey);
            };
        }
    }
}
