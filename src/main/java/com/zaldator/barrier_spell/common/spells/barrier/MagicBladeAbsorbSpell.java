/*
 * Gives the caster a timed effect when this long-cast barrier-school spell finishes, and provides
 * static formulas for the effect's duration and the mana it restores per weapon hit. The
 * constructor registers tunable values under SPELL_KEY. getDurationTicks and getManaRestore read
 * these values back through BSSpellData, so onCast, the tooltip and any static caller share the
 * same numbers. Mana restore is also scaled by the caster's total barrier power, and again by a
 * configured multiplier when the zeroing ring is equipped and its toggle is on.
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
 * 魔剑·汲取：施放后获得持续 Buff，武器命中时回复法力；1 级 15 秒，之后每级增加 5 秒。
 */
@AutoSpellConfig
public class MagicBladeAbsorbSpell extends AbstractBarrierSpell {
	
	public static final String SPELL_KEY = "magic_blade_absorb";
	public static final int COLOR = 0xCC99FF;
	
	/**
	 * The id uses the esoteric_spell namespace, the same as the ui.esoteric_spell tooltip keys in
	 * getUniqueInfo.
	 */
	private final ResourceLocation spellId = new ResourceLocation("esoteric_spell", SPELL_KEY);
	private static final int CAST_TIME_TICKS = 40;
	
	/**
	 * Sets the rarity floor, the barrier school resource, a maximum level of 6 and a 40 second
	 * cooldown.
	 */
	private final DefaultConfig defaultConfig = new DefaultConfig()
			.setMinRarity(SpellRarity.RARE)
			.setSchoolResource(BSSchoolRegistry.BARRIER_RESOURCE)
			.setMaxLevel(6)
			.setCooldownSeconds(40)
			.build();
	
	private static final int BASE_DURATION_SECONDS = 15;
	private static final int DURATION_PER_LEVEL_SECONDS = 5;
	
	public MagicBladeAbsorbSpell() {
		this.baseManaCost = 30;
		this.manaCostPerLevel = 10;
		this.castTime = CAST_TIME_TICKS;
		this.baseSpellPower = 0;
		this.spellPowerPerLevel = 0;
		// Each registered name must match the one read back in getCastTime, getDurationTicks or
		// getManaRestore, and the constants here serve as the defaults on both sides.
		registerData(SPELL_KEY, "castTimeTicks", CAST_TIME_TICKS, "[魔剑·汲取] 吟唱时间，单位为 tick。");
		registerData(SPELL_KEY, "baseDurationSeconds", (float) BASE_DURATION_SECONDS, "[魔剑·汲取] 1 级基础持续时间，单位为秒。");
		registerData(SPELL_KEY, "durationPerLevelSeconds", (float) DURATION_PER_LEVEL_SECONDS, "[魔剑·汲取] 2 级起每级增加的基础持续时间，单位为秒。");
		registerData(SPELL_KEY, "baseManaRestore", 5.0F, "[魔剑·汲取] 1 级每次武器命中回复的基础法力值。");
		registerData(SPELL_KEY, "manaRestorePerLevel", 1.0F, "[魔剑·汲取] 2 级起每级增加的基础法力回复。");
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
		// spellLevel is ignored, so every level uses the configured castTimeTicks, which defaults
		// to 40.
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
		// The amplifier is the level minus one (level 1 gives 0) before the shared clamp, and the
		// effect is added before the base class runs its own cast handling.
		BSSpellUtils.addEffect(
			caster,
			BSMobEffectRegistry.MAGIC_BLADE_ABSORB.get(),
			getDurationTicks(spellLevel, caster),
			BSSpellUtils.clampBuffAmplifier(SPELL_KEY, spellLevel - 1)
		);
		
		super.onCast(level, spellLevel, caster, source, data);
	}
	
	public static int getDurationTicks(int spellLevel, LivingEntity caster) {
		return BSSpellUtils.getScaledBarrierDurationTicks(
			BSSpellUtils.getConfiguredSchoolOf(SPELL_KEY),
			spellLevel,
			caster,
			BSSpellData.getFloat(SPELL_KEY, "baseDurationSeconds", BASE_DURATION_SECONDS),
			BSSpellData.getFloat(SPELL_KEY, "durationPerLevelSeconds", DURATION_PER_LEVEL_SECONDS)
		);
	}
	
	/**
	 * With defaults, level 3 gives 5 + 2 × 1 = 7, which is then multiplied by the caster's total
	 * barrier power. Because of Math.max(0, level - 1), levels at or below 1 keep the base 5. The
	 * zeroing ring multiplier applies only when the ring is equipped and its config toggle is on.
	 */
	public static float getManaRestore(int spellLevel, LivingEntity caster) {
		float baseManaRestore = BSSpellData.getFloat(SPELL_KEY, "baseManaRestore", 5.0F)
			+ Math.max(0, spellLevel - 1) * BSSpellData.getFloat(SPELL_KEY, "manaRestorePerLevel", 1.0F);
		float restored = baseManaRestore * BSSpellUtils.getTotalBarrierPower(BSSpellUtils.getConfiguredSchoolOf(SPELL_KEY), caster);
		if (RisingInoliaRingHelper.isZeroingEquipped(caster) && BSCommonConfig.RISING_RING_ZEROING_MAGIC_BLADE_ABSORB_ENABLED.get()) {
			restored *= BSCommonConfig.RISING_RING_ZEROING_MAGIC_BLADE_ABSORB_MANA_MULTIPLIER.get().floatValue();
		}
		return restored;
	}
	
	@Override
	public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
		// Duration is converted from ticks to seconds at 20 ticks per second, and both values go
		// through Utils.stringTruncation with one decimal.
		return List.of(
			Component.m_237110_("ui.esoteric_spell.duration",
				Utils.stringTruncation(getDurationTicks(spellLevel, caster) / 20.0F, 1)),
			Component.m_237110_("ui.esoteric_spell.mana_restore",
				Utils.stringTruncation(getManaRestore(spellLevel, caster), 1))
		);
	}
	
}
