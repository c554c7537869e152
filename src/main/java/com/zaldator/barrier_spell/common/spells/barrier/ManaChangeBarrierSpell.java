/*
 * Defines a long-cast barrier spell that spawns a BarrierEntity around the caster and gives mana
 * to allied players inside it. During server pre-cast it attaches a targeted-area preview, sized
 * to the barrier radius, to the caster's MagicData. onCast then hands the caster's earlier barrier
 * of this key to a helper, computes the per-pulse mana amount, stores it on the new barrier and
 * runs one restore pulse at once. restoreMana is static and takes the barrier, so other code can
 * repeat the pulse, and getManaTickInterval exposes the configured spacing between pulses. The
 * constructor registers the tunables, which are read back by the same keys.
 */
package com.zaldator.barrier_spell.common.spells.barrier;

import com.zaldator.barrier_spell.config.BSCommonConfig;
import com.zaldator.barrier_spell.entity.barrier.BarrierEntity;
import com.zaldator.barrier_spell.item.RisingInoliaRingHelper;
import com.zaldator.barrier_spell.registries.BSSchoolRegistry;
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

import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

@AutoSpellConfig
public class ManaChangeBarrierSpell extends AbstractBarrierSpell {

	private final ResourceLocation spellId = new ResourceLocation("esoteric_spell", "mana_change_barrier");

	private static final int DEFAULT_MAX_LEVEL = 10;

	// 每级额外消耗法力
	private static final int BASE_MANA = 0;
	/**
	 * Both cost constants are zero. The constructor copies them into the cost fields, and onCast
	 * reuses them for the player notification.
	 */
	private static final int MANA_PER_LEVEL = 0;
	private static final int CAST_TIME_TICKS = 60; // 长吟唱放强力结界
	private static final int COOLDOWN_SECONDS = 15;
	/**
	 * This is the default multiplier used when the caster stands inside a rapid_change_barrier
	 * barrier; the live value comes from the "rapidManaBonus" key.
	 */
	private static final float RAPID_MANA_BONUS = 1.2f;

	// 范围/持续时间
	private static final int DURATION_BASE_SECONDS = 10;
	private static final int DURATION_PER_LEVEL = 1;
	private static final float BASE_RADIUS = 4f;
	private static final float RADIUS_PER_LEVEL = 1f;

	// 效果数值
	private static final float BASE_MANA_PER_TICK = 5.0F;
	/**
	 * Per-pulse mana at level L is base + perLevel * (L - 1) before power and bonuses, so level 5
	 * gives 5 + 2 * 4 = 13.
	 */
	private static final float MANA_PER_TICK_PER_LEVEL = 2.0F;

	private static final int BARRIER_COLOR = 0xFF00;
	private static final String SPELL_KEY = "mana_change_barrier";

	public static float getBaseManaPerTick() {
		return dataFloat(SPELL_KEY, "baseManaPerTick", BASE_MANA_PER_TICK);
	}

	public static float getManaPerTickPerLevel() {
		return dataFloat(SPELL_KEY, "manaPerTickPerLevel", MANA_PER_TICK_PER_LEVEL);
	}
	public static final int MANA_TICK_INTERVAL = 20;
	/**
	 * Clamped to at least 1, so a configured 0 or negative interval still yields 1 tick between
	 * pulses.
	 */
	public static int getManaTickInterval() {
		return Math.max(1, dataInt(SPELL_KEY, "manaTickInterval", MANA_TICK_INTERVAL));
	}


	private final DefaultConfig defaultConfig = new DefaultConfig()
			.setMinRarity(SpellRarity.COMMON)
			.setSchoolResource(BSSchoolRegistry.BARRIER_RESOURCE)
			.setMaxLevel(DEFAULT_MAX_LEVEL)
			.setCooldownSeconds(COOLDOWN_SECONDS)
			.build();

	public ManaChangeBarrierSpell() {
		this.manaCostPerLevel = MANA_PER_LEVEL;
		this.baseManaCost = BASE_MANA;
		this.castTime = CAST_TIME_TICKS;
		this.baseSpellPower = 0;
		this.spellPowerPerLevel = 0;
		registerData(SPELL_KEY, "castTimeTicks", CAST_TIME_TICKS, "[结界·充填] 吟唱时间，单位为 tick。");
		registerData(SPELL_KEY, "baseDurationSeconds", DURATION_BASE_SECONDS, "[结界·充填] 1 级结界基础持续时间，单位为秒。");
		registerData(SPELL_KEY, "durationPerLevelSeconds", DURATION_PER_LEVEL, "[结界·充填] 2 级起每级增加的结界持续时间，单位为秒。");
		registerData(SPELL_KEY, "baseRadius", BASE_RADIUS, "[结界·充填] 1 级结界基础半径，单位为格。");
		registerData(SPELL_KEY, "radiusPerLevel", RADIUS_PER_LEVEL, "[结界·充填] 2 级起每级增加的结界半径，单位为格。");
		registerData(SPELL_KEY, "baseManaPerTick", BASE_MANA_PER_TICK, "[结界·充填] 1 级每次判定回复的基础法力值。");
		registerData(SPELL_KEY, "manaPerTickPerLevel", MANA_PER_TICK_PER_LEVEL, "[结界·充填] 2 级起每级增加的法力回复。");
		registerData(SPELL_KEY, "manaTickInterval", MANA_TICK_INTERVAL, "[结界·充填] 相邻两次法力回复判定的间隔，单位为 tick。");
		registerData(SPELL_KEY, "rapidManaBonus", RAPID_MANA_BONUS, "[结界·充填] 与结界·充盈联动时的法力回复倍率。");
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
	public void onServerPreCast(Level level, int spellLevel, LivingEntity entity, @Nullable MagicData playerMagicData) {
		// The superclass pre-cast runs first. The preview below needs a MagicData to hold it, so
		// casts without one skip it.
		super.onServerPreCast(level, spellLevel, entity, playerMagicData);

		if (playerMagicData == null) {
			return;
		}

		// Uses the same formula as getRadius, so the preview circle matches the barrier spawned in
		// onCast.
		float radius = BSSpellUtils.getScaledBarrierRadius(
				this,
				spellLevel,
				entity,
				dataFloat(SPELL_KEY, "baseRadius", BASE_RADIUS),
				dataFloat(SPELL_KEY, "radiusPerLevel", RADIUS_PER_LEVEL)
		);
		playerMagicData.setAdditionalCastData(new TargetAreaCastData(
				entity.m_20182_(),
				TargetedAreaEntity.createTargetAreaEntity(level, entity.m_20182_(), radius, packColor(BARRIER_COLOR), entity)
		));
	}

	@Override
	public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource castSource, MagicData playerMagicData) {
		// Runs before the new barrier is built, so the helper deals with the caster's earlier
		// barrier under this key first.
		BarrierSpellHelper.replaceOwnedBarrier(level, entity, SPELL_KEY);

		float radius = getRadius(spellLevel, entity);
		int durationTicks = getDurationTicks(spellLevel, entity);
		// Scaled by the caster's barrier power, so level 3 with power 1.5 gives (5 + 2 * 2) * 1.5
		// = 13.5.
		float manaPerTick = (getBaseManaPerTick() + (getManaPerTickPerLevel() * (spellLevel - 1))) * BSSpellUtils.getBarrierPower(getSchoolType(), entity);

		// 判断是否与充盈结界联动，提升法力回复效率
		if (BSSpellUtils.isWithinBarrierOfSpell(level, entity, "rapid_change_barrier")) {
			// The bonus and the ring multiplier stack multiplicatively: 13.5 * 1.2 = 16.2 before
			// any ring factor.
			manaPerTick *= dataFloat(SPELL_KEY, "rapidManaBonus", RAPID_MANA_BONUS); 
		}
		// Each multiplier needs its own check to pass; either one can apply without the other.
		if (RisingInoliaRingHelper.isZeroingEquipped(entity)
				&& BSCommonConfig.RISING_RING_ZEROING_MANA_CHANGE_ENABLED.get()) {
			manaPerTick *= BSCommonConfig.RISING_RING_ZEROING_MANA_CHANGE_MULTIPLIER.get().floatValue();
		}

		BarrierEntity barrier = new BarrierEntity(
				level,
				entity,
				SPELL_KEY,
				spellLevel,
				radius,
				BARRIER_COLOR,
				durationTicks);
		
		// Stores the computed amount on the barrier entity, so the value fixed at cast time
		// travels with it.
		barrier.setAuxValue(manaPerTick);
		barrier.m_6593_(Component.m_237115_("spell.esoteric_spell.mana_change_barrier"));
		barrier.m_20340_(false);
		// The barrier is added to the level first; restoreMana then gives one immediate pulse
		// using the barrier's own position and radius.
		level.m_7967_(barrier);

		restoreMana(barrier, manaPerTick);

		if (entity instanceof Player player) {
			// Reports a cost built from the class constants, 0 with their current values, together
			// with the configured cast time.
			CannonMagicState.onBarrierSpellCast(player, BASE_MANA + MANA_PER_LEVEL * (spellLevel - 1), getCastTime(spellLevel));
		}

		super.onCast(level, spellLevel, entity, castSource, playerMagicData);
	}

	/**
	 * Does nothing if the barrier has no owner. Otherwise each candidate must pass the ally check
	 * and lie within the barrier radius, and only players among them receive manaPerTick.
	 */
	public static void restoreMana(BarrierEntity barrier, float manaPerTick) {
		LivingEntity owner = barrier.getOwner();
		if (owner == null) {
			return;
		}

		for (LivingEntity ally : BSSpellUtils.getEntitiesInBarrierRadius(
				barrier.m_9236_(),
				barrier.m_20185_(),
				barrier.m_20186_(),
				barrier.m_20189_(),
				barrier.getRadius()
		)) {
			if (!BSSpellUtils.isBarrierAlly(owner, ally, true)) {
				continue;
			}
			// A second filter on the candidates from the radius query, comparing against the
			// squared radius; radius 6 gives a limit of 36.
			if (ally.m_20280_(barrier) > barrier.getRadius() * barrier.getRadius()) {
				continue;
			}
			// Allies that are not players are skipped, since only players are given mana.
			if (ally instanceof Player player) {
				BSSpellUtils.giveMana(player, manaPerTick);
			}
		}
	}

	@Override
	public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
		float radius = getRadius(spellLevel, caster);
		// Mirrors the onCast calculation, so the tooltip shows the amount a barrier would restore
		// right now. This includes the rapid bonus if the caster currently stands in one.
		float manaPerTick = (getBaseManaPerTick() + (getManaPerTickPerLevel() * (spellLevel - 1))) * BSSpellUtils.getBarrierPower(getSchoolType(), caster);

		// 显示时也同步判断
		if (caster != null && BSSpellUtils.isWithinBarrierOfSpell(caster.m_9236_(), caster, "rapid_change_barrier")) {
			manaPerTick *= dataFloat(SPELL_KEY, "rapidManaBonus", RAPID_MANA_BONUS);
		}
		if (RisingInoliaRingHelper.isZeroingEquipped(caster)
				&& BSCommonConfig.RISING_RING_ZEROING_MANA_CHANGE_ENABLED.get()) {
			manaPerTick *= BSCommonConfig.RISING_RING_ZEROING_MANA_CHANGE_MULTIPLIER.get().floatValue();
		}

		// Ticks are divided by 20 to give seconds; unlike the other two values, this one is passed
		// untruncated.
		float duration = getDurationTicks(spellLevel, caster) / 20f;
		return List.of(
				Component.m_237110_("ui.esoteric_spell.duration", duration),
				Component.m_237110_("ui.esoteric_spell.radius",
						Utils.stringTruncation(radius, 1)),
				Component.m_237110_("ui.esoteric_spell.mana_per_tick",
						Utils.stringTruncation(manaPerTick, 1)));
	}

	// --- 辅助方法 ---
	private static int packColor(int color) {
		// Splits 0xRRGGBB into three channels from 0 to 1 before Utils.packRGB packs them, so
		// 0xFF00 gives r = 0, g = 1, b = 0.
		float r = ((color >> 16) & 0xFF) / 255.0f;
		float g = ((color >> 8) & 0xFF) / 255.0f;
		float b = (color & 0xFF) / 255.0f;
		return Utils.packRGB(new Vector3f(r, g, b));
	}

	/**
	 * Passes the configured base and per-level values to BSSpellUtils, which applies the level and
	 * caster scaling; getDurationTicks works the same way.
	 */
	private float getRadius(int spellLevel, LivingEntity caster) {
		return BSSpellUtils.getScaledBarrierRadius(
				this,
				spellLevel,
				caster,
				dataFloat(SPELL_KEY, "baseRadius", BASE_RADIUS),
				dataFloat(SPELL_KEY, "radiusPerLevel", RADIUS_PER_LEVEL)
		);
	}

	private int getDurationTicks(int spellLevel, LivingEntity caster) {
		return BSSpellUtils.getScaledBarrierDurationTicks(
				getSchoolType(),
				spellLevel,
				caster,
				dataFloat(SPELL_KEY, "baseDurationSeconds", DURATION_BASE_SECONDS),
				dataFloat(SPELL_KEY, "durationPerLevelSeconds", DURATION_PER_LEVEL)
		);
	}
}
