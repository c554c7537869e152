/*
 * Defines a long-cast barrier-school spell that lands a three-stage beam strike on a locked enemy
 * or on the aimed point. Before the cast, checkPreCastConditions raycasts for a non-ally living
 * target and stores either a target-bound area or a fixed area in the caster's MagicData. When the
 * cast finishes, onCast reads that back through getTargetPosition, where trial positions take
 * precedence. It then draws warning rings and spawns three FinaleBeamEntity instances with rising
 * delays and shrinking damage, and with growing radii unless the zeroing ring option is active.
 * Every tunable value is registered under SPELL_KEY in the constructor and read back by key each
 * time it is used.
 */
package com.zaldator.barrier_spell.common.spells.barrier;

import com.zaldator.barrier_spell.config.BSCommonConfig;
import com.zaldator.barrier_spell.entity.barrier.FinaleBeamEntity;
import com.zaldator.barrier_spell.item.RisingInoliaRingHelper;
import com.zaldator.barrier_spell.registries.BSSchoolRegistry;
import com.zaldator.barrier_spell.trial.EsotericTrialManager;
import com.zaldator.barrier_spell.util.BSSpellRaycastBuilder;
import com.zaldator.barrier_spell.util.BSSpellUtils;

import io.redspace.ironsspellbooks.api.config.DefaultConfig;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.AutoSpellConfig;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.api.util.Utils;
import io.redspace.ironsspellbooks.entity.spells.target_area.TargetedAreaEntity;
import io.redspace.ironsspellbooks.spells.TargetAreaCastData;
import io.redspace.ironsspellbooks.spells.TargetedTargetAreaCastData;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

@AutoSpellConfig
public class FinaleMagicSpell extends AbstractBarrierSpell {
    public static final String SPELL_KEY = "finale_magic";
    public static final int COLOR = 0xFFFFFF;

    /**
     * These constants are only defaults: the constructor registers each one under its key, and
     * each read passes the same value as the fallback.
     */
    private static final int CAST_TIME_TICKS = 120;
    private static final float BASE_RADIUS = 7.0f;
    private static final float RADIUS_PER_LEVEL = 1.5f;
    private static final float BASE_DAMAGE = 25.0f;
    private static final float DAMAGE_PER_LEVEL = 5.0f;
    private static final float TARGET_RANGE = 32.0f;
    private static final float TARGET_INFLATION = 0.15f;

    /**
     * Must stay in line with the "esoteric_spell:" id string that getIndicatorRadius uses to look
     * this spell up.
     */
    private final ResourceLocation spellId = new ResourceLocation("esoteric_spell", SPELL_KEY);
    private final DefaultConfig defaultConfig = new DefaultConfig()
            .setMinRarity(SpellRarity.EPIC)
            .setSchoolResource(BSSchoolRegistry.BARRIER_RESOURCE)
            .setMaxLevel(4)
            .setCooldownSeconds(30.0)
            .build();

    /**
     * The multipliers and delays are registered only here, and their getters below repeat the same
     * fallbacks, so a changed default has to be edited in both places.
     */
    public FinaleMagicSpell() {
        this.baseManaCost = 160;
        this.manaCostPerLevel = 30;
        this.castTime = CAST_TIME_TICKS;
        this.baseSpellPower = 0;
        this.spellPowerPerLevel = 0;
        registerData(SPELL_KEY, "castTimeTicks", CAST_TIME_TICKS, "[法术·终结] 吟唱时间，单位为 tick。");
        registerData(SPELL_KEY, "baseRadius", BASE_RADIUS, "[法术·终结] 1 级最终光束的基础半径，单位为格。");
        registerData(SPELL_KEY, "radiusPerLevel", RADIUS_PER_LEVEL, "[法术·终结] 2 级起每级增加的基础半径，单位为格。");
        registerData(SPELL_KEY, "baseDamage", BASE_DAMAGE, "[法术·终结] 1 级最终光束的基础秘法法术伤害。");
        registerData(SPELL_KEY, "damagePerLevel", DAMAGE_PER_LEVEL, "[法术·终结] 2 级起每级增加的基础伤害。");
        registerData(SPELL_KEY, "targetRange", TARGET_RANGE, "[法术·终结] 准星选取目标的最大距离，单位为格。");
        registerData(SPELL_KEY, "targetInflation", TARGET_INFLATION, "[法术·终结] 选取目标时额外扩大的碰撞箱数值。");
        registerData(SPELL_KEY, "firstRadiusMultiplier", 0.25D, "[法术·终结] 第一段攻击半径相对于最终半径的倍率。");
        registerData(SPELL_KEY, "secondRadiusMultiplier", 0.50D, "[法术·终结] 第二段攻击半径相对于最终半径的倍率。");
        registerData(SPELL_KEY, "secondDamageMultiplier", 0.50D, "[法术·终结] 第二段伤害相对于第一段伤害的倍率。");
        registerData(SPELL_KEY, "thirdDamageMultiplier", 0.25D, "[法术·终结] 第三段伤害相对于第一段伤害的倍率。");
        registerData(SPELL_KEY, "firstDelayTicks", 8.0D, "[法术·终结] 第一段攻击开始前的延迟，单位为 tick。");
        registerData(SPELL_KEY, "secondDelayTicks", 14.0D, "[法术·终结] 第二段攻击开始前的延迟，单位为 tick。");
        registerData(SPELL_KEY, "thirdDelayTicks", 20.0D, "[法术·终结] 第三段攻击开始前的延迟，单位为 tick。");
    }

    @Override
    public CastType getCastType() {
        return CastType.LONG;
    }

    public DefaultConfig getDefaultConfig() {
        return defaultConfig;
    }

    @Override
    public ResourceLocation getSpellResource() {
        return spellId;
    }

    /**
     * Ignores spellLevel, so every level uses the configured cast time (default 120 ticks).
     */
    @Override
    public int getCastTime(int spellLevel) {
        return dataInt(SPELL_KEY, "castTimeTicks", CAST_TIME_TICKS);
    }

    public Optional<SoundEvent> getCastStartSound() {
        return BarrierSpellHelper.fortifyCastStartSound();
    }

    public Optional<SoundEvent> getCastFinishSound() {
        return BarrierSpellHelper.fortifyCastFinishSound();
    }

    /**
     * Always returns true, so it never blocks the cast; it only records where the strike will
     * land. With no MagicData nothing is recorded, and onCast then falls back to a fresh raycast
     * at cast time.
     */
    public boolean checkPreCastConditions(Level level, int spellLevel, LivingEntity entity, MagicData playerMagicData) {
        if (playerMagicData == null) {
            return true;
        }

        LivingEntity target = findTargetedEntity(level, entity);
        // A locked ally is dropped, and the area is then centred on the aimed point instead.
        if (target != null && BSSpellUtils.isBarrierAlly(entity, target, true)) {
            target = null;
        }

        // The area is sized with the full radius, so it marks the footprint of the widest stage.
        Vec3 centerPos = target != null ? target.m_20182_() : getPointerPosition(level, entity);
        float radius = getRadius(spellLevel, entity);
        // A locked target gets TargetedTargetAreaCastData with an area tied to that entity;
        // otherwise the area is fixed at the raycast hit point.
        if (target != null) {
            var targetArea = TargetedAreaEntity.createTargetAreaEntity(
                    level, centerPos, radius, Utils.packRGB(colorVector()), target);
            playerMagicData.setAdditionalCastData(new TargetedTargetAreaCastData(target, targetArea));
            BarrierSpellHelper.notifyTargetLocked(entity, target, this);
        } else {
            var areaEntity = TargetedAreaEntity.createTargetAreaEntity(
                    level, centerPos, radius, Utils.packRGB(colorVector()));
            playerMagicData.setAdditionalCastData(new TargetAreaCastData(centerPos, areaEntity));
        }
        return true;
    }

    @Override
    public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource castSource, MagicData playerMagicData) {
        // Resolved once, before anything spawns, so the rings and all three beams share one
        // centre.
        Vec3 targetPos = getTargetPosition(level, entity, playerMagicData);
        // Moved to ground level through the library helper before use, so the rings and beams
        // share that adjusted height.
        targetPos = Utils.moveToRelativeGroundLevel(level, targetPos, 6);

        float radius = getRadius(spellLevel, entity);
        float damage = getDamage(spellLevel, entity);

        // With the zeroing ring equipped and the config option on, the first two stages use the
        // full radius instead of their fractions, and the warning rings follow the same switch.
        boolean zeroingFinale = RisingInoliaRingHelper.isZeroingEquipped(entity)
                && BSCommonConfig.RISING_RING_ZEROING_FINALE_RADIUS_ENABLED.get();

        spawnWarning(level, targetPos, radius, zeroingFinale);
        // Stage one has full damage, the smallest radius and the shortest delay. Example with
        // default settings, if radius comes out at 7 and damage at 25: the stages fire after 8, 14
        // and 20 ticks, with radii 1.75, 3.5 and 7 and damage 25, 12.5 and 6.25.
        level.m_7967_(new FinaleBeamEntity(level, entity,
                targetPos.f_82479_, targetPos.f_82480_, targetPos.f_82481_, zeroingFinale ? radius : radius * getFirstRadiusMultiplier(),
                damage, getFirstDelayTicks()));
        level.m_7967_(new FinaleBeamEntity(level, entity,
                targetPos.f_82479_, targetPos.f_82480_, targetPos.f_82481_, zeroingFinale ? radius : radius * getSecondRadiusMultiplier(),
                damage * getSecondDamageMultiplier(), getSecondDelayTicks()));
        // Stage three always uses the full radius, whether or not zeroing is active.
        level.m_7967_(new FinaleBeamEntity(level, entity,
                targetPos.f_82479_, targetPos.f_82480_, targetPos.f_82481_, radius, damage * getThirdDamageMultiplier(),
                getThirdDelayTicks()));

        // Only players feed the cannon state and can trigger a familia copy. The copy receives the
        // already grounded position and the scaled radius and damage.
        if (entity instanceof Player player) {
            CannonMagicState.onBarrierSpellCast(player, getManaCost(spellLevel), getCastTime(spellLevel));
            // 尝试复制本次终结魔法，沿用当前落点、半径与伤害。
            FamiliaSymphonyHandler.tryCopyFinale(level, player, spellLevel, targetPos, radius, damage, getCastTime(spellLevel));
        }
        super.onCast(level, spellLevel, entity, castSource, playerMagicData);
    }

    /**
     * Spawns the three-stage beam entity set at the given position without re-running
     * the full cast flow (no warning particles, no recursive copy).
     */
    public static void spawnCopiedBeams(Level level, LivingEntity owner, Vec3 center, float baseRadius, float baseDamage) {
        // Repeats the three stage constructions from onCast, with the owner's own zeroing check.
        // Any change to stage radii, damage or delays has to be made in both places.
        boolean zeroingFinale = RisingInoliaRingHelper.isZeroingEquipped(owner)
                && BSCommonConfig.RISING_RING_ZEROING_FINALE_RADIUS_ENABLED.get();
        level.m_7967_(new FinaleBeamEntity(level, owner,
                center.f_82479_, center.f_82480_, center.f_82481_, zeroingFinale ? baseRadius : baseRadius * getFirstRadiusMultiplier(),
                baseDamage, getFirstDelayTicks()));
        level.m_7967_(new FinaleBeamEntity(level, owner,
                center.f_82479_, center.f_82480_, center.f_82481_, zeroingFinale ? baseRadius : baseRadius * getSecondRadiusMultiplier(),
                baseDamage * getSecondDamageMultiplier(), getSecondDelayTicks()));
        level.m_7967_(new FinaleBeamEntity(level, owner,
                center.f_82479_, center.f_82480_, center.f_82481_, baseRadius, baseDamage * getThirdDamageMultiplier(),
                getThirdDelayTicks()));
    }

    private void spawnWarning(Level level, Vec3 centerPos, float radius, boolean zeroingFinale) {
        // Particles are sent through the ServerLevel, so on a client-side level nothing is drawn.
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        DustParticleOptions dust = new DustParticleOptions(colorVector(), 1.0f);
        // Ring sizes are fixed at the full, half and quarter radius. Under zeroing, all three
        // rings are drawn at the full radius.
        float[] rings = zeroingFinale
                ? new float[] {radius, radius, radius}
                : new float[] {radius, radius * 0.5F, radius * 0.25F};
        for (float ringRadius : rings) {
            // About 16 points per block of radius, with a floor of 24: radius 7 gives 112 points,
            // 3.5 gives 56, 1.75 gives 28, and any radius under 1.5 gets 24.
            int points = Math.max(24, (int) (ringRadius * 16));
            for (int i = 0; i < points; i++) {
                double angle = (Math.PI * 2.0D * i) / points;
                double x = centerPos.f_82479_ + Math.cos(angle) * ringRadius;
                double z = centerPos.f_82481_ + Math.sin(angle) * ringRadius;
                // One particle per point with no spread, raised 0.05 above the centre's height.
                serverLevel.m_8767_(dust, x, centerPos.f_82480_ + 0.05D, z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            }
        }
    }

    /**
     * Picks the first source that applies, in this order: a locked trial ground position, the
     * current trial target, the target locked before casting, the stored area centre, then a new
     * raycast.
     */
    private Vec3 getTargetPosition(Level level, LivingEntity entity, MagicData playerMagicData) {
        Vec3 trialGroundPos = EsotericTrialManager.getLockedTrialGroundPosition(entity, SPELL_KEY);
        if (trialGroundPos != null) {
            return trialGroundPos;
        }
        var trialTarget = EsotericTrialManager.getTrialTarget(entity);
        if (trialTarget != null) {
            return trialTarget.m_20182_();
        }
        if (playerMagicData != null && playerMagicData.getAdditionalCastData() instanceof TargetedTargetAreaCastData targetData && level instanceof ServerLevel serverLevel) {
            var target = targetData.getTarget(serverLevel);
            // The stored target data is reset right after reading, even when the target is gone; a
            // missing target falls through to the later cases.
            targetData.reset();
            if (target != null) {
                return target.m_20182_();
            }
        }
        if (playerMagicData != null && playerMagicData.getAdditionalCastData() instanceof TargetAreaCastData areaData) {
            return areaData.getCenter();
        }
        return getPointerPosition(level, entity);
    }

    /**
     * Raycasts up to targetRange, stopping at blocks, with entity boxes grown by targetInflation.
     * It returns null for a block hit, a miss, the caster itself or an ally.
     */
    private LivingEntity findTargetedEntity(Level level, LivingEntity entity) {
        HitResult hitResult = BSSpellRaycastBuilder.begin(level, entity)
                .range(dataFloat(SPELL_KEY, "targetRange", TARGET_RANGE))
                .checkForBlocks(true)
                .bbInflation(dataFloat(SPELL_KEY, "targetInflation", TARGET_INFLATION))
                .build();
        if (hitResult instanceof EntityHitResult entityHitResult
                && entityHitResult.m_82443_() instanceof LivingEntity target
                && target != entity && !BSSpellUtils.isBarrierAlly(entity, target, true)) {
            return target;
        }
        return null;
    }

    /**
     * Uses the same raycast settings as findTargetedEntity but returns the location where the ray
     * stopped, whatever it hit.
     */
    private Vec3 getPointerPosition(Level level, LivingEntity entity) {
        return BSSpellRaycastBuilder.begin(level, entity)
                .range(dataFloat(SPELL_KEY, "targetRange", TARGET_RANGE))
                .checkForBlocks(true)
                .bbInflation(dataFloat(SPELL_KEY, "targetInflation", TARGET_INFLATION))
                .build()
                .m_82450_();
    }

    /**
     * Feeds the configured base and per-level radius into the shared barrier radius scaling for
     * this spell, level and caster.
     */
    private float getRadius(int spellLevel, LivingEntity caster) {
        return BSSpellUtils.getScaledBarrierRadius(this, spellLevel, caster,
                dataFloat(SPELL_KEY, "baseRadius", BASE_RADIUS), dataFloat(SPELL_KEY, "radiusPerLevel", RADIUS_PER_LEVEL));
    }

    /**
     * Static form for callers without an instance: it looks the spell up by its id, so the same
     * scaling inputs apply.
     */
    public static float getIndicatorRadius(int spellLevel, LivingEntity caster) {
        return BSSpellUtils.getScaledBarrierRadius(
                BSSpellUtils.findSpellById("esoteric_spell:" + SPELL_KEY),
                spellLevel,
                caster,
                dataFloat(SPELL_KEY, "baseRadius", BASE_RADIUS),
                dataFloat(SPELL_KEY, "radiusPerLevel", RADIUS_PER_LEVEL));
    }

    private static float getFirstRadiusMultiplier() {
        return dataFloat(SPELL_KEY, "firstRadiusMultiplier", 0.25f);
    }

    private static float getSecondRadiusMultiplier() {
        return dataFloat(SPELL_KEY, "secondRadiusMultiplier", 0.50f);
    }

    private static float getSecondDamageMultiplier() {
        return dataFloat(SPELL_KEY, "secondDamageMultiplier", 0.50f);
    }

    private static float getThirdDamageMultiplier() {
        return dataFloat(SPELL_KEY, "thirdDamageMultiplier", 0.25f);
    }

    private static int getFirstDelayTicks() {
        return dataInt(SPELL_KEY, "firstDelayTicks", 8);
    }

    private static int getSecondDelayTicks() {
        return dataInt(SPELL_KEY, "secondDelayTicks", 14);
    }

    private static int getThirdDelayTicks() {
        return dataInt(SPELL_KEY, "thirdDelayTicks", 20);
    }

    /**
     * Being static, it takes the school configured for SPELL_KEY rather than reading it from an
     * instance.
     */
    private static float getDamage(int spellLevel, LivingEntity caster) {
        return BSSpellUtils.getFullyScaledBarrierValue(BSSpellUtils.getConfiguredSchoolOf(SPELL_KEY), spellLevel, caster,
                dataFloat(SPELL_KEY, "baseDamage", BASE_DAMAGE), dataFloat(SPELL_KEY, "damagePerLevel", DAMAGE_PER_LEVEL));
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        return List.of(
                Component.m_237110_("ui.esoteric_spell.radius", Utils.stringTruncation(getRadius(spellLevel, caster), 1)),
                Component.m_237110_("ui.esoteric_spell.damage", Utils.stringTruncation(
                        BSSpellUtils.scaleSpellDamage(this, getDamage(spellLevel, caster)), 1))
        );
    }

    /**
     * Matches COLOR and is used for both the warning dust and the packed area colour.
     */
    private static Vector3f colorVector() {
        return new Vector3f(1.0F, 1.0F, 1.0F);
    }

}
