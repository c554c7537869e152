/*
 * Runs a long cast that cashes out a "mana_change_barrier" the caster stands inside. It counts the
 * barrier's remaining restore intervals, multiplies them by its aux value and a level-based
 * multiplier, and gives the resulting mana in one lump to every allied player inside. It then
 * calls m_146870_ on the barrier. If the caster is also within a "rapid_change_barrier", all the
 * collected allies get FULL_MANA, with a duration and amplifier derived from the same lump.
 * checkPreCastConditions and onCast apply the same inside-barrier test.
 */
package com.zaldator.barrier_spell.common.spells.barrier;

import com.zaldator.barrier_spell.entity.barrier.BarrierEntity;
import com.zaldator.barrier_spell.registries.BSMobEffectRegistry;
import com.zaldator.barrier_spell.registries.BSSchoolRegistry;
import com.zaldator.barrier_spell.util.BSSpellUtils;

import io.redspace.ironsspellbooks.api.config.DefaultConfig;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.AutoSpellConfig;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.api.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

@AutoSpellConfig
public class MaximizerChangeBarrierSpell extends AbstractBarrierSpell {
    private static final String SPELL_KEY = "maximizer_change_barrier";
    private static final int DEFAULT_MAX_LEVEL = 4;
    private static final int BASE_MANA = 30;
    private static final int MANA_PER_LEVEL = 0;
    private static final int CAST_TIME_TICKS = 60;
    private static final int COOLDOWN_SECONDS = 20;
    private static final int MANA_INTERVAL_TICKS = 20;

    /**
     * Immediate multiplier = base + perLevel × level. With the defaults, level 1 gives 1.0 and
     * level 4 gives 1.3.
     */
    private static final float BASE_IMMEDIATE_MULTIPLIER = 0.90F;
    private static final float IMMEDIATE_MULTIPLIER_PER_LEVEL = 0.10F;
    private static final float FULL_MANA_DURATION_TICKS_PER_MANA = 0.10F;
    private static final float FULL_MANA_LEVEL_MANA_DIVISOR = 60.0F;
    private static final int FULL_MANA_LEVEL_CAP_BASE = 3;
    private static final int FULL_MANA_LEVEL_CAP_PER_SPELL_LEVEL = 3;

    /**
     * Sets a flat 30 mana cost with no per-level growth. Every registered key must match its later
     * dataInt or dataFloat lookup string.
     */
    public MaximizerChangeBarrierSpell() {
        this.manaCostPerLevel = MANA_PER_LEVEL;
        this.baseManaCost = BASE_MANA;
        this.castTime = CAST_TIME_TICKS;
        this.baseSpellPower = 0;
        this.spellPowerPerLevel = 0;

        registerData(SPELL_KEY, "castTimeTicks", CAST_TIME_TICKS,
                "[结界·极化] 吟唱时间，单位为 tick，20 tick 等于 1 秒。");
        // This interval is used only to turn the barrier's remaining duration into a count of
        // restores.
        registerData(SPELL_KEY, "manaRestoreIntervalTicks", MANA_INTERVAL_TICKS,
                "[结界·极化] 统计结界·充填剩余回复次数时采用的回复间隔，单位为 tick；应与结界·充填的法力回复间隔保持一致。");
        registerData(SPELL_KEY, "baseImmediateMultiplier", BASE_IMMEDIATE_MULTIPLIER,
                "[结界·极化] 立即结算剩余法力时的基础倍率；0.9 表示剩余理论回复量的 90%。");
        registerData(SPELL_KEY, "immediateMultiplierPerLevel", IMMEDIATE_MULTIPLIER_PER_LEVEL,
                "[结界·极化] 每个法术等级增加的立即回复倍率；0.1 表示每级增加剩余理论回复量的 10%。");
        registerData(SPELL_KEY, "fullManaDurationTicksPerMana", FULL_MANA_DURATION_TICKS_PER_MANA,
                "[结界·极化] 同时位于结界·充盈内时，每 1 点立即回复法力转化为法力充盈状态的 tick 数，并继续受到法术强度影响。");
        registerData(SPELL_KEY, "fullManaLevelManaDivisor", FULL_MANA_LEVEL_MANA_DIVISOR,
                "[结界·极化] 计算法力充盈等级时，每达到多少点立即回复法力增加 1 级。");
        registerData(SPELL_KEY, "fullManaLevelCapBase", FULL_MANA_LEVEL_CAP_BASE,
                "[结界·极化] 法力充盈等级上限计算中的基础等级数。");
        registerData(SPELL_KEY, "fullManaLevelCapPerSpellLevel", FULL_MANA_LEVEL_CAP_PER_SPELL_LEVEL,
                "[结界·极化] 法术每提升 1 级，法力充盈等级上限增加的等级数。");
    }

    private final ResourceLocation spellId = new ResourceLocation("esoteric_spell", SPELL_KEY);
    private final DefaultConfig defaultConfig = new DefaultConfig()
            .setMinRarity(SpellRarity.EPIC)
            .setSchoolResource(BSSchoolRegistry.BARRIER_RESOURCE)
            .setMaxLevel(DEFAULT_MAX_LEVEL)
            .setCooldownSeconds(COOLDOWN_SECONDS)
            .build();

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

    @Override
    public int getCastTime(int spellLevel) {
        // spellLevel is ignored, so the cast time is the same at every level.
        return dataInt(SPELL_KEY, "castTimeTicks", CAST_TIME_TICKS);
    }

    public Optional<SoundEvent> getCastStartSound() {
        return BarrierSpellHelper.fortifyCastStartSound();
    }

    public Optional<SoundEvent> getCastFinishSound() {
        return BarrierSpellHelper.fortifyCastFinishSound();
    }

    /**
     * Requires an existing mana_change_barrier for the caster, with the caster's m_20280_ to it no
     * greater than the squared radius.
     */
    public boolean checkPreCastConditions(Level level, int spellLevel, LivingEntity caster, MagicData playerMagicData) {
        BarrierEntity barrier = BSSpellUtils.findExistingBarrier(level, caster, "mana_change_barrier");
        return barrier != null && caster.m_20280_(barrier) <= barrier.getRadius() * barrier.getRadius();
    }

    @Override
    public void onCast(Level level, int spellLevel, LivingEntity caster, CastSource castSource, MagicData playerMagicData) {
        BarrierEntity barrier = BSSpellUtils.findExistingBarrier(level, caster, "mana_change_barrier");
        // The same test runs again when the cast finishes. If it fails, onCast returns early and
        // neither the effects, CannonMagicState nor super.onCast run.
        if (barrier == null || caster.m_20280_(barrier) > barrier.getRadius() * barrier.getRadius()) {
            return;
        }

        LivingEntity owner = barrier.getOwner();
        float manaPerInterval = barrier.getAuxValue();
        int configuredIntervalTicks = dataInt(SPELL_KEY, "manaRestoreIntervalTicks", MANA_INTERVAL_TICKS);
        // Flooring the interval at 1 keeps a zero or negative configured value from dividing by
        // zero below.
        int intervalTicks = Math.max(1, configuredIntervalTicks);
        // Pay out the mana barrier's remaining restores at once, scaled by the spell level
        int remainingRestores = barrier.getDuration() / intervalTicks;
        // Integer division drops any partial interval. Example: a duration of 215 ticks with an
        // interval of 20 gives 10 restores; with an aux value of 5 and level 2 (multiplier 1.1),
        // the total is 55 mana.
        float totalRemainingMana = remainingRestores * manaPerInterval * getImmediateMultiplier(spellLevel);

        // Allies are gathered before the barrier is removed. With a null owner the list stays
        // empty, so no mana and no FULL_MANA are given.
        List<LivingEntity> alliesInRange = new ArrayList<>();
        for (LivingEntity entityInRadius : BSSpellUtils.getEntitiesInBarrierRadius(level, barrier.m_20185_(), barrier.m_20186_(), barrier.m_20189_(), barrier.getRadius())) {
            if (owner == null || !BSSpellUtils.isBarrierAlly(owner, entityInRadius, true)) {
                continue;
            }
            // A second check against the barrier's own radius filters the helper's candidate list.
            if (entityInRadius.m_20280_(barrier) <= barrier.getRadius() * barrier.getRadius()) {
                alliesInRange.add(entityInRadius);
            }
        }

        // Only players get mana. Non-player allies stay in the list for the FULL_MANA step.
        for (LivingEntity allyInRadius : alliesInRange) {
            if (allyInRadius instanceof Player player) {
                BSSpellUtils.giveMana(player, totalRemainingMana);
            }
        }
        barrier.m_146870_();
        if (BSSpellUtils.isWithinBarrierOfSpell(level, caster, "rapid_change_barrier")) {
            float barrierPower = BSSpellUtils.getBarrierPower(getSchoolType(), caster);
            // The duration is truncated by the int cast. Example: 55 mana × 0.1 × power 1.0 = 5.5,
            // which becomes 5 ticks; the call below raises any 0 to 1.
            int fullManaDurationTicks = (int) (totalRemainingMana * dataFloat(SPELL_KEY, "fullManaDurationTicksPerMana", FULL_MANA_DURATION_TICKS_PER_MANA) * barrierPower);
            // The divisor floor keeps a configured 0 from dividing by zero.
            float manaPerExtraFullManaLevel = Math.max(0.0001F, dataFloat(SPELL_KEY, "fullManaLevelManaDivisor", FULL_MANA_LEVEL_MANA_DIVISOR));
            // Example: 55 mana gives 1 + 0 = 1, and level 2 gives a cap of 3 + 2 × 3 = 9. The next
            // line computes min(1 − 1, 9 − 1) = 0, turning the 1-based level into a 0-based
            // amplifier. With 130 mana the level is 3, which becomes amplifier 2.
            int fullManaAmplifier = 1 + (int) (totalRemainingMana / manaPerExtraFullManaLevel);
            int maxAmplifier = dataInt(SPELL_KEY, "fullManaLevelCapBase", FULL_MANA_LEVEL_CAP_BASE)
                    + spellLevel * dataInt(SPELL_KEY, "fullManaLevelCapPerSpellLevel", FULL_MANA_LEVEL_CAP_PER_SPELL_LEVEL);
            fullManaAmplifier = Math.max(0, Math.min(fullManaAmplifier - 1, maxAmplifier - 1));
            // The capped amplifier is clamped once more through the helper, using this spell's
            // key.
            fullManaAmplifier = BSSpellUtils.clampBuffAmplifier(SPELL_KEY, fullManaAmplifier);
            for (LivingEntity allyInRadius : alliesInRange) {
                // The helper decides whether to add the effect or refresh it, using its
                // near-expiry rule with the final argument.
                BSSpellUtils.addOrRefreshEffectNearExpiry(
                        allyInRadius,
                        BSMobEffectRegistry.FULL_MANA.get(),
                        Math.max(1, fullManaDurationTicks),
                        fullManaAmplifier,
                        5
                );
            }
        }

        if (caster instanceof Player player) {
            // For player casters only, CannonMagicState is told this spell's mana cost and cast
            // time.
            CannonMagicState.onBarrierSpellCast(player, getManaCost(spellLevel), getCastTime(spellLevel));
        }

        super.onCast(level, spellLevel, caster, castSource, playerMagicData);
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        // Shows the multiplier as a whole percentage; with the defaults, level 3 shows 120%.
        return List.of(Component.m_237110_("ui.esoteric_spell.immediate_restore",
                Utils.stringTruncation(getImmediateMultiplier(spellLevel) * 100.0F, 0) + "%"));
    }

    private static float getImmediateMultiplier(int spellLevel) {
        return dataFloat(SPELL_KEY, "baseImmediateMultiplier", BASE_IMMEDIATE_MULTIPLIER)
                + dataFloat(SPELL_KEY, "immediateMultiplierPerLevel", IMMEDIATE_MULTIPLIER_PER_LEVEL) * spellLevel;
    }
}
