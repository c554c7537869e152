/*
 * Gives the caster a timed effect when this long-cast barrier-school spell finishes. Static
 * formulas set what fraction of a melee hit becomes extra damage and how much mana each trigger
 * costs. The constructor registers tuning values under SPELL_KEY, which getConversionRatio,
 * getTriggerManaCost and getDurationTicks read back through BSSpellData for both onCast and
 * getUniqueInfo. When the zeroing ring is equipped and enabled in config, it lengthens the
 * duration and rescales the trigger cost.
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
 * 魔剑·转化：施放后获得持续 Buff，近战命中时按比例把攻击转化为附加秘法伤害，每次触发消耗法力。
 */
@AutoSpellConfig
public class MagicBladeConversionSpell extends AbstractBarrierSpell {
	
	public static final String SPELL_KEY = "magic_blade_conversion";
	public static final int COLOR = 0x99FFFF;
	public static final int CAST_TIME_TICKS = 40;
	
	private static final int BASE_DURATION_SECONDS = 11;
	private static final int DURATION_PER_LEVEL_SECONDS = 1;
	
	
	private final ResourceLocation spellId = new ResourceLocation("esoteric_spell", SPELL_KEY);
	/**
	 * Sets a common rarity floor, a maximum level of 10 and a 30 second cooldown.
	 */
	private final DefaultConfig defaultConfig = new DefaultConfig()
			.setMinRarity(SpellRarity.COMMON)
			.setSchoolResource(BSSchoolRegistry.BARRIER_RESOURCE)
			.setMaxLevel(10)
			.setCooldownSeconds(30)
			.build();
	
	public MagicBladeConversionSpell() {
		this.baseManaCost = 12;
		this.manaCostPerLevel = 2;
		this.castTime = CAST_TIME_TICKS;
		this.baseSpellPower = 0;
		this.spellPowerPerLevel = 0;
		// These names must match the reads in getCastTime, getConversionRatio, getTriggerManaCost
		// and getDurationTicks. The ratios are fractions, so 0.085 means 8.5%.
		registerData(SPELL_KEY, "castTimeTicks", CAST_TIME_TICKS, "[魔剑·转化] 吟唱时间，单位为 tick。");
		registerData(SPELL_KEY, "baseDurationSeconds", (float) BASE_DURATION_SECONDS, "[魔剑·转化] 1 级基础持续时间，单位为秒。");
		registerData(SPELL_KEY, "durationPerLevelSeconds", (float) DURATION_PER_LEVEL_SECONDS, "[魔剑·转化] 2 级起每级增加的基础持续时间，单位为秒。");
		registerData(SPELL_KEY, "baseConversionRatio", 0.085F, "[魔剑·转化] 1 级近战攻击转化为秘法附伤的基础比例；不受法术强度影响。");
		registerData(SPELL_KEY, "conversionRatioPerLevel", 0.035F, "[魔剑·转化] 2 级起每级增加的转化比例；不受法术强度影响。");
		registerData(SPELL_KEY, "triggerManaBase", 12.0F, "[魔剑·转化] 1 级每次触发消耗的基础法力值。");
		registerData(SPELL_KEY, "triggerManaPerLevel", 2.0F, "[魔剑·转化] 2 级起每级增加的触发法力消耗。");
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
		// Independent of level: every level uses the configured castTimeTicks.
		return dataInt(SPELL_KEY, "castTimeTicks", CAST_TIME_TICKS);
	}
	
	public Optional<SoundEvent> getCastStartSound() {
		return BarrierSpellHelper.fortifyCastStartSound();
	}
	
	public Optional<SoundEvent> getCastFinishSound() {
		return BarrierSpellHelper.fortifyCastFinishSound();
	}
	
	@Override
	public void onCast(Level level, int spellLevel, LivingEntity caster, CastSource source, MagicData data) {
		// The duration is computed once and already includes any zeroing ring bonus.
		int duration = getDurationTicks(spellLevel, caster);
		BSSpellUtils.addEffect(
			caster,
			BSMobEffectRegistry.MAGIC_BLADE_CONVERSION.get(),
			duration,
			BSSpellUtils.clampBuffAmplifier(SPELL_KEY, spellLevel - 1)
		);
		
		super.onCast(level, spellLevel, caster, source, data);
	}
	
	/**
	 * This is linear in level and has no spell-power factor. Level 3 gives 0.085 + 2 × 0.035 =
	 * 0.155, or 15.5%, and level 1 or lower stays at 0.085.
	 */
	public static float getConversionRatio(int spellLevel) {
		return BSSpellData.getFloat(SPELL_KEY, "baseConversionRatio", 0.085F)
			+ Math.max(0, spellLevel - 1) * BSSpellData.getFloat(SPELL_KEY, "conversionRatioPerLevel", 0.035F);
	}
	
	/**
	 * With defaults, level 3 gives 12 + 2 × 2 = 16, which is rounded and passed through
	 * applyEsotericManaCostMultiplier. With zeroing and a multiplier of 0.5 this becomes round(16
	 * × 0.5) = 8, and Math.max keeps any result at 1 or more. The caller passes zeroing as a
	 * parameter.
	 */
	public static int getTriggerManaCost(int spellLevel, boolean zeroing) {
		int cost = applyEsotericManaCostMultiplier(Math.round(BSSpellData.getFloat(SPELL_KEY, "triggerManaBase", 12.0F)
			+ Math.max(0, spellLevel - 1) * BSSpellData.getFloat(SPELL_KEY, "triggerManaPerLevel", 2.0F)));
		if (zeroing && BSCommonConfig.RISING_RING_ZEROING_MAGIC_BLADE_CONVERSION_ENABLED.get()) {
			cost = Math.max(1, Math.round(cost * BSCommonConfig.RISING_RING_ZEROING_MAGIC_BLADE_CONVERSION_MANA_MULTIPLIER.get().floatValue()));
		}
		return cost;
	}
	
	public static int getDurationTicks(int spellLevel, LivingEntity caster) {
		// The bonus is configured in ticks and divided by 20 before being added to the base
		// seconds, so 40 extra ticks adds 2 seconds. The per-level increment stays unchanged.
		float durationBonusSeconds = RisingInoliaRingHelper.isZeroingEquipped(caster)
			&& BSCommonConfig.RISING_RING_ZEROING_MAGIC_BLADE_CONVERSION_ENABLED.get()
			? BSCommonConfig.RISING_RING_ZEROING_MAGIC_BLADE_CONVERSION_DURATION_EXTRA_TICKS.get() / 20.0F : 0.0F;
		return BSSpellUtils.getScaledBarrierDurationTicks(
			BSSpellUtils.getConfiguredSchoolOf(SPELL_KEY),
			spellLevel,
			caster,
			BSSpellData.getFloat(SPELL_KEY, "baseDurationSeconds", BASE_DURATION_SECONDS) + durationBonusSeconds,
			BSSpellData.getFloat(SPELL_KEY, "durationPerLevelSeconds", DURATION_PER_LEVEL_SECONDS)
		);
	}
	
	@Override
	public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
		// The ratio is shown as a percentage (× 100), and the trigger cost uses the caster's own
		// zeroing ring state as its flag.
		return List.of(
			Component.m_237110_("ui.esoteric_spell.duration",
				Utils.stringTruncation(getDurationTicks(spellLevel, caster) / 20.0F, 1)),
			Component.m_237110_("ui.esoteric_spell.conversion_ratio",
				Utils.stringTruncation(getConversionRatio(spellLevel) * 100.0F, 1)),
			Component.m_237110_("ui.esoteric_spell.trigger_mana",
				getTriggerManaCost(spellLevel, RisingInoliaRingHelper.isZeroingEquipped(caster)))
		);
	}
	
}
