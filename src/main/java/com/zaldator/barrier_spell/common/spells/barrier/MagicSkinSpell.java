/*
 * Defines a long-cast barrier-school spell that gives the caster the magic-skin effect for a
 * duration scaled by level. Its tooltip shows that duration and a damage reduction that applies at
 * full mana. The constructor registers tunable values under SPELL_KEY, and dataInt and dataFloat
 * read them back with the same keys, so onCast and getUniqueInfo follow the configuration. When
 * RisingInoliaRingHelper reports the Zeroing ring equipped and the matching config switch is on,
 * the duration is scaled by a config multiplier.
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
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

@AutoSpellConfig
public class MagicSkinSpell extends AbstractBarrierSpell {
	public static final String SPELL_KEY = "magic_skin";

	/**
	 * This is only the default; getCastTime returns the configured "castTimeTicks" value instead.
	 */
	public static final int CAST_TIME_TICKS = 40;
	private static final int BASE_DURATION_SECONDS = 15;
	private static final int DURATION_PER_LEVEL_SECONDS = 5;

	private final ResourceLocation spellId = new ResourceLocation("esoteric_spell", "magic_skin");
	private final DefaultConfig defaultConfig = new DefaultConfig()
			.setMinRarity(SpellRarity.EPIC)
			.setSchoolResource(BSSchoolRegistry.BARRIER_RESOURCE)
			.setMaxLevel(5)
			.setCooldownSeconds(60)
			.build();

	public MagicSkinSpell() {
		// 一级需求魔力值100，之后每级+25
		this.baseManaCost = 100;
		this.manaCostPerLevel = 25;
		this.castTime = CAST_TIME_TICKS;
		this.baseSpellPower = 0;
		this.spellPowerPerLevel = 0;
		// Reads elsewhere in the class use these same key strings with the same defaults, so
		// changing a default here means changing it at the read site too.
		registerData(SPELL_KEY, "castTimeTicks", CAST_TIME_TICKS, "[魔法膜] 吟唱时间，单位为 tick。");
		registerData(SPELL_KEY, "baseDurationSeconds", BASE_DURATION_SECONDS, "[魔法膜] 1 级基础持续时间，单位为秒。");
		registerData(SPELL_KEY, "durationPerLevelSeconds", DURATION_PER_LEVEL_SECONDS, "[魔法膜] 2 级起每级增加的基础持续时间，单位为秒。");
		registerData(SPELL_KEY, "fullManaReductionPerLevel", 0.1F,
				"[魔法膜] 满法力值时每级提供的伤害减免比例；仍受独立减伤上限限制。");
	}

	// 魔法类型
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
		// Ignores spellLevel, so every level casts in the same configured number of ticks.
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
	public void onCast(Level worldIn, int spellLevel, LivingEntity caster, CastSource castSource, MagicData playerMagicData) {
		// BSSpellUtils does the scaling by level and caster; this class supplies only the two
		// configured second values.
		int duration = BSSpellUtils.getScaledBarrierDurationTicks(
				getSchoolType(),
				spellLevel,
				caster,
				dataFloat(SPELL_KEY, "baseDurationSeconds", BASE_DURATION_SECONDS),
				dataFloat(SPELL_KEY, "durationPerLevelSeconds", DURATION_PER_LEVEL_SECONDS)
		);
		// Applies only when both the ring check and the config switch pass. Math.max(1, ...) keeps
		// at least one tick: 300 ticks with multiplier 0.5 rounds to 150, while a multiplier of 0
		// still yields 1.
		if (RisingInoliaRingHelper.isZeroingEquipped(caster)
				&& BSCommonConfig.RISING_RING_ZEROING_MAGIC_SKIN_ENABLED.get()) {
			duration = Math.max(1, Math.round(duration * BSCommonConfig.RISING_RING_ZEROING_MAGIC_SKIN_DURATION_MULTIPLIER.get().floatValue()));
		}

		// The requested amplifier is spellLevel - 1, so level 1 asks for amplifier 0.
		// clampBuffAmplifier then bounds it by rules keyed on SPELL_KEY.
		BSSpellUtils.addEffect(
				caster,
				BSMobEffectRegistry.MAGIC_SKIN.get(),
				duration,
				BSSpellUtils.clampBuffAmplifier(SPELL_KEY, spellLevel - 1)
		);
		// Only players are reported to CannonMagicState, with this spell's mana cost and cast time
		// at the cast level.
		if (caster instanceof Player player) {
			CannonMagicState.onBarrierSpellCast(player, getManaCost(spellLevel), getCastTime(spellLevel));
		}

		// Runs last, after the effect has been applied.
		super.onCast(worldIn, spellLevel, caster, castSource, playerMagicData);
	}

	/**
	 * Multiplies the level, raised to at least 1, by the configured per-level fraction and caps
	 * the result at MAGIC_SKIN_REDUCTION_CAP. For example, level 3 at 0.1 gives 0.3, and a cap of
	 * 0.25 would lower it to 0.25.
	 */
	public static float getFullManaReduction(int spellLevel) {
		return Math.min(BSCommonConfig.MAGIC_SKIN_REDUCTION_CAP.get().floatValue(), Math.max(1, spellLevel)
				* dataFloat(SPELL_KEY, "fullManaReductionPerLevel", 0.1F));
	}

	@Override
	public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
		// Repeats the duration calculation and ring adjustment from onCast so the tooltip matches
		// the applied effect; both copies must change together.
		int duration = BSSpellUtils.getScaledBarrierDurationTicks(
				getSchoolType(),
				spellLevel,
				caster,
				dataFloat(SPELL_KEY, "baseDurationSeconds", BASE_DURATION_SECONDS),
				dataFloat(SPELL_KEY, "durationPerLevelSeconds", DURATION_PER_LEVEL_SECONDS)
		);
		if (RisingInoliaRingHelper.isZeroingEquipped(caster)
				&& BSCommonConfig.RISING_RING_ZEROING_MAGIC_SKIN_ENABLED.get()) {
			duration = Math.max(1, Math.round(duration * BSCommonConfig.RISING_RING_ZEROING_MAGIC_SKIN_DURATION_MULTIPLIER.get().floatValue()));
		}
		// Duration ticks are divided by 20 to show seconds, and the reduction fraction is
		// multiplied by 100 to show a percentage; each is truncated to one decimal.
		return List.of(
				Component.m_237110_("ui.esoteric_spell.duration", Utils.stringTruncation(duration / 20f, 1)),
				Component.m_237110_("ui.esoteric_spell.full_mana_damage_reduction", Utils.stringTruncation(getFullManaReduction(spellLevel) * 100f, 1))
		);
	}
}
