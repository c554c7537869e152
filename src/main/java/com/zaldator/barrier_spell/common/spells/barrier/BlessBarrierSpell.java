/*
 * Defines a persistent barrier spell whose aux value is a heal amount: base 0.5 plus 0.25 per
 * level, scaled through BSSpellUtils. The radius is 4 blocks plus 1 per level, and the duration is
 * a fixed 15 seconds. onBarrierCreated heals once at creation by calling healAllies, which is
 * public static so it needs only the barrier entity. Each ally's heal first passes through
 * applyTrialHealLimit. That cap applies only to an EsotericSorcererEntity in an active trial,
 * using either the origin or the inolia config set.
 */
package com.zaldator.barrier_spell.common.spells.barrier;

import com.zaldator.barrier_spell.config.BSCommonConfig;
import com.zaldator.barrier_spell.entity.barrier.BarrierEntity;
import com.zaldator.barrier_spell.entity.mobs.EsotericSorcererEntity;
import com.zaldator.barrier_spell.trial.EsotericTrialManager;
import com.zaldator.barrier_spell.util.BSSpellUtils;

import io.redspace.ironsspellbooks.api.spells.AutoSpellConfig;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;

import net.minecraft.world.entity.LivingEntity;

/**
 * 祝福結界
 * 効果範囲内の味方を回復する
 *
 * - 4ブロック（基本）+ レベルごとに1ブロック追加
 * - 15秒（固定）
 * - 回復量: 基本値 0.5、レベルごとに 0.25 を加算してスケーリング
 */
@AutoSpellConfig
public class BlessBarrierSpell extends AbstractPersistentBarrierSpell {

    public static final String SPELL_KEY = "bless_barrier";
    public static final int HEAL_INTERVAL = 10;

    public BlessBarrierSpell() {
        super(SPELL_KEY, SpellRarity.COMMON, 10, 30, 20, 40, 10);
    }

    @Override
    protected String getSpellKey() {
        return SPELL_KEY;
    }

    @Override
    protected int getBarrierColor() {
        return 0x99FFFF;
    }

    @Override
    protected float getBaseRadius() {
        return 4.0f;
    }

    @Override
    protected float getRadiusPerLevel() {
        return 1.0f;
    }

    @Override
    protected int getBaseDurationSeconds() {
        return 15;
    }

    @Override
    protected int getDurationPerLevelSeconds() {
        return 0; // 固定
    }

    @Override
    protected float getAuxValue(int spellLevel, LivingEntity caster) {
        return BSSpellUtils.getFullyScaledBarrierValue(getSchoolType(), spellLevel, caster, 0.5f, 0.25f);
    }



    /**
     * Without this call, allies get nothing at the moment the barrier appears.
     */
    @Override
    protected void onBarrierCreated(BarrierEntity barrier, int spellLevel) {
        // 開始時も回復
        healAllies(barrier);
    }

    /**
     * 味方を回復
     */
    public static void healAllies(BarrierEntity barrier) {
        LivingEntity caster = barrier.getOwner();
        // The ally test needs a caster, so an ownerless barrier heals no one.
        if (caster == null) return;

        // The barrier's stored aux value is used as the heal, not a fresh call to getAuxValue.
        float healAmount = barrier.getAuxValue();

        for (LivingEntity entity : BSSpellUtils.getEntitiesInBarrierRadius(
                barrier.m_9236_(), barrier.m_20185_(), barrier.m_20186_(), barrier.m_20189_(),
                barrier.getRadius())) {
            // Allies must also pass a squared-distance check, comparing m_20280_ with the radius
            // squared (radius 5 gives 25), which avoids a square root.
            if (BSSpellUtils.isBarrierAlly(caster, entity, true)
                    && entity.m_20280_(barrier) <= barrier.getRadius() * barrier.getRadius()) {
                float appliedHeal = applyTrialHealLimit(entity, healAmount);
                // A cap of zero or below from config yields no heal call at all.
                if (appliedHeal > 0.0f) {
                    entity.m_5634_(appliedHeal);
                }
            }
        }
    }

    private static float applyTrialHealLimit(LivingEntity entity, float healAmount) {
        // Any other entity keeps the full heal.
        if (!(entity instanceof EsotericSorcererEntity esotericSorcerer)) {
            return healAmount;
        }

        if (!EsotericTrialManager.isActive(esotericSorcerer)) {
            return healAmount;
        }

        // An origin trial reads every ORIGIN setting below, and any other active trial reads the
        // INOLIA ones.
        boolean isOriginTrial = EsotericTrialManager.isOriginTrial(esotericSorcerer);
        boolean limitEnabled = isOriginTrial
                ? BSCommonConfig.BLESS_TRIAL_HEAL_LIMIT_ORIGIN_ENABLED.get()
                : BSCommonConfig.BLESS_TRIAL_HEAL_LIMIT_INOLIA_ENABLED.get();
        if (!limitEnabled) {
            return healAmount;
        }

        boolean fixedMode = isOriginTrial
                ? BSCommonConfig.BLESS_TRIAL_HEAL_LIMIT_ORIGIN_FIXED_MODE.get()
                : BSCommonConfig.BLESS_TRIAL_HEAL_LIMIT_INOLIA_FIXED_MODE.get();
        float cap;
        if (fixedMode) {
            cap = isOriginTrial
                    ? BSCommonConfig.BLESS_TRIAL_HEAL_LIMIT_ORIGIN_FIXED_CAP.get().floatValue()
                    : BSCommonConfig.BLESS_TRIAL_HEAL_LIMIT_INOLIA_FIXED_CAP.get().floatValue();
        } else {
            float percentCap = isOriginTrial
                    ? BSCommonConfig.BLESS_TRIAL_HEAL_LIMIT_ORIGIN_PERCENT_CAP.get().floatValue()
                    : BSCommonConfig.BLESS_TRIAL_HEAL_LIMIT_INOLIA_PERCENT_CAP.get().floatValue();
            // Percent mode scales the cap by m_21233_(), so 200 times 0.05 gives a cap of 10.
            cap = esotericSorcerer.m_21233_() * percentCap;
        }

        // A heal of 1.5 under a cap of 10 stays 1.5, and a heal of 12 drops to 10.
        return Math.min(healAmount, cap);
    }
}
