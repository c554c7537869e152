/*
 * Gives the caster a timed magic-blade enchanting effect when the long cast completes. onCast
 * applies the effect with a duration from getDurationTicks and an amplifier derived from the spell
 * level. The static getters let the tooltip compute the same duration and conversion ratio. When
 * the zeroing ring is equipped and its config switch is on, it both multiplies the conversion
 * ratio and adds time to the level-1 base duration.
 */
package com.zaldator.barrier_spell.common.spells.barrier;

import com.zaldator.barrier_spell.config.BSCommonConfig;
import com.zaldator.barrier_spell.config.BSSpellData;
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
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * 「魔剑·附魔」：为施法者施加魔剑附魔效果，持续时间与攻击转化比例随等级提升。
 */
@AutoSpellConfig
public class MagicBladeEnchantingSpell extends AbstractBarrierSpell {

    /**
     * Key shared by registerData, the BSSpellData lookups and clampBuffAmplifier.
     */
    public static final String SPELL_KEY = "magic_blade_enchanting";
    public static final int COLOR = 13408767;

    /**
     * Default cast time, registered as data and also passed as the fallback to dataInt.
     */
    public static final int CAST_TIME_TICKS = 40;
    /**
     * Duration defaults are in seconds and become ticks only inside getScaledBarrierDurationTicks.
     */
    private static final int BASE_DURATION_SECONDS = 19;
    private static final int DURATION_PER_LEVEL_SECONDS = 3;

    private final ResourceLocation spellId = new ResourceLocation("esoteric_spell", SPELL_KEY);
    private final DefaultConfig defaultConfig = new DefaultConfig()
            .setMinRarity(SpellRarity.UNCOMMON)
            .setSchoolResource(BSSchoolRegistry.BARRIER_RESOURCE)
            .setMaxLevel(8)
            .setCooldownSeconds(60)
            .build();

    /**
     * The duration entries are registered as floats so they match the BSSpellData.getFloat reads
     * below.
     */
    public MagicBladeEnchantingSpell() {
        this.baseManaCost = 50;
        this.manaCostPerLevel = 10;
        this.castTime = CAST_TIME_TICKS;
        this.baseSpellPower = 0;
        this.spellPowerPerLevel = 0;
        registerData(SPELL_KEY, "castTimeTicks", CAST_TIME_TICKS, "[魔剑·附魔] 吟唱时间，单位为 tick。");
        registerData(SPELL_KEY, "baseDurationSeconds", (float) BASE_DURATION_SECONDS, "[魔剑·附魔] 1 级基础持续时间，单位为秒。");
        registerData(SPELL_KEY, "durationPerLevelSeconds", (float) DURATION_PER_LEVEL_SECONDS, "[魔剑·附魔] 2 级起每级增加的基础持续时间，单位为秒。");
        registerData(SPELL_KEY, "baseConversionRatio", 0.30F, "[魔剑·附魔] 1 级基础攻击转化比例；不受法术强度影响。");
        registerData(SPELL_KEY, "conversionRatioPerLevel", 0.10F, "[魔剑·附魔] 2 级起每级增加的转化比例；不受法术强度影响。");
    }

    @Override
    public CastType getCastType() {
        return CastType.LONG;
    }

    @Override
    public DefaultConfig getDefaultConfig() {
        return defaultConfig;
    }

    @Override
    public ResourceLocation getSpellResource() {
        return spellId;
    }

    @Override
    public int getCastTime(int spellLevel) {
        // The level is ignored, so every level uses the one configured cast time.
        return dataInt(SPELL_KEY, "castTimeTicks", CAST_TIME_TICKS);
    }

    @Override
    public Optional<SoundEvent> getCastStartSound() {
        return BarrierSpellHelper.fortifyCastStartSound();
    }

    @Override
    public Optional<SoundEvent> getCastFinishSound() {
        return BarrierSpellHelper.fortifyCastFinishSound();
    }

    @Override
    public void onCast(Level level, int spellLevel, LivingEntity caster, CastSource castSource, MagicData playerMagicData) {
        // The amplifier is level minus one (level 1 gives 0) and is then limited by
        // clampBuffAmplifier for this key; the effect is added before the base-class cast
        // handling.
        BSSpellUtils.addEffect(caster, BSMobEffectRegistry.MAGIC_BLADE_ENCHANTING.get(), getDurationTicks(spellLevel, caster), BSSpellUtils.clampBuffAmplifier(SPELL_KEY, spellLevel - 1));
        super.onCast(level, spellLevel, caster, castSource, playerMagicData);
    }

    /** 魔剑·附魔的攻击转化比例；装备零式且配置开启时乘以配置倍率。 */
    public static float getConversionRatio(int spellLevel, LivingEntity caster) {
        // With the ring active, the multiplier scales the level's base ratio. For example, level 3
        // gives 0.5, which becomes 0.75 with a multiplier of 1.5.
        float baseRatio = getBaseConversionRatio(spellLevel);
        if (RisingInoliaRingHelper.isZeroingEquipped(caster) && BSCommonConfig.RISING_RING_ZEROING_MAGIC_BLADE_ENCHANTING_ENABLED.get()) {
            float multiplier = BSCommonConfig.RISING_RING_ZEROING_MAGIC_BLADE_ENCHANTING_RATIO_MULTIPLIER.get().floatValue();
            return baseRatio * multiplier;
        }
        return baseRatio;
    }

    /** 不含零式加成的基础攻击转化比例。 */
    public static float getBaseConversionRatio(int spellLevel) {
        // Levels below 1 add nothing. For example, level 8 gives 0.30 + 7 × 0.10 = 1.00, shown as
        // 100 in the tooltip.
        return BSSpellData.getFloat(SPELL_KEY, "baseConversionRatio", 0.30F)
                + Math.max(0, spellLevel - 1) * BSSpellData.getFloat(SPELL_KEY, "conversionRatioPerLevel", 0.10F);
    }

    public static int getDurationTicks(int spellLevel, LivingEntity caster) {
        // 零式加成：换算为秒，在缩放前追加到 1 级基础时长上。
        float extraSeconds = RisingInoliaRingHelper.isZeroingEquipped(caster) && BSCommonConfig.RISING_RING_ZEROING_MAGIC_BLADE_ENCHANTING_ENABLED.get()
                ? BSCommonConfig.RISING_RING_ZEROING_MAGIC_BLADE_ENCHANTING_DURATION_EXTRA_TICKS.get() / 20.0F
                : 0.0F;
        // For example, 60 extra configured ticks become 3 seconds, so the level-1 base is 22
        // instead of 19 before getScaledBarrierDurationTicks applies per-level growth and the
        // caster's scaling.
        return BSSpellUtils.getScaledBarrierDurationTicks(BSSpellUtils.getConfiguredSchoolOf(SPELL_KEY), spellLevel, caster,
                BSSpellData.getFloat(SPELL_KEY, "baseDurationSeconds", (float) BASE_DURATION_SECONDS) + extraSeconds,
                BSSpellData.getFloat(SPELL_KEY, "durationPerLevelSeconds", (float) DURATION_PER_LEVEL_SECONDS));
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        // Both lines pass the caster, so ring bonuses appear in the tooltip; duration is converted
        // from ticks to seconds and the ratio to a percentage, each truncated to one decimal.
        return List.of(
                Component.m_237110_("ui.esoteric_spell.duration", Utils.stringTruncation(getDurationTicks(spellLevel, caster) / 20.0F, 1)),
                Component.m_237110_("ui.esoteric_spell.conversion_ratio", Utils.stringTruncation(getConversionRatio(spellLevel, caster) * 100.0F, 1))
        );
    }

}
