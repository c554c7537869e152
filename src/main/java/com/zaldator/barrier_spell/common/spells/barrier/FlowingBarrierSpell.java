/*
 * Defines a long-cast barrier-school spell that, when its cast finishes, puts the flowing barrier
 * mob effect on the caster instead of spawning an entity. The constructor registers tunable values
 * under the spell key, and dataInt and dataFloat read them back with the class constants as
 * defaults, so those key strings must stay identical. onCast and getUniqueInfo both compute the
 * duration with the same formula, including the ring bonus, so a change to one must be made in the
 * other. The public static getReduction and getManaReturnMultiplier give per-level figures to
 * callers that have no spell instance.
 */
package com.zaldator.barrier_spell.common.spells.barrier;

import com.zaldator.barrier_spell.config.BSCommonConfig;
import com.zaldator.barrier_spell.item.RisingInoliaRingHelper;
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

import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * 流转屏障：读条结束后为施法者施加流转屏障状态，持续时间按结界系缩放，
 * 装备归零手环且配置开启时额外延长。
 */
@AutoSpellConfig
public class FlowingBarrierSpell extends AbstractBarrierSpell {
    /**
     * Key used for every registerData entry and data lookup in this class; it also forms the spell
     * resource path.
     */
    public static final String SPELL_KEY = "flowing_barrier";

    public static final int COLOR = 0x66FFFF;
    public static final int CAST_TIME_TICKS = 10;
    /**
     * Default duration in ticks; onCast divides it by 20 to get seconds, so 20 ticks gives 1.0 s
     * before school scaling.
     */
    public static final int BASE_DURATION_TICKS = 20;

    private final ResourceLocation spellId = new ResourceLocation("esoteric_spell", SPELL_KEY);
    /**
     * Gives the spell framework a rarity floor, the barrier school, a maximum level of 10 and a
     * one-second cooldown.
     */
    private final DefaultConfig defaultConfig = new DefaultConfig()
            .setMinRarity(SpellRarity.COMMON)
            .setSchoolResource(BSSchoolRegistry.BARRIER_RESOURCE)
            .setMaxLevel(10)
            .setCooldownSeconds(1.0)
            .build();

    public FlowingBarrierSpell() {
        // Base mana is 10 plus 10 per level. The castTime field holds only the initial value,
        // because getCastTime reads the configured value.
        this.baseManaCost = 10;
        this.manaCostPerLevel = 10;
        this.castTime = CAST_TIME_TICKS;
        this.baseSpellPower = 0;
        this.spellPowerPerLevel = 0;
        
        // Each registerData call pairs a key with a default and a description; the dataInt and
        // dataFloat reads below use the same key strings and carry their own defaults.
        registerData(SPELL_KEY, "castTimeTicks", (double)CAST_TIME_TICKS, "[\u6D41\u8F6C\u5C4F\u969C] \u541F\u5531\u65F6\u95F4\uFF0C\u5355\u4F4D\u4E3A tick\u3002");
        registerData(SPELL_KEY, "baseDurationTicks", (double)BASE_DURATION_TICKS, "[\u6D41\u8F6C\u5C4F\u969C] \u72B6\u6001\u7684\u57FA\u7840\u6301\u7EED\u65F6\u95F4\uFF0C\u5355\u4F4D\u4E3A tick\u3002");
        // Registered as a float, unlike the double entries around it; getReduction reads it with
        // dataFloat.
        registerData(SPELL_KEY, "reductionPerLevel", 0.09F, "[\u6D41\u8F6C\u5C4F\u969C] \u6BCF\u7EA7\u63D0\u4F9B\u7684\u6709\u6E90\u4F24\u5BB3\u51CF\u514D\u6BD4\u4F8B\uFF1B\u4ECD\u53D7\u72EC\u7ACB\u51CF\u4F24\u4E0A\u9650\u9650\u5236\u3002");
        registerData(SPELL_KEY, "manaReturnBaseMultiplier", 10.0D, "[\u6D41\u8F6C\u5C4F\u969C] \u56DE\u590D\u6CD5\u529B\u516C\u5F0F\u4E2D\u4E0E\u6CD5\u672F\u7B49\u7EA7\u76F8\u52A0\u7684\u56FA\u5B9A\u500D\u7387\u3002");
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

    @Override
    public int getCastTime(int spellLevel) {
        // Ignores spellLevel, so every level uses the configured cast time, which defaults to 10
        // ticks.
        return dataInt(SPELL_KEY, "castTimeTicks", CAST_TIME_TICKS);
    }

    public Optional<SoundEvent> getCastStartSound() {
        return BarrierSpellHelper.fortifyCastStartSound();
    }

    public Optional<SoundEvent> getCastFinishSound() {
        return BarrierSpellHelper.fortifyCastFinishSound();
    }

    @Override
    public void onCast(Level level, int spellLevel, LivingEntity caster, CastSource castSource, MagicData playerMagicData) {
        // Converts configured ticks to seconds because the scaling helper takes seconds; the
        // default of 20 ticks becomes 1.0.
        float durationSeconds = dataFloat(SPELL_KEY, "baseDurationTicks", (float) BASE_DURATION_TICKS) / 20f;
        // The ring bonus applies only when the ring check passes and the config switch is on. Its
        // extra ticks are also divided by 20, so 40 extra ticks add 2.0 s.
        if (RisingInoliaRingHelper.isZeroingEquipped(caster) && BSCommonConfig.RISING_RING_ZEROING_FLOWING_BARRIER_ENABLED.get()) {
            durationSeconds += BSCommonConfig.RISING_RING_ZEROING_FLOWING_BARRIER_DURATION_EXTRA_TICKS.get() / 20f;
        }
        // Passes level 1 and a per-level value of 0, so the result depends on base seconds, school
        // and caster but not on spellLevel.
        int durationTicks = BSSpellUtils.getScaledBarrierDurationTicks(
                getSchoolType(),
                1,
                caster,
                durationSeconds,
                0f
        );
        // The amplifier is spellLevel - 1 passed through clampBuffAmplifier, so level 1 starts
        // from amplifier 0 before the clamp.
        BSSpellUtils.addEffect(caster,
                BSMobEffectRegistry.FLOWING_BARRIER.get(),
                durationTicks,
                BSSpellUtils.clampBuffAmplifier(SPELL_KEY, spellLevel - 1));
        // The base onCast runs only after the effect has been applied.
        super.onCast(level, spellLevel, caster, castSource, playerMagicData);
    }

    /** 有源伤害减免比例。上限读全局配置。 */
    public static float getReduction(int spellLevel) {
        // A level below 1 counts as 1. With the default 0.09, level 5 gives 0.45, and the
        // configured cap wins if it is lower. The double cast unboxes the config value before it
        // is narrowed to float.
        return Math.min((float) (double) BSCommonConfig.FLOWING_BARRIER_REDUCTION_CAP.get(),
                Math.max(1, spellLevel) * dataFloat(SPELL_KEY, "reductionPerLevel", 0.09f));
    }

    /** 回复法力乘数。 */
    public static float getManaReturnMultiplier(int spellLevel) {
        // The level is added directly to the base multiplier, so the default 10 at level 3 gives
        // 13; levels below 1 count as 1.
        return dataFloat(SPELL_KEY, "manaReturnBaseMultiplier", 10f) + Math.max(1, spellLevel);
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        // Shows the reduction as a percent with one decimal, so 0.45 appears as 45.0. The duration
        // line repeats onCast's formula inline, ring bonus included, and divides the ticks by 20
        // to show seconds.
        return List.of(
                Component.m_237110_("ui.esoteric_spell.damage_reduction",
                        Utils.stringTruncation(getReduction(spellLevel) * 100, 1)),
                Component.m_237110_("ui.esoteric_spell.mana_return_multiplier",
                        getManaReturnMultiplier(spellLevel)),
                Component.m_237110_("ui.esoteric_spell.duration",
                        Utils.stringTruncation(BSSpellUtils.getScaledBarrierDurationTicks(
                                getSchoolType(),
                                1,
                                caster,
                                dataFloat(SPELL_KEY, "baseDurationTicks", (float) BASE_DURATION_TICKS) / 20f
                                        + (RisingInoliaRingHelper.isZeroingEquipped(caster)
                                        && BSCommonConfig.RISING_RING_ZEROING_FLOWING_BARRIER_ENABLED.get()
                                        ? BSCommonConfig.RISING_RING_ZEROING_FLOWING_BARRIER_DURATION_EXTRA_TICKS.get() / 20f
                                        : 0f),
                                0f
                        ) / 20f, 1))
        );
    }

}
