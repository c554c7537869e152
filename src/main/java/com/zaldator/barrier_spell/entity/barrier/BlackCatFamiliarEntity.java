/*
 * A black cat familiar that keeps a matching buff on its owner and, while it carries the guide
 * effect, casts spells at the nearest hostile creature. Each familiar tick refreshes the owner's
 * black cat effect to track the familiar's remaining duration, advances the guide cooldown and
 * then tries to start a guide command. A guide command picks a random spell, builds its values
 * from the guide level and the owner, and passes the familiar a FamiliarCommand whose action runs
 * when the cast time ends. The summon level sets the buff amplifier and is kept in saved data.
 */
package com.zaldator.barrier_spell.entity.barrier;

import com.zaldator.barrier_spell.common.spells.barrier.FamiliaBlizzardSpell;
import com.zaldator.barrier_spell.common.spells.barrier.FamiliaLightningSpell;
import com.zaldator.barrier_spell.common.spells.barrier.FamiliaMeteorSpell;
import com.zaldator.barrier_spell.config.BSCommonConfig;
import com.zaldator.barrier_spell.config.BSSpellData;
import com.zaldator.barrier_spell.entity.mobs.EsotericSorcererEntity;
import com.zaldator.barrier_spell.item.RisingInoliaRingHelper;
import com.zaldator.barrier_spell.registries.BSEntityRegistry;
import com.zaldator.barrier_spell.registries.BSMobEffectRegistry;
import com.zaldator.barrier_spell.trial.EsotericTrialManager;
import com.zaldator.barrier_spell.util.BSSpellUtils;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class BlackCatFamiliarEntity extends AbstractFamiliarEntity {
    /**
     * Half-size in blocks by which the familiar's bounding box is grown when searching for guide
     * targets.
     */
    private static final float GUIDE_RANGE = 32.0F;
    private static final int GUIDE_INTERVAL_TICKS = 100;
	private static final int GUIDE_LIGHTNING_CAST_TICKS = 20;
	private static final int GUIDE_BLIZZARD_CAST_TICKS = 60;
	private static final int GUIDE_METEOR_CAST_TICKS = 80;
	private static final int GUIDE_IMPERIAL_RAY_CAST_TICKS = 80;
    private static final int GUIDE_STONE_SKIN_CAST_TICKS = 80;

    public BlackCatFamiliarEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    private int summonLevel = 1;

    public BlackCatFamiliarEntity(Level level, LivingEntity owner, int durationTicks) {
        this(level, owner, 1, durationTicks);
    }

    public BlackCatFamiliarEntity(Level level, LivingEntity owner, int summonLevel, int durationTicks) {
        this(BSEntityRegistry.BLACK_CAT_FAMILIAR.get(), level);
        this.configureFamiliar(owner, "familia_cat_summon", 0xFF33B5, durationTicks);
        // Levels below 1 are raised to 1, so the amplifier passed below is never negative before
        // clamping.
        this.summonLevel = Math.max(1, summonLevel);
    }

    @Override
    protected boolean supportsParallelCommands() {
        LivingEntity owner = getOwner();
        // Several commands may run at once only while the owner wears one of the rising rings;
        // with no owner this is false.
        return owner != null && RisingInoliaRingHelper.hasAnyRing(owner);
    }

    /** Keeps the owner's black cat effect in step with the familiar's remaining duration. */
    @Override
    protected void onFamiliarTick(LivingEntity owner) {
        MobEffectInstance current = owner.m_21124_(BSMobEffectRegistry.FAMILIA_BLACK_CAT.get());
        // Refreshes only when the effect is missing or drifts more than 2 ticks from the
        // familiar's duration: 97 against 100 is a gap of 3 and refreshes, 98 does not.
        if (current == null || Math.abs(current.m_19557_() - getDuration()) > 2) {
            BSSpellUtils.addOrRefreshEffectNearExpiry(
                owner, BSMobEffectRegistry.FAMILIA_BLACK_CAT.get(),
                Math.max(1, getDuration()), BSSpellUtils.clampBuffAmplifier("familia_cat_summon", summonLevel - 1), Integer.MAX_VALUE);
        }
        tickGuideCooldown();
        tryStartGuideCommand(owner);
    }

    private void tryStartGuideCommand(LivingEntity owner) {
        if (!(m_9236_() instanceof ServerLevel)) return;
        MobEffectInstance guide = getEffect(BSMobEffectRegistry.GUIDE.get());
        if (guide == null || !canStartGuideCommand()) return;

        LivingEntity target = findGuideTarget(owner);
        if (target == null) return;

        // The guide effect's amplifier is zero-based, so amplifier 0 casts at level 1.
        int lvl = guide.m_19564_() + 1;
        Vec3 targetPos = target.m_20182_();
        UUID targetUuid = target.m_20148_();
        boolean zeroing = RisingInoliaRingHelper.isZeroingEquipped(owner)
            && BSCommonConfig.RISING_RING_ZEROING_GUIDE_ENABLED.get();
        // Three spells to pick from, five with the zeroing ring.
        int pick = this.f_19796_.m_188503_(zeroing ? 5 : 3);

        if (pick == 0) {
            beginCommand(new FamiliarCommand(
                BSSpellUtils.getEffectiveFamiliarCastTicks(owner, GUIDE_LIGHTNING_CAST_TICKS),
                0xFFFF00,
                targetPos,
                targetUuid,
                CommandPriority.GUIDE,
                (familiar, commandOwner) -> FamiliaLightningSpell.castLightning(
                    familiar.m_9236_(),
                    commandOwner,
                    lvl,
                    target.m_20182_(),
                    targetUuid)));
            return;
        }

        if (pick == 1) {
            float radius = BSSpellUtils.getScaledBarrierRadius(
                BSSpellUtils.findSpellByShortKey("familia_blizzard"),
                lvl,
                owner,
                BSSpellData.getFloat("familia_blizzard", "baseRadius", 4.0F),
                BSSpellData.getFloat("familia_blizzard", "radiusPerLevel", 0.5F)
            );
            int duration = FamiliaBlizzardSpell.capMaxDurationTicks(BSSpellUtils.getScaledBarrierDurationTicks(
                BSSpellUtils.getConfiguredSchoolOf("familia_blizzard"),
                lvl,
                owner,
                BSSpellData.getFloat("familia_blizzard", "baseDurationSeconds", 9.0F),
                BSSpellData.getFloat("familia_blizzard", "durationPerLevelSeconds", 2.0F)
            ));
            if (owner instanceof EsotericSorcererEntity sorcerer && EsotericTrialManager.isActive(sorcerer)) {
                // While this owner is an active trial sorcerer the duration is halved but kept at
                // least 1 tick.
                duration = Math.max(1, duration / 2);
            }
            float damage = BSSpellUtils.getFullyScaledBarrierValue(
                BSSpellUtils.getConfiguredSchoolOf("familia_blizzard"),
                lvl,
                owner,
                BSSpellData.getFloat("familia_blizzard", "baseDamage", 3.25F),
                BSSpellData.getFloat("familia_blizzard", "damagePerLevel", 0.25F)
            ) * BSSpellUtils.getSummonDamageMultiplier(owner);
            float basePull = BSSpellData.getFloat("familia_blizzard", "basePullAcceleration", 0.05F);
            float pullPerLevel = BSSpellData.getFloat("familia_blizzard", "pullAccelerationPerLevelMultiplier", 0.15F);
            // Pull grows linearly from level 1: base 0.05 with 0.15 per level gives 0.05 × (1 + 2
            // × 0.15) = 0.065 at level 3, or 0.0325 after the trial halving below.
            float pull = basePull * (1.0F + Math.max(0, lvl - 1) * pullPerLevel);
            if (owner instanceof EsotericSorcererEntity sorcerer && EsotericTrialManager.isActive(sorcerer)) {
                pull *= 0.5F;
            }
            // Duration and pull are reassigned above, so final copies are needed for the lambda to
            // capture them.
            float fRadius = radius;
            float fDamage = damage;
            float fPull = pull;
            int fDuration = duration;
            beginCommand(new FamiliarCommand(
                BSSpellUtils.getEffectiveFamiliarCastTicks(owner, GUIDE_BLIZZARD_CAST_TICKS),
                0x6BC9FF,
                targetPos,
                targetUuid,
                CommandPriority.GUIDE,
                (familiar, commandOwner) -> FamiliaBlizzardSpell.createBlizzard(
                    familiar.m_9236_(),
                    commandOwner,
                    target.m_20182_(),
                    fRadius,
                    fDuration,
                    fDamage,
                    fPull)));
            return;
        }

        if (pick == 2) {
            beginCommand(new FamiliarCommand(
                BSSpellUtils.getEffectiveFamiliarCastTicks(owner, GUIDE_METEOR_CAST_TICKS),
                0xFF0000,
                targetPos,
                targetUuid,
                CommandPriority.GUIDE,
                (familiar, commandOwner) -> FamiliaMeteorSpell.castMeteorBurst(
                    familiar.m_9236_(),
                    commandOwner,
                    lvl,
                    target.m_20182_(),
                    targetUuid)));
            return;
        }

        if (pick == 3) {
            float radius = BSSpellUtils.getScaledBarrierRadius(
                BSSpellUtils.findSpellByShortKey("familia_imperial_ray"),
                lvl,
                owner,
                6.0F,
                1.0F
            );
            float damage = BSSpellUtils.getFullyScaledBarrierValue(
                BSSpellUtils.getConfiguredSchoolOf("familia_imperial_ray"),
                lvl,
                owner,
                BSSpellData.getFloat("familia_imperial_ray", "baseDamage", 7.0F),
                BSSpellData.getFloat("familia_imperial_ray", "damagePerLevel", 1.0F)
            ) * BSSpellUtils.getSummonDamageMultiplier(owner);
            beginCommand(new FamiliarCommand(
                BSSpellUtils.getEffectiveFamiliarCastTicks(owner, GUIDE_IMPERIAL_RAY_CAST_TICKS),
                0xE5CCFF,
                targetPos,
                targetUuid,
                CommandPriority.GUIDE,
                (familiar, commandOwner) -> familiar.m_9236_().m_7967_(new FamiliaImperialRayEntity(
                    familiar.m_9236_(),
                    commandOwner,
                    target.m_20182_(),
                    radius,
                    damage))));
            return;
        }

        // Absorption uses the stone barrier's school scaling, and the effect then lasts five
        // seconds per point of it.
        float absorption = BSSpellUtils.getFullyScaledBarrierValue(
            BSSpellUtils.getConfiguredSchoolOf("finale_stone_barrier"),
            lvl,
            owner,
            16.0F,
            2.0F
        );
        // Example: absorption 20 gives 20 × 5 × 20 = 2000 ticks; tiny values still give at least 1
        // tick.
        int durationTicks = Math.max(1, Math.round(absorption * 5.0F * 20.0F));
        // Unlike the attack branches, this command is aimed at the owner's own position, takes a
        // radius and no target id, and applies stone skin to the owner at amplifier 0.
        beginCommand(new FamiliarCommand(
            BSSpellUtils.getEffectiveFamiliarCastTicks(owner, GUIDE_STONE_SKIN_CAST_TICKS),
            0x00B000,
            owner.m_20182_(),
            CommandPriority.GUIDE,
            BSSpellUtils.getScaledBarrierRadius(
                BSSpellUtils.findSpellByShortKey("finale_stone_barrier"),
                lvl,
                owner,
                8.0F,
                1.0F
            ),
            (familiar, commandOwner) -> BSSpellUtils.addEffect(
                commandOwner,
                BSMobEffectRegistry.STONE_SKIN.get(),
                durationTicks,
                0)));
    }

    private LivingEntity findGuideTarget(LivingEntity owner) {
        AABB bounds = this.m_20191_().m_82400_(GUIDE_RANGE);
        LivingEntity best = null;
        double bestDistance = Double.MAX_VALUE;
        for (LivingEntity candidate : m_9236_().m_45976_(LivingEntity.class, bounds)) {
            // Skips the owner, dead entities and allies, then anything not hostile to the owner,
            // so neutral mobs are never chosen.
            if (candidate == owner || !candidate.m_6084_() || BSSpellUtils.isBarrierAlly(owner, candidate, true)) {
                continue;
            }
            if (!BSSpellUtils.isHostileToOwner(owner, candidate)) {
                continue;
            }
            double distance = candidate.m_20280_(this);
            // Compares squared distances to the familiar; strict less-than means that on a tie the
            // first candidate found stays. Returns null when no candidate qualifies.
            if (distance < bestDistance) {
                bestDistance = distance;
                best = candidate;
            }
        }
        return best;
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // A missing key reads as 0 and is raised to 1, matching the field's default.
        summonLevel = Math.max(1, tag.m_128451_("cat_summon_level"));
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("cat_summon_level", summonLevel);
    }
}
