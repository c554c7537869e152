/*
 * Implements a two-stage barrier-school spell. The first cast, made while the caster has no active
 * CannonMagicState, opens a charge window with a fill cap and a duration, and the library charges
 * no mana for it. The second cast, made while that state is active with progress above zero,
 * deducts its own mana cost, consumes the state and fires a beam entity whose size and damage come
 * from the charge progress. Tunable numbers are read through BSSpellData under the spell key, each
 * read supplying its own fallback. fireBeam is static, so it can be called with any progress value
 * without going through a cast.
 */
package com.zaldator.barrier_spell.common.spells.barrier;

import com.zaldator.barrier_spell.config.BSCommonConfig;
import com.zaldator.barrier_spell.config.BSSpellData;
import com.zaldator.barrier_spell.entity.barrier.CannonMagicEntity;
import com.zaldator.barrier_spell.item.RisingInoliaRingHelper;
import com.zaldator.barrier_spell.registries.BSSchoolRegistry;
import com.zaldator.barrier_spell.trial.EsotericTrialManager;
import com.zaldator.barrier_spell.util.BSSpellUtils;

import io.redspace.ironsspellbooks.api.config.DefaultConfig;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.AutoSpellConfig;
import io.redspace.ironsspellbooks.api.spells.CastResult;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.spells.SpellAnimations;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.api.util.AnimationHolder;
import io.redspace.ironsspellbooks.api.util.Utils;
import io.redspace.ironsspellbooks.registries.SoundRegistry;

import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

@AutoSpellConfig
public class CannonMagicSpell extends AbstractBarrierSpell {

    /**
     * Key under which every registerData call and BSSpellData lookup in this class is stored; it
     * is also the path of the spell's resource id.
     */
    public static final String SPELL_KEY = "cannon_magic";
    public static final int COLOR = 0xFFFF00;

    private final ResourceLocation spellId = new ResourceLocation("esoteric_spell", SPELL_KEY);

    public static final int CAST_TIME_TICKS = 20;

    private static final int DEFAULT_MAX_LEVEL = 5;
    private static final int COOLDOWN_SECONDS = 180;

    /**
     * Zero base and per-level costs make the library's automatic cost for the first stage nothing;
     * the second stage's cost is charged by hand in onCast instead.
     */
    private static final int FIRST_CAST_BASE_MANA = 0;
    private static final int FIRST_CAST_MANA_PER_LEVEL = 0;
    private static final int SECOND_CAST_BASE_MANA = 200;
    private static final int SECOND_CAST_MANA_PER_LEVEL = 25;

    /**
     * Fallback for beamRange; getBeamRange doubles whatever is configured, so 64 gives a 128-block
     * ray.
     */
    private static final float BEAM_RANGE = 64.0F;

    private static final float CHARGE_WINDOW_SECONDS = 60.0F;

    private static final float BASE_DAMAGE_PER_TICK = 25.0F;
    private static final float MAX_BEAM_DIAMETER = 11.0F;

    private final DefaultConfig defaultConfig = new DefaultConfig()
            .setMinRarity(SpellRarity.LEGENDARY)
            .setSchoolResource(BSSchoolRegistry.BARRIER_RESOURCE)
            .setMaxLevel(DEFAULT_MAX_LEVEL)
            .setCooldownSeconds(COOLDOWN_SECONDS)
            .build();

    /**
     * Sets the library cost fields to the first-cast values so opening the window is free, then
     * registers each tunable with its default and its description.
     */
    public CannonMagicSpell() {
        this.manaCostPerLevel = FIRST_CAST_MANA_PER_LEVEL;
        this.baseManaCost = FIRST_CAST_BASE_MANA;
        this.castTime = CAST_TIME_TICKS;
        this.baseSpellPower = 0;
        this.spellPowerPerLevel = 0;

        registerData(SPELL_KEY, "castTimeTicks", CAST_TIME_TICKS, "[法术·魔法炮] 二段发射时的吟唱时间，单位为 tick；20 tick 等于 1 秒。");
        registerData(SPELL_KEY, "secondCastBaseMana", 100.0, "[法术·魔法炮] 1 级二段发射所需的基础法力值，之后仍会计算秘法派系法力消耗倍率。");
        registerData(SPELL_KEY, "secondCastManaPerLevel", 12.5, "[法术·魔法炮] 2 级起每提升 1 级，二段发射增加的法力消耗。");
        registerData(SPELL_KEY, "beamRange", BEAM_RANGE, "[法术·魔法炮] 光束的最大射程，单位为格。");
        registerData(SPELL_KEY, "chargeWindowSeconds", CHARGE_WINDOW_SECONDS, "[法术·魔法炮] 一段开启后允许积累充能并进行二段发射的基础持续时间，单位为秒。");
        registerData(SPELL_KEY, "baseDamagePerTick", BASE_DAMAGE_PER_TICK, "[法术·魔法炮] 充能进度为 100% 时，光束每次伤害判定的基础秘法法术伤害。");
        registerData(SPELL_KEY, "maxBeamDiameter", MAX_BEAM_DIAMETER, "[法术·魔法炮] 法术强度与充能共同放大后，光束允许达到的最大直径，单位为格。");
        registerData(SPELL_KEY, "baseBeamDiameter", 1.0F, "[法术·魔法炮] 0% 充能时用于计算的基础光束直径，单位为格。");
        registerData(SPELL_KEY, "progressPerDiameter", 25.0F, "[法术·魔法炮] 每增加多少百分比充能会使光束基础直径增加 1 格。");
        registerData(SPELL_KEY, "fillCapBase", 50.0F, "[法术·魔法炮] 计算充能上限时的固定基础百分比。");
        registerData(SPELL_KEY, "fillCapPerLevel", 25.0F, "[法术·魔法炮] 每级增加的充能上限百分比。");
        registerData(SPELL_KEY, "manaChargeRatio", 0.1F, "[法术·魔法炮] 其他秘法法术每消耗 1 点法力值时转化为充能进度的基础比例。");
        registerData(SPELL_KEY, "castTimeChargePerTick", 0.00375F, "[法术·魔法炮] 其他秘法法术每 1 tick 基础吟唱时间提供的额外充能效率。");
        registerData(SPELL_KEY, "restoredManaChargeRatio", 0.05F, "[法术·魔法炮] 秘法法术每回复 1 点法力值时转化为充能进度的基础比例。");
        registerData(SPELL_KEY, "naturalChargePerSecond", 1.0F, "[法术·魔法炮] 充能期间每秒自然增加的基础充能进度。");
        registerData(SPELL_KEY, "chargeTierSize", 50.0F, "[法术·魔法炮] 分段降低充能效率时，每个效率区间包含的充能进度。");
        registerData(SPELL_KEY, "chargeTierEfficiency", 0.75, "[法术·魔法炮] 每跨过一个充能效率区间后，相较上一段保留的充能效率比例。");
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
        // Ignores spellLevel: every level uses the configured castTimeTicks, 20 ticks (one second)
        // by default.
        return getConfiguredCastTimeTicks();
    }

    public Optional<SoundEvent> getCastStartSound() {
        return BarrierSpellHelper.fortifyCastStartSound();
    }

    public Optional<SoundEvent> getCastFinishSound() {
        return BarrierSpellHelper.fortifyCastFinishSound();
    }

    public AnimationHolder getCastStartAnimation() {
        return SpellAnimations.ANIMATION_LONG_CAST;
    }

    public AnimationHolder getCastFinishAnimation() {
        return SpellAnimations.ANIMATION_LONG_CAST_FINISH;
    }

    @Override
    public CastResult canBeCastedBy(int spellLevel, CastSource castSource, MagicData magicData, Player player) {
        CannonMagicState.isActive(player);
        return super.canBeCastedBy(spellLevel, castSource, magicData, player);
    }

    /**
     * With no active charge state, or a caster that is not a player, this always passes, so the
     * first stage is never blocked here. With an active state it fails on zero progress, and
     * otherwise requires mana for the second-cast cost, a check skipped for creative players or
     * when no magic data is found.
     */
    public boolean checkPreCastConditions(Level level, int spellLevel, LivingEntity entity, MagicData playerMagicData) {
        if (entity instanceof Player player && CannonMagicState.isActive(player)) {
            float progress = CannonMagicState.getCurrentProgress(player);
            if (progress <= 0) {
                return false;
            }
            if (isCreativePlayer(player)) {
                return true;
            }
            MagicData magicData = MagicData.getPlayerMagicData(player);
            return magicData == null || magicData.getMana() >= getSecondCastManaCost(spellLevel);
        }
        return true;
    }

    /**
     * Runs one stage per call, chosen by whether the player already has an active charge state;
     * non-player casters do nothing.
     */
    @Override
    public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource castSource, MagicData playerMagicData) {
        if (!(entity instanceof Player player)) return;
        // 一段：开启充能窗口；二段：消耗充能发射光束
        if (!CannonMagicState.isActive(player)) {
            startChargeWindow(level, spellLevel, player, castSource, playerMagicData);
            return;
        }

        // Progress is read again at cast time; if it is zero or below, the cast does nothing and
        // the state stays active.
        float progress = CannonMagicState.getCurrentProgress(player);
        if (progress <= 0) {
            return;
        }

        float manaCost = getSecondCastManaCost(spellLevel);
        MagicData magicData = MagicData.getPlayerMagicData(player);
        // Mana is checked again because it may have changed since the pre-cast check; a shortfall
        // returns before the state is consumed, so the charge is kept. Creative players and
        // casters without magic data fire without paying.
        if (magicData != null && !isCreativePlayer(player)) {
            float currentMana = magicData.getMana();
            if (currentMana < manaCost) {
                return;
            }
            magicData.setMana(currentMana - manaCost);
        }

        // The state is consumed before firing, and the progress captured above is what sizes the
        // beam.
        CannonMagicState.consume(player);
        fireBeam(level, player, spellLevel, progress, true);
    }

    /**
     * Stores the start state: spell level, the fill cap for that level, the current game time and
     * the window length in ticks. With the default 60 s window this is 60 × 20 = 1200 ticks; the
     * int cast truncates, so 0.07 s gives 1 tick.
     */
    public static void startChargeWindow(Level level, int spellLevel, Player player, CastSource castSource, MagicData playerMagicData) {
        float intervalSeconds = getChargeWindowSeconds();
        int intervalTicks = (int) (intervalSeconds * 20.0F);
        CannonMagicState.start(player, spellLevel, CannonMagicState.getFillCap(spellLevel), level.m_46467_(), intervalTicks);

        // The sound plays at the player's position only when the helper supplies one.
        BarrierSpellHelper.fortifyCastFinishSound().ifPresent(sound ->
                player.m_9236_().m_5594_(null, player.m_20183_(), sound, SoundSource.PLAYERS, 1.0F, 1.0F)
        );
    }

    /**
     * Zero or negative progress spawns nothing. Damage per hit scales linearly with progress: base
     * 25 at 80% gives 25 × 0.8 = 20, then multiplied by the caster's total barrier power for the
     * configured school.
     */
    public static void fireBeam(Level level, LivingEntity entity, int spellLevel, float progress, boolean allowSymphonyCopy) {
        if (progress <= 0F) {
            return;
        }

        float fillFraction = progress / 100.0F;
        float beamDiameter = getBeamDiameter(progress, entity);
        float damagePerTick = getBaseDamagePerTick() * fillFraction * BSSpellUtils.getTotalBarrierPower(BSSpellUtils.getConfiguredSchoolOf(SPELL_KEY), entity);

        // Aim precedence: a locked trial aim position wins, then the center of the trial target's
        // bounding box, else the caster's look direction; each becomes a unit vector from the eye.
        Vec3 origin = entity.m_146892_();
        Vec3 lockedAim = EsotericTrialManager.getLockedTrialAimPosition(entity, SPELL_KEY);
        LivingEntity trialTarget = EsotericTrialManager.getTrialTarget(entity);
        Vec3 direction;
        if (lockedAim == null) {
            direction = trialTarget != null
                    ? trialTarget.m_20191_().m_82399_()
                    .m_82546_(origin)
                    .m_82541_()
                    : entity.m_20154_().m_82541_();
        } else {
            direction = lockedAim.m_82546_(origin).m_82541_();
        }
        // The ray runs from the eye for the full doubled range, stops at block colliders and
        // ignores fluids; the hit location is the first block struck, or the ray's end when
        // nothing is hit.
        Vec3 clipEnd = origin.m_82549_(direction.m_82490_(getBeamRange()));
        BlockHitResult hit = level.m_45547_(new ClipContext(origin, clipEnd, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity));

        Vec3 directionEnd = hit.m_82450_();
        // The visual start sits 0.75 below the eye, while the eye origin and the hit point are
        // passed to the entity as well.
        Vec3 beamOrigin = entity.m_146892_().m_82492_(0.0, 0.75, 0.0);
        CannonMagicEntity beamEntity = new CannonMagicEntity(level, beamOrigin, directionEnd, entity, beamDiameter, damagePerTick, origin, directionEnd);
        level.m_7967_(beamEntity);
        level.m_5594_(null, entity.m_20183_(), SoundRegistry.ELDRITCH_BLAST.get(), SoundSource.PLAYERS, 2.0F, 1.0F);

        // Only player casters reach the symphony copy, and only when the flag is set; onCast
        // passes true.
        if (allowSymphonyCopy && entity instanceof Player player) {
            FamiliaSymphonyHandler.tryCopyCannon(level, player, spellLevel, progress, origin, directionEnd, getConfiguredCastTimeTicks());
        }
    }

    /**
     * Level 1 pays secondCastBaseMana and each later level adds secondCastManaPerLevel; with
     * defaults, level 3 gives 100 + 12.5 × 2 = 125 before applyEsotericManaCostMultiplier produces
     * the final int. Math.max keeps level 0 or below at the base value.
     */
    public static int getSecondCastManaCost(int spellLevel) {
        return applyEsotericManaCostMultiplier(BSSpellData.getFloat(SPELL_KEY, "secondCastBaseMana", 100.0F)
                + BSSpellData.getFloat(SPELL_KEY, "secondCastManaPerLevel", 12.5F) * Math.max(0, spellLevel - 1));
    }

    /**
     * Diameter grows one block per progressPerDiameter percent on top of baseBeamDiameter, is
     * clamped to [0, max], scaled by half-scaled barrier power, then clamped again. With defaults
     * at 50%: 1 + 50 / 25 = 3 blocks; a strength of 2.0 makes 6, under the 11 cap.
     */
    private static float getBeamDiameter(float progress, LivingEntity caster) {
        float maxDiameter = getMaxBeamDiameter();
        // The 0.0001 floor keeps a configured zero or negative value from dividing by zero or
        // flipping the sign.
        float diameterProgress = Math.max(0.0001F, BSSpellData.getFloat(SPELL_KEY, "progressPerDiameter", 25.0F));
        float baseDiameter = Mth.m_14036_(
                BSSpellData.getFloat(SPELL_KEY, "baseBeamDiameter", 1.0F) + progress / diameterProgress,
                0.0F,
                maxDiameter
        );
        float spellStrength = BSSpellUtils.getHalfScaledBarrierPower(BSSpellUtils.getConfiguredSchoolOf(SPELL_KEY), caster);
        return Mth.m_14036_(baseDiameter * spellStrength, 0.0F, maxDiameter);
    }

    /**
     * Tooltip figure for a full charge: it leaves out the fill fraction that fireBeam applies.
     */
    private static float getDisplayDamagePerHit(LivingEntity caster) {
        return getBaseDamagePerTick() * BSSpellUtils.getTotalBarrierPower(BSSpellUtils.getConfiguredSchoolOf(SPELL_KEY), caster);
    }

    public static int getConfiguredCastTimeTicks() {
        return BSSpellData.getInt(SPELL_KEY, "castTimeTicks", CAST_TIME_TICKS);
    }

    public static float getBeamRange() {
        return BSSpellData.getFloat(SPELL_KEY, "beamRange", BEAM_RANGE) * 2.0F;
    }

    public static float getChargeWindowSeconds() {
        return BSSpellData.getFloat(SPELL_KEY, "chargeWindowSeconds", CHARGE_WINDOW_SECONDS);
    }

    public static float getBaseDamagePerTick() {
        return BSSpellData.getFloat(SPELL_KEY, "baseDamagePerTick", BASE_DAMAGE_PER_TICK);
    }

    public static float getMaxBeamDiameter() {
        return BSSpellData.getFloat(SPELL_KEY, "maxBeamDiameter", MAX_BEAM_DIAMETER);
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        // The shown fill cap is multiplied by the configured zeroing multiplier only when the
        // caster wears the zeroing ring and that option is enabled.
        float fillCap = CannonMagicState.getFillCap(spellLevel)
                * (RisingInoliaRingHelper.isZeroingEquipped(caster) && BSCommonConfig.RISING_RING_ZEROING_CANNON_ENABLED.get()
                ? BSCommonConfig.RISING_RING_ZEROING_CANNON_CAP_MULTIPLIER.get().floatValue()
                : 1.0F);
        // Tooltip lines in order: fill cap percent with no decimals, window seconds with one
        // decimal, doubled beam range, full-charge damage after scaleSpellDamage, and second-cast
        // mana cost.
        return List.of(
                Component.m_237110_("ui.esoteric_spell.cannon_fill_cap", Utils.stringTruncation(fillCap, 0) + "%"),
                Component.m_237110_("ui.esoteric_spell.cannon_interval", Utils.stringTruncation(getChargeWindowSeconds(), 1) + "s"),
                Component.m_237110_("ui.esoteric_spell.cannon_range", Utils.stringTruncation(getBeamRange(), 0)),
                Component.m_237110_("ui.esoteric_spell.cannon_damage_formula", Utils.stringTruncation(BSSpellUtils.scaleSpellDamage(this, getDisplayDamagePerHit(caster)), 1)),
                Component.m_237110_("ui.esoteric_spell.cannon_fire_mana_cost", Utils.stringTruncation(getSecondCastManaCost(spellLevel), 0))
        );
    }
}
