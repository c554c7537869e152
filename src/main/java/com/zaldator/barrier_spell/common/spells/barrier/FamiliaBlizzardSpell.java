/*
 * Long-cast barrier spell that has every owned cat familiar cast a blizzard area for its owner.
 * checkPreCastConditions first requires at least one familiar, then ray-casts for a non-allied
 * living target or a pointed-at spot and stores it, with a preview area entity, in the caster's
 * cast data. onCast reads that target back, snaps it to the ground and works out radius, duration,
 * damage, pull and familiar delay. It then hands each familiar a command whose callback runs
 * createBlizzard. All tunables are read by key through dataFloat/dataInt, falling back to the
 * constants registered in the constructor.
 */
package com.zaldator.barrier_spell.common.spells.barrier;

import com.zaldator.barrier_spell.entity.barrier.AbstractFamiliarEntity;
import com.zaldator.barrier_spell.entity.barrier.FamiliaBlizzardAoeEntity;
import com.zaldator.barrier_spell.entity.mobs.EsotericSorcererEntity;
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

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

@AutoSpellConfig
public class FamiliaBlizzardSpell extends AbstractBarrierSpell {
	/**
	 * Namespace for every registerData and dataFloat/dataInt lookup; each lookup must pair it with
	 * a key registered in the constructor.
	 */
	public static final String SPELL_KEY = "familia_blizzard";
	/**
	 * Packed 0xRRGGBB value; colorVector splits it into the float channels used for targeting and
	 * the area tint.
	 */
	public static final int COLOR = 0x6bc9ff;

	private static final int DEFAULT_MAX_LEVEL = 8;
	private static final int BASE_MANA = 20;
	private static final int MANA_PER_LEVEL = 5;
	private static final int CAST_TIME_TICKS = 8;
	private static final int FAMILIAR_CAST_TICKS = 60;
	private static final int COOLDOWN_SECONDS = 20;
	private static final int BASE_DURATION_SECONDS = 9;
	private static final int DURATION_PER_LEVEL_SECONDS = 2;
	private static final int MAX_DURATION_SECONDS = 60;
	private static final float BASE_RADIUS = 4.0F;
	private static final float RADIUS_PER_LEVEL = 0.5F;
	private static final float BASE_DAMAGE = 3.25F;
	private static final float DAMAGE_PER_LEVEL = 0.25F;
	private static final float BASE_PULL_ACCELERATION = 0.05F;
	private static final float PULL_ACCELERATION_PER_LEVEL_MULTIPLIER = 0.15F;
	private static final float TARGET_RANGE = 32.0F;
	private static final float TARGET_INFLATION = 0.15F;

	/**
	 * Spell id registered under the esoteric_spell namespace, which also prefixes the translation
	 * keys used below.
	 */
	private final ResourceLocation spellId = new ResourceLocation("esoteric_spell", SPELL_KEY);
	private final DefaultConfig defaultConfig = new DefaultConfig()
			.setMinRarity(SpellRarity.UNCOMMON)
			.setSchoolResource(BSSchoolRegistry.BARRIER_RESOURCE)
			.setMaxLevel(DEFAULT_MAX_LEVEL)
			.setCooldownSeconds(COOLDOWN_SECONDS)
			.build();

	/**
	 * Spell power base and growth are zero, so level scaling comes only from the per-level data
	 * values and the BSSpellUtils helpers.
	 */
	public FamiliaBlizzardSpell() {
		this.baseManaCost = BASE_MANA;
		this.manaCostPerLevel = MANA_PER_LEVEL;
		this.castTime = CAST_TIME_TICKS;
		this.baseSpellPower = 0;
		this.spellPowerPerLevel = 0;

		// Each key string registered here must match the one passed to the matching data lookup
		// below, or that lookup silently uses its fallback default.
		registerData(SPELL_KEY, "castTimeTicks", CAST_TIME_TICKS,
				"[使魔·暴风] 玩家吟唱该法术所需的时间，单位为 tick，20 tick 等于 1 秒。");
		registerData(SPELL_KEY, "familiarCastTicks", FAMILIAR_CAST_TICKS,
				"[使魔·暴风] 黑猫使魔收到命令后完成吟唱所需的基础时间，单位为 tick；仍会受到使魔吟唱缩减逻辑影响。");
		registerData(SPELL_KEY, "baseDurationSeconds", BASE_DURATION_SECONDS,
				"[使魔·暴风] 1 级暴风区域的基础持续时间，单位为秒。");
		registerData(SPELL_KEY, "durationPerLevelSeconds", DURATION_PER_LEVEL_SECONDS,
				"[使魔·暴风] 2 级起每提升 1 级增加的持续时间，单位为秒。");
		registerData(SPELL_KEY, "maxDurationSeconds", MAX_DURATION_SECONDS,
				"[使魔·暴风雪] 持续时间的最大值（上限），单位为秒：无论等级与法术强度如何，计算出的持续时间都不会超过该值。设为 0 或负数表示不限制。");
		registerData(SPELL_KEY, "baseRadius", BASE_RADIUS,
				"[使魔·暴风] 1 级暴风区域的基础半径，单位为格。");
		registerData(SPELL_KEY, "radiusPerLevel", RADIUS_PER_LEVEL,
				"[使魔·暴风] 2 级起每提升 1 级增加的区域半径，单位为格。");
		registerData(SPELL_KEY, "baseDamage", BASE_DAMAGE,
				"[使魔·暴风] 1 级暴风每次伤害结算的基础伤害。");
		registerData(SPELL_KEY, "damagePerLevel", DAMAGE_PER_LEVEL,
				"[使魔·暴风] 2 级起每提升 1 级增加的每次伤害。");
		registerData(SPELL_KEY, "basePullAcceleration", BASE_PULL_ACCELERATION,
				"[使魔·暴风] 暴风吸引实体时施加的基础加速度。");
		registerData(SPELL_KEY, "pullAccelerationPerLevelMultiplier", PULL_ACCELERATION_PER_LEVEL_MULTIPLIER,
				"[使魔·暴风] 2 级起每提升 1 级，吸引加速度相对基础值增加的比例；0.15 表示每级增加基础值的 15%。");
		registerData(SPELL_KEY, "targetRange", TARGET_RANGE,
				"[使魔·暴风] 玩家选择实体或地面位置时的最大距离，单位为格。");
		registerData(SPELL_KEY, "targetInflation", TARGET_INFLATION,
				"[使魔·暴风] 射线选择实体时额外扩大的碰撞箱范围，数值越大越容易选中目标。");
	}

	@Override
	public CastType getCastType() {
		return CastType.LONG;
	}

	@Override
	public DefaultConfig getDefaultConfig() {
		return this.defaultConfig;
	}

	@Override
	public ResourceLocation getSpellResource() {
		return this.spellId;
	}

	/**
	 * Ignores spellLevel, so the player cast time is the same at every level.
	 */
	@Override
	public int getCastTime(int spellLevel) {
		return dataInt(SPELL_KEY, "castTimeTicks", CAST_TIME_TICKS);
	}

	@Override
	public Optional<SoundEvent> getCastFinishSound() {
		return BarrierSpellHelper.fortifyCastFinishSound();
	}

	/**
	 * Besides gating the cast, this is where the target is chosen, because onCast later reads the
	 * choice back from playerMagicData.
	 */
	@Override
	public boolean checkPreCastConditions(Level level, int spellLevel, LivingEntity entity, MagicData playerMagicData) {
		// Failing here blocks the cast before any targeting, so a caster with no familiar never
		// gets a preview area.
		if (BSSpellUtils.findOwnedFamiliars(level, entity, "familia_cat_summon", true).isEmpty()) {
			if (!level.f_46443_ && entity instanceof Player player) {
				player.m_5661_(Component.m_237115_("ui.esoteric_spell.no_familiar"), true);
			}
			return false;
		}

		// With no magic data there is nowhere to store a target; the cast is allowed and onCast
		// falls back to a fresh pointer ray-cast.
		if (playerMagicData == null) {
			return true;
		}
		LivingEntity targetEntity = findTargetedEntity(level, entity);
		if (targetEntity != null && BSSpellUtils.isBarrierAlly(entity, targetEntity, true)) {
			targetEntity = null;
		}
		// A locked entity supplies its current position; otherwise the ray hit point is used,
		// whether on a block or in the air.
		Vec3 targetPos = targetEntity != null ? targetEntity.m_20182_() : this.getPointerPosition(level, entity);
		if (targetEntity != null) {
			// The preview area uses the radius at pre-cast time and, given the target entity, is
			// created bound to it.
			TargetedAreaEntity targetedAreaEntity = TargetedAreaEntity.createTargetAreaEntity(
					level, targetPos, this.getRadius(spellLevel, entity), packColor(COLOR), targetEntity);
			playerMagicData.setAdditionalCastData(new TargetedTargetAreaCastData(targetEntity, targetedAreaEntity));
			BarrierSpellHelper.notifyTargetLocked(entity, targetEntity, this);
		} else {
			TargetedAreaEntity targetedAreaEntity = TargetedAreaEntity.createTargetAreaEntity(
					level, targetPos, this.getRadius(spellLevel, entity), packColor(COLOR));
			playerMagicData.setAdditionalCastData(new TargetAreaCastData(targetPos, targetedAreaEntity));
		}
		return true;
	}

	@Override
	public Vector3f getTargetingColor() {
		return colorVector(COLOR);
	}

	@Override
	public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource castSource,
			MagicData playerMagicData) {
		// Target order is worked out in getTargetPosition; the snap to ground level uses a search
		// limit of 6.
		Vec3 targetPos = this.getTargetPosition(level, entity, playerMagicData);
		targetPos = Utils.moveToRelativeGroundLevel(level, targetPos, 6);
		List<AbstractFamiliarEntity> familiars = BSSpellUtils.findOwnedFamiliars(
				level, entity, "familia_cat_summon", true);
		// Familiars may have vanished since pre-cast; returning here also skips the mana hook and
		// super.onCast.
		if (familiars.isEmpty()) {
			return;
		}
		// Values are fixed now and captured by the callback, so the blizzard uses the caster's
		// stats at cast time, not when the familiar finishes.
		final Vec3 finalTargetPos = targetPos;
		final float radius = this.getRadius(spellLevel, entity);
		final int durationTicks = this.getDurationTicks(spellLevel, entity);
		final float damage = this.getDamage(spellLevel, entity);
		final float pullAcceleration = this.getPullAcceleration(spellLevel, entity);
		final int familiarCastTicks = this.getEffectiveFamiliarCastTicks(entity);
		// Every familiar gets the same command, but each createBlizzard run first removes the
		// owner's existing blizzard, so at most one per owner survives the last callback.
		for (AbstractFamiliarEntity familiar : familiars) {
			familiar.beginCommand(new AbstractFamiliarEntity.FamiliarCommand(
					familiarCastTicks,
					COLOR,
					finalTargetPos,
					AbstractFamiliarEntity.CommandPriority.PLAYER,
					(activeFamiliar, owner) -> {
						// The level comes from the owner passed to the callback, not from the
						// level captured at cast time.
						createBlizzard(owner.m_9236_(), owner, finalTargetPos,
								radius, durationTicks, damage, pullAcceleration);
					}));
		}
		if (entity instanceof Player player) {
			CannonMagicState.onBarrierSpellCast(player, this.getManaCost(spellLevel), this.getCastTime(spellLevel));
		}

		super.onCast(level, spellLevel, entity, castSource, playerMagicData);
	}

	/**
	 * 召唤暴风区域实体，并先移除同一所有者已有的暴风。
	 */
	public static void createBlizzard(Level level, LivingEntity owner, Vec3 targetPos,
			float radius, int durationTicks, float damage, float pullAcceleration) {
		// Removal must run before spawning; reversed, the fresh blizzard would match the owner
		// scan and be discarded.
		replaceOwnedBlizzard(level, owner);
		FamiliaBlizzardAoeEntity blizzard = new FamiliaBlizzardAoeEntity(
				level, owner, targetPos, radius, durationTicks, damage, pullAcceleration);
		blizzard.m_6593_(Component.m_237115_("spell.esoteric_spell.familia_blizzard"));
		blizzard.m_20340_(false);
		level.m_7967_(blizzard);
	}

	/**
	 * Priority: the locked entity's live position, then the stored area centre, then a new
	 * ray-cast at the pointer.
	 */
	private Vec3 getTargetPosition(Level level, LivingEntity entity, MagicData playerMagicData) {
		if (playerMagicData != null
				&& playerMagicData.getAdditionalCastData() instanceof TargetedTargetAreaCastData targetData
				&& level instanceof ServerLevel serverLevel) {
			LivingEntity target = targetData.getTarget(serverLevel);
			// The targeted data is reset even when the target resolves, so it is consumed once per
			// cast.
			targetData.reset();
			if (target != null) {
				return target.m_20182_();
			}
		}
		if (playerMagicData != null
				&& playerMagicData.getAdditionalCastData() instanceof TargetAreaCastData targetAreaCastData) {
			return targetAreaCastData.getCenter();
		}
		return this.getPointerPosition(level, entity);
	}

	/**
	 * Null on a miss, a block hit, the caster itself or a barrier ally, so the caller then aims at
	 * a position instead.
	 */
	private LivingEntity findTargetedEntity(Level level, LivingEntity entity) {
		HitResult result = BSSpellRaycastBuilder.begin(level, entity)
				.range(dataFloat(SPELL_KEY, "targetRange", TARGET_RANGE))
				.checkForBlocks(true)
				.bbInflation(dataFloat(SPELL_KEY, "targetInflation", TARGET_INFLATION))
				.build();
		if (result instanceof EntityHitResult entityHitResult
				&& entityHitResult.m_82443_() instanceof LivingEntity livingEntity
				&& livingEntity != entity
				&& !BSSpellUtils.isBarrierAlly(entity, livingEntity, true)) {
			return livingEntity;
		}
		return null;
	}

	/**
	 * Same ray settings as findTargetedEntity, but keeps only the hit location, whatever was hit.
	 */
	private Vec3 getPointerPosition(Level level, LivingEntity entity) {
		HitResult result = BSSpellRaycastBuilder.begin(level, entity)
				.range(dataFloat(SPELL_KEY, "targetRange", TARGET_RANGE))
				.checkForBlocks(true)
				.bbInflation(dataFloat(SPELL_KEY, "targetInflation", TARGET_INFLATION))
				.build();
		return result.m_82450_();
	}

	/**
	 * Does nothing off a ServerLevel; otherwise scans every entity in the level, so its cost grows
	 * with the entity count.
	 */
	private static void replaceOwnedBlizzard(Level level, LivingEntity owner) {
		if (!(level instanceof ServerLevel serverLevel)) {
			return;
		}
		for (Entity entity : serverLevel.m_8583_()) {
			// Blizzards with no stored owner are never removed here.
			if (entity instanceof FamiliaBlizzardAoeEntity blizzard
					&& blizzard.getOwnerUUID().isPresent()
					&& blizzard.getOwnerUUID().get().equals(owner.m_20148_())) {
				blizzard.m_146870_();
			}
		}
	}

	private float getRadius(int spellLevel, LivingEntity caster) {
		return BSSpellUtils.getScaledBarrierRadius(this, spellLevel, caster,
				dataFloat(SPELL_KEY, "baseRadius", BASE_RADIUS),
				dataFloat(SPELL_KEY, "radiusPerLevel", RADIUS_PER_LEVEL));
	}

	/**
	 * Scaled duration, then the global cap, then halving for an active trial sorcerer. Example:
	 * 1500 scaled ticks are capped to 1200 (60 s), then become 600 in a trial.
	 */
	private int getDurationTicks(int spellLevel, LivingEntity caster) {
		int resolvedDuration = BSSpellUtils.getScaledBarrierDurationTicks(this.getSchoolType(), spellLevel, caster,
				dataFloat(SPELL_KEY, "baseDurationSeconds", BASE_DURATION_SECONDS),
				dataFloat(SPELL_KEY, "durationPerLevelSeconds", DURATION_PER_LEVEL_SECONDS));
		resolvedDuration = capMaxDurationTicks(resolvedDuration);
		// 试炼进行中的秘法师施放时持续时间减半，最低保留 1 tick。
		if (caster instanceof EsotericSorcererEntity sorcerer && EsotericTrialManager.isActive(sorcerer)) {
			// The 1-tick floor keeps a 1-tick duration from halving to zero.
			resolvedDuration = Math.max(1, resolvedDuration / 2);
		}
		return resolvedDuration;
	}

	/**
	 * 对暴风的最终持续时间施加全局上限（{@code maxDurationSeconds}）。
	 * 为 0 或负数时表示不限制。
	 */
	public static int capMaxDurationTicks(int resolvedDurationTicks) {
		// Example: maxSeconds 0.02 gives round(0.4) = 0 ticks, which the 1-tick floor lifts to 1;
		// the default 60 gives 1200.
		float maxSeconds = dataFloat(SPELL_KEY, "maxDurationSeconds", MAX_DURATION_SECONDS);
		if (maxSeconds <= 0.0F) {
			return resolvedDurationTicks;
		}
		int maxTicks = Math.max(1, Math.round(maxSeconds * 20.0F));
		return Math.min(resolvedDurationTicks, maxTicks);
	}

	private float getDamage(int spellLevel, LivingEntity caster) {
		return BSSpellUtils.getFullyScaledBarrierValue(this.getSchoolType(), spellLevel, caster,
				dataFloat(SPELL_KEY, "baseDamage", BASE_DAMAGE),
				dataFloat(SPELL_KEY, "damagePerLevel", DAMAGE_PER_LEVEL));
	}

	private float getPullAcceleration(int spellLevel, LivingEntity caster) {
		float basePull = dataFloat(SPELL_KEY, "basePullAcceleration", BASE_PULL_ACCELERATION);
		float levelMultiplier = dataFloat(SPELL_KEY, "pullAccelerationPerLevelMultiplier",
				PULL_ACCELERATION_PER_LEVEL_MULTIPLIER);
		// Levels at or below 1 keep the base value. Example: level 5 gives 0.05 × (1 + 4 × 0.15) =
		// 0.08.
		float pullAcceleration = basePull * (1.0F + Math.max(0, spellLevel - 1) * levelMultiplier);
		// 试炼进行中的秘法师施放时吸引加速度减半。
		if (caster instanceof EsotericSorcererEntity sorcerer && EsotericTrialManager.isActive(sorcerer)) {
			pullAcceleration *= 0.5F;
		}
		return pullAcceleration;
	}

	/**
	 * The configured delay goes through the shared familiar cast-reduction helper, so the shown
	 * and used delay may be below familiarCastTicks.
	 */
	private int getEffectiveFamiliarCastTicks(LivingEntity caster) {
		return BSSpellUtils.getEffectiveFamiliarCastTicks(caster,
				dataInt(SPELL_KEY, "familiarCastTicks", FAMILIAR_CAST_TICKS));
	}

	/**
	 * Ticks are divided by 20 for seconds and truncated to one decimal. Damage is also passed
	 * through scaleSpellDamage for display, while onCast hands the blizzard the value from
	 * getDamage.
	 */
	@Override
	public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
		return List.of(
				Component.m_237110_("ui.esoteric_spell.duration",
						Utils.stringTruncation(this.getDurationTicks(spellLevel, caster) / 20.0F, 1)),
				Component.m_237110_("ui.esoteric_spell.radius",
						Utils.stringTruncation(this.getRadius(spellLevel, caster), 1)),
				Component.m_237110_("ui.esoteric_spell.damage",
						Utils.stringTruncation(BSSpellUtils.scaleSpellDamage(this, this.getDamage(spellLevel, caster)), 1)),
				Component.m_237110_("ui.esoteric_spell.familiar_cast_time",
						Utils.stringTruncation(this.getEffectiveFamiliarCastTicks(caster) / 20.0F, 1)));
	}

	private static int packColor(int color) {
		return Utils.packRGB(colorVector(color));
	}

	/**
	 * Each channel is shifted down, masked to a byte and divided by 255. Example: 0xFF8000 gives
	 * (1.0, about 0.502, 0.0).
	 */
	private static Vector3f colorVector(int color) {
		return new Vector3f(
				((color >> 16) & 0xFF) / 255.0F,
				((color >> 8) & 0xFF) / 255.0F,
				(color & 0xFF) / 255.0F);
	}
}
