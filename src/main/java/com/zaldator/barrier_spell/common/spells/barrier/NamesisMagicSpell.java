/*
 * Runs a two-stage barrier spell whose state lives in the caster's persistent data. A cast made
 * while no state is active stores an active flag, a level of 1 and a tick countdown, and mirrors
 * them as a mob effect and a network message. addStateLevels raises that level and tickState
 * counts it down. A cast made while the state is active locks a living non-ally target, previews
 * the area in checkPreCastConditions and then, in onCast, spawns a BarrierEntity whose damage,
 * radius and duration grow with the stored level, after which the state is cleared.
 */
package com.zaldator.barrier_spell.common.spells.barrier;

import com.zaldator.barrier_spell.config.BSSpellData;
import com.zaldator.barrier_spell.entity.barrier.BarrierEntity;
import com.zaldator.barrier_spell.network.BSNetwork;
import com.zaldator.barrier_spell.registries.BSMobEffectRegistry;
import com.zaldator.barrier_spell.registries.BSSchoolRegistry;
import com.zaldator.barrier_spell.trial.EsotericTrialManager;
import com.zaldator.barrier_spell.util.BSSpellRaycastBuilder;
import com.zaldator.barrier_spell.util.BSSpellUtils;

import io.redspace.ironsspellbooks.api.config.DefaultConfig;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.AutoSpellConfig;
import io.redspace.ironsspellbooks.api.spells.CastResult;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.api.util.Utils;
import io.redspace.ironsspellbooks.config.ServerConfigs;
import io.redspace.ironsspellbooks.entity.spells.target_area.TargetedAreaEntity;
import io.redspace.ironsspellbooks.spells.TargetedTargetAreaCastData;

import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

@AutoSpellConfig
public class NamesisMagicSpell extends AbstractBarrierSpell
{
        public static final String SPELL_KEY = "namesis_magic";
        public static final String BARRIER_KEY = "namesis_barrier";
        /**
         * Default length of the first-stage state: 20 ticks times 120, so 2400 ticks, or two
         * minutes at 20 ticks per second. It can be overridden through the "stateDurationTicks"
         * data key.
         */
        public static final int EFFECT_DURATION_TICKS = 20 * 120;
        public static final int BARRIER_DAMAGE_INTERVAL = 20;
        public static final int DAMAGE_LEVEL_COOLDOWN_TICKS = 2;
	public static final int COLOR = 0xFFFF00;
        public static final int CAST_TIME_TICKS = 20;

        /**
         * Persistent-data keys for the state: a boolean flag, the stacked level and the countdown.
         * isActive needs both the flag and a countdown above zero.
         */
        private static final String ACTIVE = "esoteric_spell:namesis_magic_active";
        private static final String LEVEL = "esoteric_spell:namesis_magic_level";
        private static final String REMAINING_TICKS = "esoteric_spell:namesis_magic_remaining_ticks";

	private static final int BASE_MANA = 80;
	private static final int MANA_PER_LEVEL = 10;
	private static final int COOLDOWN_SECONDS = 0;
	private static final float BASE_RADIUS = 2.0F;
	private static final float RADIUS_PER_LEVEL = 1.0F;
	private static final int BARRIER_COLOR = 0xFFFF00;
	private static final float BASE_DAMAGE = 4.0F;
	private static final float DAMAGE_PER_LEVEL = 1.0F;

	/**
	 * The spell id is built in the "esoteric_spell" namespace, and other lookups rebuild the same
	 * id from that prefix plus SPELL_KEY.
	 */
	private final ResourceLocation spellId = new ResourceLocation("esoteric_spell", SPELL_KEY);
	private final DefaultConfig defaultConfig = new DefaultConfig()
			.setMinRarity(SpellRarity.EPIC)
			.setSchoolResource(BSSchoolRegistry.BARRIER_RESOURCE)
			.setMaxLevel(4)
			.setCooldownSeconds(COOLDOWN_SECONDS)
			.build();

	public NamesisMagicSpell()
	{
		// Spell power is zeroed here, and scaling comes from the BSSpellUtils helpers in the
		// methods below. Each registerData call declares a tunable key with its default; the
		// methods below read it back through BSSpellData or dataFloat with the same default.
		baseManaCost = BASE_MANA;
		manaCostPerLevel = MANA_PER_LEVEL;
		castTime = CAST_TIME_TICKS;
		baseSpellPower = 0;
                spellPowerPerLevel = 0;
                registerData(SPELL_KEY, "castTimeTicks", CAST_TIME_TICKS, "[法术·神罚] 一段与二段共用的吟唱时间，单位为 tick；20 tick 等于 1 秒。");
                registerData(SPELL_KEY, "stateDurationTicks", EFFECT_DURATION_TICKS, "[法术·神罚] 一段开启后神罚状态允许存在的最长时间，单位为 tick。");
                registerData(SPELL_KEY, "barrierDamageIntervalTicks", BARRIER_DAMAGE_INTERVAL, "[法术·神罚] 神罚结界对范围内目标进行相邻两次伤害判定的间隔，单位为 tick。");
                registerData(SPELL_KEY, "damageLevelCooldownTicks", DAMAGE_LEVEL_COOLDOWN_TICKS, "[法术·神罚] 受到伤害并增加神罚状态层数时的内部冷却，单位为 tick。");
		registerData(SPELL_KEY, "baseRadius", BASE_RADIUS, "[法术·神罚] 1 级神罚结界的基础半径，单位为格。");
		registerData(SPELL_KEY, "radiusPerLevel", RADIUS_PER_LEVEL, "[法术·神罚] 2 级起每提升 1 级增加的结界半径，单位为格。");
		registerData(SPELL_KEY, "baseDamage", BASE_DAMAGE, "[法术·神罚] 1 级神罚结界每次判定的基础秘法法术伤害，之后会计算法术强度与秘法法术强度。");
		registerData(SPELL_KEY, "damagePerLevel", DAMAGE_PER_LEVEL, "[法术·神罚] 2 级起每提升 1 级，每次判定增加的基础伤害。");
                registerData(SPELL_KEY, "damagePerStateLevelPercentage", 0.05F, "[法术·神罚] 二段施法时，每层神罚状态额外增加的伤害比例；默认 0.05，即每层增加 5%。");
                registerData(SPELL_KEY, "radiusPerStateLevelPercentage", 0.05F, "[法术·神罚] 二段施法时，每层神罚状态额外增加的结界半径比例；默认 0.05，即每层增加 5%。");
                registerData(SPELL_KEY, "maxRange", 16.0F, "[法术·神罚] 二段施法的最大半径，默认16格。");
                registerData(SPELL_KEY, "targetRange", 32.0F, "[法术·神罚] 二段施法时准星可选中目标的最大距离，单位为格。");
                registerData(SPELL_KEY, "targetInflation", 0.35F, "[法术·神罚] 二段选取目标时对实体碰撞箱额外扩大的数值。");
                registerData(SPELL_KEY, "barrierBaseDurationTicks", 20, "[法术·神罚] 二段结界持续时间公式中的固定基础时长，单位为 tick。");
                registerData(SPELL_KEY, "barrierDurationPerStateLevelTicks", 10, "[法术·神罚] 每层神罚状态为二段结界增加的基础持续时间，单位为 tick；最终仍会计算法术强度。");
                registerData(SPELL_KEY, "secondCastBaseMana", 40.0F, "[法术·神罚] 1 级二段释放所需的基础法力值，之后仍会计算秘法派系法力消耗倍率。");
                registerData(SPELL_KEY, "secondCastManaPerLevel", 5.0F, "[法术·神罚] 2 级起每提升 1 级，二段释放增加的法力消耗。");
	}

	@Override
	public CastType getCastType()
	{
		return CastType.LONG;
	}

	public DefaultConfig getDefaultConfig()
	{
		return defaultConfig;
	}

	@Override
	public ResourceLocation getSpellResource()
	{
		return spellId;
	}

        @Override
        public int getCastTime(int spellLevel)
        {
                // The spell level is ignored, so both stages share the one configured cast time.
                return getConfiguredCastTimeTicks();
        }

	public Optional<SoundEvent> getCastStartSound()
	{
		return BarrierSpellHelper.fortifyCastStartSound();
	}

	public Optional<SoundEvent> getCastFinishSound()
	{
		return BarrierSpellHelper.fortifyCastFinishSound();
	}

	@Override
	public CastResult canBeCastedBy(int spellLevel, CastSource castSource, MagicData playerMagicData, Player player)
	{
                // Only the first stage defers to the parent checks. While the state is active,
                // this method runs its own adventure-mode, learning and cooldown checks and
                // otherwise succeeds. The second-stage mana amount is handed to CannonMagicState
                // in onCast.
                if (!isActive(player))
                {
                        return super.canBeCastedBy(spellLevel, castSource, playerMagicData, player);
                }

		if (ServerConfigs.DISABLE_ADVENTURE_MODE_CASTING.get() && player instanceof ServerPlayer serverPlayer
				&& serverPlayer.f_8941_.m_9290_() == GameType.ADVENTURE)
		{
			return new CastResult(CastResult.Type.FAILURE, Component.m_237115_("ui.irons_spellbooks.cast_error_adventure").m_130940_(ChatFormatting.RED));
		}

		if (requiresLearning() && !isLearned(player))
		{
			return new CastResult(CastResult.Type.FAILURE, Component.m_237115_("ui.irons_spellbooks.cast_error_unlearned").m_130940_(ChatFormatting.RED));
		}

		// The cooldown blocks only spellbook and sword casts. A creative-mode player is exempt
		// unless CREATIVE_COOLDOWN is set.
		if ((castSource == CastSource.SPELLBOOK || castSource == CastSource.SWORD)
				&& playerMagicData.getPlayerCooldowns().isOnCooldown(this)
				&& (!player.m_7500_() || ServerConfigs.CREATIVE_COOLDOWN.get()))
		{
			return new CastResult(CastResult.Type.FAILURE, Component.m_237110_("ui.irons_spellbooks.cast_error_cooldown", getDisplayName(player)).m_130940_(ChatFormatting.RED));
		}

		return new CastResult(CastResult.Type.SUCCESS);
	}

	public boolean checkPreCastConditions(Level level, int spellLevel, LivingEntity entity, MagicData playerMagicData)
	{
                // The first stage needs no target, so it always passes.
                if (!isActive(entity))
                {
                        return true;
                }

                // The second stage fails here, before casting starts, when no target is found or
                // the helper rejects it as an ally.
                LivingEntity target = findTarget(entity);
                if (target == null || BarrierSpellHelper.rejectAllyTarget(entity, target))
                {
                        return false;
                }

                // The preview uses the level-based getRadius, not the state-scaled radius that
                // onCast later uses for the real barrier, so the two can differ.
                float radius = getRadius(spellLevel, entity);
                var targetArea = TargetedAreaEntity
                                .createTargetAreaEntity(level, target.m_20182_(), radius, packColor(BARRIER_COLOR), target);
                // The target and its area entity are stored in the cast data so that onCast can
                // read the same target through getTargetFromCastData.
                playerMagicData.setAdditionalCastData(new TargetedTargetAreaCastData(target, targetArea));
		BarrierSpellHelper.notifyTargetLocked(entity, target, this);
		return true;
	}

        @Override
        public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource castSource, MagicData playerMagicData)
        {
                // First stage: open the state at level 1 and report the normal mana cost and cast
                // time to CannonMagicState, then hand over to the parent onCast.
                if (!isActive(entity))
                {
                        startState(entity);
                        if (entity instanceof Player player)
                        {
                                CannonMagicState.onBarrierSpellCast(player, getManaCost(spellLevel), getCastTime(spellLevel));
                        }
                        super.onCast(level, spellLevel, entity, castSource, playerMagicData);
                        return;
                }

                // The target locked at pre-cast is preferred. A fresh search runs only when that
                // data is missing, or when the stored target can no longer be read back or is no
                // longer alive.
                LivingEntity target = getTargetFromCastData(level, playerMagicData);
                if (target == null)
                {
                        target = findTarget(entity);
                }
                // Leaving here keeps the state active and skips the parent onCast, so a failed
                // second stage does not use up the stacked levels.
                if (target == null || BSSpellUtils.isBarrierAlly(entity, target, true))
                {
                        return;
                }

                // The level must be read before clearState below, which removes it. Once cleared,
                // getNamesisLevel would report 1.
                int namesisLevel = getNamesisLevel(entity);
                float damage = getSecondCastDamage(spellLevel, entity, namesisLevel);
                float radius = getSecondCastRadius(spellLevel, entity, namesisLevel);
                // A locked trial ground position takes priority over the target's own position as
                // the barrier centre.
                Vec3 barrierCenter = EsotericTrialManager.getLockedTrialGroundPosition(entity, SPELL_KEY);
                if (barrierCenter == null)
                {
                        barrierCenter = target.m_20182_();
                }
                createNamesisBarrier(level, entity, barrierCenter, spellLevel, radius, damage,
                                getBarrierDurationTicksForNamesisLevel(entity, namesisLevel));
                clearState(entity);

                if (entity instanceof Player player)
                {
                        // The second stage reports its own mana cost from getSecondCastManaCost,
                        // not the cost that getManaCost gives the first stage.
                        // FamiliaSymphonyHandler then receives the same radius, damage and level
                        // used above.
                        int manaCost = getSecondCastManaCost(spellLevel);
                        CannonMagicState.onBarrierSpellCast(player, manaCost, getCastTime(spellLevel));
                        FamiliaSymphonyHandler.tryCopyNamesis(level, player, spellLevel, target.m_20148_(), radius, damage,
                                        namesisLevel, getCastTime(spellLevel));
                }

                super.onCast(level, spellLevel, entity, castSource, playerMagicData);
        }

        public static BarrierEntity createNamesisBarrier(Level level, LivingEntity owner, Vec3 position, int spellLevel,
                        float radius, float damage, int durationTicks)
        {
                // Called before the new barrier is spawned, so whatever the helper does to an
                // earlier barrier of this owner under BARRIER_KEY happens first.
                BarrierSpellHelper.replaceOwnedBarrier(level, owner, BARRIER_KEY);
                BarrierEntity barrier = new BarrierEntity(level, owner, BARRIER_KEY, spellLevel, radius, BARRIER_COLOR, durationTicks);
                barrier.m_6034_(position.f_82479_, position.f_82480_, position.f_82481_);
                // The per-hit damage travels with the entity in its aux value.
                barrier.setAuxValue(damage);
                barrier.m_6593_(Component.m_237115_("spell.esoteric_spell." + BARRIER_KEY));
                barrier.m_20340_(false);
                level.m_7967_(barrier);
                return barrier;
        }

        public static int getBarrierDurationTicksForNamesisLevel(LivingEntity caster, int namesisLevel)
        {
                // Duration = base ticks + level × ticks per level, with any level below 1 counted
                // as 1. With defaults at level 5 that is 20 + 5 × 10 = 70 ticks. A barrier-power
                // modifier of 1.2 gives round(84.0) = 84, and the result never drops below 1.
                int base = BSSpellData.getInt(SPELL_KEY, "barrierBaseDurationTicks", 20)
                                + Math.max(1, namesisLevel) * BSSpellData.getInt(SPELL_KEY, "barrierDurationPerStateLevelTicks", 10);
                float modifier = BSSpellUtils.getTotalBarrierPower(BSSpellUtils.getConfiguredSchoolOf(SPELL_KEY), caster);
                return Math.max(1, Math.round(base * modifier));
        }

        public static int getSecondCastManaCost(int spellLevel)
        {
                float baseCost = BSSpellData.getFloat(SPELL_KEY, "secondCastBaseMana", 40.0F);
                float perLevel = BSSpellData.getFloat(SPELL_KEY, "secondCastManaPerLevel", 5.0F);
                // Cost = base + perLevel × (spellLevel − 1), floored at level 1. Level 3 with
                // defaults gives 40 + 5 × 2 = 50 before the esoteric multiplier. The multiplier is
                // applied to the float before it becomes an int.
                return applyEsotericManaCostMultiplier(baseCost + perLevel * Math.max(0, spellLevel - 1));
        }

        public static boolean isActive(LivingEntity entity)
        {
                return entity != null
                                && entity.getPersistentData().m_128471_(ACTIVE)
                                && entity.getPersistentData().m_128451_(REMAINING_TICKS) > 0;
        }

        public static int getNamesisLevel(LivingEntity entity)
        {
                // Returns 1 when the state is inactive and never less than 1, so callers may treat
                // the result as a level of at least 1.
                return isActive(entity) ? Math.max(1, entity.getPersistentData().m_128451_(LEVEL)) : 1;
        }

        public static void startState(LivingEntity caster)
        {
                caster.getPersistentData().m_128379_(ACTIVE, true);
                caster.getPersistentData().m_128405_(LEVEL, 1);
                // The countdown starts at the configured state duration, and a second call resets
                // the level to 1 and restarts the countdown.
                caster.getPersistentData().m_128405_(REMAINING_TICKS, getStateDurationTicks());
                syncIndicator(caster);
        }

        public static void addStateLevels(LivingEntity caster, int amount)
        {
                if (!isActive(caster) || amount <= 0)
                {
                        return;
                }
                // Levels stack up to 20. At level 19, adding 3 gives 20. Amounts of zero or less,
                // or any call while inactive, change nothing.
                int level = Math.min(20, getNamesisLevel(caster) + amount);
                caster.getPersistentData().m_128405_(LEVEL, level);
                syncIndicator(caster);
        }

        public static void tickState(LivingEntity caster)
        {
                // Clearing here also removes the effect and sends the off message for a caster
                // whose data is partly set or has expired.
                if (!isActive(caster))
                {
                        clearState(caster);
                        return;
                }
                // One call takes one tick off the countdown. At 0 the state is cleared. On every
                // positive multiple of 20 (2380, 2360 and so on from 2400) the indicator is
                // refreshed rather than on every call.
                int remaining = caster.getPersistentData().m_128451_(REMAINING_TICKS) - 1;
                caster.getPersistentData().m_128405_(REMAINING_TICKS, remaining);
                if (remaining <= 0)
                {
                        clearState(caster);
                }
                else if (remaining % 20 == 0)
                {
                        syncIndicator(caster);
                }
        }

        public static void restoreState(LivingEntity caster)
        {
                // Rebuilds the effect and network state when the stored data is still active;
                // otherwise it wipes any leftover keys.
                if (isActive(caster))
                {
                        syncIndicator(caster);
                }
                else
                {
                        clearState(caster);
                }
        }

        public static void copyState(LivingEntity source, LivingEntity target)
        {
                if (!isActive(source))
                {
                        return;
                }
                // Copies the three values without calling syncIndicator, so the target gets no
                // effect or network message from this call. An inactive source copies nothing.
                target.getPersistentData().m_128379_(ACTIVE, true);
                target.getPersistentData().m_128405_(LEVEL, getNamesisLevel(source));
                target.getPersistentData().m_128405_(REMAINING_TICKS, source.getPersistentData().m_128451_(REMAINING_TICKS));
        }

        public static void clearState(LivingEntity caster)
        {
                if (caster == null)
                {
                        return;
                }
                // All three keys are removed, not set to false, along with the NAMESIS effect. A
                // server player also receives an off message with 0 progress.
                caster.getPersistentData().m_128473_(ACTIVE);
                caster.getPersistentData().m_128473_(LEVEL);
                caster.getPersistentData().m_128473_(REMAINING_TICKS);
                caster.m_21195_(BSMobEffectRegistry.NAMESIS.get());
                if (caster instanceof ServerPlayer serverPlayer)
                {
                        BSNetwork.sendNamesisMagicState(serverPlayer, false, 0.0F);
                }
        }

        private static void syncIndicator(LivingEntity caster)
        {
                // The effect runs for the remaining ticks, at least 1, with amplifier level − 1,
                // so level 1 maps to amplifier 0.
                int duration = Math.max(1, caster.getPersistentData().m_128451_(REMAINING_TICKS));
                int amplifier = Math.max(0, getNamesisLevel(caster) - 1);
                MobEffectInstance current = caster.m_21124_(BSMobEffectRegistry.NAMESIS.get());
                // The effect is re-added only when it is missing, its amplifier differs, or its
                // duration has drifted more than 25 ticks from the countdown. The 20-tick refresh
                // from tickState therefore normally leaves the effect as it is.
                if (current == null || current.m_19564_() != amplifier || Math.abs(current.m_19557_() - duration) > 25)
                {
                        caster.m_7292_(new MobEffectInstance(BSMobEffectRegistry.NAMESIS.get(), duration, amplifier,
                                        false, false, true));
                }
                if (caster instanceof ServerPlayer serverPlayer)
                {
                        // The value sent is level × 5, capped at 100. Level 3 sends 15, and the
                        // cap of 20 levels reaches exactly 100.
                        BSNetwork.sendNamesisMagicState(serverPlayer, true,
                                        Math.min(100.0F, getNamesisLevel(caster) * 5.0F));
                }
        }

        private LivingEntity getTargetFromCastData(Level level, MagicData magicData)
        {
                if (magicData != null && magicData.getAdditionalCastData() instanceof TargetedTargetAreaCastData data
                                && level instanceof ServerLevel serverLevel)
                {
                        // Calling reset right after reading means the stored target is used at
                        // most once per cast.
                        LivingEntity target = data.getTarget(serverLevel);
                        data.reset();
                        return target != null && target.m_6084_() ? target : null;
                }
                return null;
        }

        private LivingEntity findTarget(LivingEntity caster)
        {
                // A trial target from EsotericTrialManager takes priority over aiming.
                LivingEntity trialTarget = EsotericTrialManager.getTrialTarget(caster);
                if (trialTarget != null)
                {
                        return trialTarget;
                }

                // The ray is limited to "targetRange", is stopped by blocks, and inflates entity
                // boxes by "targetInflation" so near misses still count.
                HitResult hitResult = BSSpellRaycastBuilder.begin(caster.m_9236_(), caster)
                                .range(BSSpellData.getFloat(SPELL_KEY, "targetRange", 32.0F))
                                .checkForBlocks(true)
                                .bbInflation(BSSpellData.getFloat(SPELL_KEY, "targetInflation", 0.35F))
                                .build();

                // Only a living entity other than the caster counts as a hit. A block hit or a
                // non-living entity gives null.
                if (hitResult instanceof EntityHitResult entityHitResult && entityHitResult.m_82443_() instanceof LivingEntity livingTarget &&
                                livingTarget != caster)
                {
                        return livingTarget;
                }
                return null;
        }

	private float getRadius(int spellLevel, LivingEntity caster)
	{
                // The scaled value is multiplied by the constant BASE_RADIUS, not by the
                // configured baseRadius, and then capped. A scaled value of 3 gives 6; a scaled
                // value of 10 gives 20, which the default cap cuts to 16.
                float rawRadius = BSSpellUtils.getScaledBarrierRadius(this, spellLevel, caster,
                                dataFloat(SPELL_KEY, "baseRadius", BASE_RADIUS),
                                dataFloat(SPELL_KEY, "radiusPerLevel", RADIUS_PER_LEVEL));
                return clampRadius(BASE_RADIUS * rawRadius);
	}

        public static float getIndicatorRadius(int spellLevel, LivingEntity caster)
        {
                // A static copy of getRadius that looks up the registered spell by id, because no
                // instance is at hand.
                var spell = BSSpellUtils.findSpellById("esoteric_spell:" + SPELL_KEY);
                float rawRadius = BSSpellUtils.getScaledBarrierRadius(spell, spellLevel, caster,
                                dataFloat(SPELL_KEY, "baseRadius", BASE_RADIUS),
                                dataFloat(SPELL_KEY, "radiusPerLevel", RADIUS_PER_LEVEL));
                return clampRadius(BASE_RADIUS * rawRadius);
        }

	private float getDamage(int spellLevel, LivingEntity caster)
	{
		return BSSpellUtils.getFullyScaledBarrierValue(getSchoolType(), spellLevel, caster,
				dataFloat(SPELL_KEY, "baseDamage", BASE_DAMAGE),
				dataFloat(SPELL_KEY, "damagePerLevel", DAMAGE_PER_LEVEL));
	}

        /**
         * Damage = scaled base × (1 + level × percentage), with levels below 1 counted as 1. A
         * scaled base of 10 at level 4 with the 0.05 default gives 10 × 1.2 = 12. The result is
         * never negative.
         */
        public static float getSecondCastDamage(int spellLevel, LivingEntity caster, int namesisLevel)
        {
                float base = BSSpellUtils.getFullyScaledBarrierValue(BSSpellUtils.getConfiguredSchoolOf(SPELL_KEY), spellLevel, caster,
                                dataFloat(SPELL_KEY, "baseDamage", BASE_DAMAGE),
                                dataFloat(SPELL_KEY, "damagePerLevel", DAMAGE_PER_LEVEL));
                float perLevel = dataFloat(SPELL_KEY, "damagePerStateLevelPercentage", 0.05F);
                return Math.max(0.0F, base * (1.0F + Math.max(1, namesisLevel) * perLevel));
        }

        public static float getSecondCastRadius(int spellLevel, LivingEntity caster, int namesisLevel)
        {
                // Uses the same BASE_RADIUS multiplication as getRadius, then grows by the state
                // level like the damage. A scaled value of 3 gives 6, and at level 10 that becomes
                // 6 × 1.5 = 9, still under the cap of 16.
                float base = BASE_RADIUS * BSSpellUtils.getScaledBarrierRadius(
                                BSSpellUtils.findSpellById("esoteric_spell:" + SPELL_KEY),
                                spellLevel,
                                caster,
                                dataFloat(SPELL_KEY, "baseRadius", BASE_RADIUS),
                                dataFloat(SPELL_KEY, "radiusPerLevel", RADIUS_PER_LEVEL));
                float perLevel = dataFloat(SPELL_KEY, "radiusPerStateLevelPercentage", 0.05F);
                return clampRadius(Math.max(0.0F, base * (1.0F + Math.max(1, namesisLevel) * perLevel)));
        }

        private static float clampRadius(float radius)
        {
                // Sets only an upper bound of "maxRange", 16 by default; the lower end is left
                // unchanged.
                return Math.min(radius, dataFloat(SPELL_KEY, "maxRange", 16.0F));
        }

        public static int getConfiguredCastTimeTicks()
        {
                return BSSpellData.getInt(SPELL_KEY, "castTimeTicks", CAST_TIME_TICKS);
        }

        public static int getStateDurationTicks()
        {
                return BSSpellData.getInt(SPELL_KEY, "stateDurationTicks", EFFECT_DURATION_TICKS);
        }

        public static int getBarrierDamageIntervalTicks()
        {
                return BSSpellData.getInt(SPELL_KEY, "barrierDamageIntervalTicks", BARRIER_DAMAGE_INTERVAL);
        }

        public static int getDamageLevelCooldownTicks()
        {
                return BSSpellData.getInt(SPELL_KEY, "damageLevelCooldownTicks", DAMAGE_LEVEL_COOLDOWN_TICKS);
        }

	@Override
	public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster)
	{
                // The tooltip duration uses the caster's current state level, or 1 when inactive,
                // converted to seconds. The radius is the unstacked getRadius. The percentage 0.05
                // is shown as 5.
                return List.of(
                                Component.m_237110_("ui.esoteric_spell.duration", Utils.stringTruncation(getBarrierDurationTicksForNamesisLevel(caster, getNamesisLevel(caster)) * 1f / 20, 1)),
                                Component.m_237110_("ui.esoteric_spell.radius", Utils.stringTruncation(getRadius(spellLevel, caster), 1)),
                                Component.m_237110_("ui.esoteric_spell.namesis_damage_formula", Utils.stringTruncation(
                                                BSSpellUtils.scaleSpellDamage(this, getDamage(spellLevel, caster)), 1),
                                                Utils.stringTruncation(dataFloat(SPELL_KEY, "damagePerStateLevelPercentage", 0.05F) * 100.0F, 1)),
                                Component.m_237110_("ui.esoteric_spell.second_cast_mana_cost", getSecondCastManaCost(spellLevel)));
	}

	private static int packColor(int color)
	{
		// Splits a 0xRRGGBB value into channels from 0 to 1. For example, 0xFFFF00 gives r = 1, g
		// = 1 and b = 0, which Utils.packRGB then repacks for the area entity.
		float r = ((color >> 16) & 0xFF) / 255.0F;
		float g = ((color >> 8) & 0xFF) / 255.0F;
		float b = (color & 0xFF) / 255.0F;
		return Utils.packRGB(new Vector3f(r, g, b));
	}
}
