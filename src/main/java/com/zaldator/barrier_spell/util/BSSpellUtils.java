/*
 * Collects shared helpers for the mod's spells: power and scaling formulas that combine school
 * power, global spell power, spell level and a per-caster temporary boost; damage multipliers read
 * from common config and chosen by a spell key held per thread; ally and hostility checks built
 * from ownership, summoner links and a damage memory kept in entity persistent data; effect
 * helpers; mana overload handling; and searches for entities a caster owns. The scaling methods
 * all pass through getSchoolPower, so a boost recorded by grantTemporarySpellPowerBoost affects
 * every power-scaled value while it lasts. Boosts live in a static map keyed by entity UUID. They
 * are dropped lazily on lookup or by clearExpiredTemporarySpellPowerBoosts. isHostileToOwner
 * builds on isBarrierAlly and on the memory that rememberDamagedTarget writes when damage is
 * dealt.
 */
package com.zaldator.barrier_spell.util;

import com.zaldator.barrier_spell.common.spells.barrier.CannonMagicState;
import com.zaldator.barrier_spell.config.BSCommonConfig;
import com.zaldator.barrier_spell.config.BSSpellData;
import com.zaldator.barrier_spell.entity.barrier.AbstractFamiliarEntity;
import com.zaldator.barrier_spell.entity.barrier.AbstractMagicCircleEntity;
import com.zaldator.barrier_spell.entity.barrier.AuraEntity;
import com.zaldator.barrier_spell.entity.barrier.BarrierEntity;
import com.zaldator.barrier_spell.entity.barrier.EsotericShackleEntity;
import com.zaldator.barrier_spell.entity.mobs.EsotericSorcererEntity;
import com.zaldator.barrier_spell.item.RisingInoliaRingHelper;
import com.zaldator.barrier_spell.registries.BSDamageTypeRegistry;
import com.zaldator.barrier_spell.registries.BSMobEffectRegistry;
import com.zaldator.barrier_spell.registries.BSSchoolRegistry;
import com.zaldator.barrier_spell.trial.EsotericTrialManager;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.SchoolType;
import io.redspace.ironsspellbooks.api.util.Utils;
import io.redspace.ironsspellbooks.damage.DamageSources;
import io.redspace.ironsspellbooks.entity.mobs.IMagicSummon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * 全バリアスペル共通ユーティリティ
 * スクール判定, パワー取得, エンティティ判定, デバフ付与ヘルパー
 */
public final class BSSpellUtils {

    /**
     * Mana overload duration, in ticks, at which the one-time overload damage fires. See
     * addManaOverload for how crossing it is detected.
     */
    private static final int MANA_OVERLOAD_THRESHOLD_TICKS = 2000;
    /**
     * How long a damage record in the hostile memory counts as recent: 200 ticks, which is 10
     * seconds at 20 ticks per second.
     */
    private static final int HOSTILE_DAMAGE_MEMORY_TICKS = 200;
    /**
     * Key of the compound in each target's persistent data. It maps combat-owner UUID strings to
     * the game time at which their damage record lapses.
     */
    private static final String HOSTILE_MEMORY_TAG = "esoteric_spell:hostile_damage_memory";
    /**
     * Static state shared by all levels, holding per-caster spell power boosts keyed by UUID. Each
     * caster has at most one entry, so a new grant replaces the old one even if its multiplier is
     * smaller.
     */
    private static final Map<UUID, TemporaryPowerBoost> TEMPORARY_POWER_BOOSTS = new HashMap<>();

    private BSSpellUtils() {
    }

    // =========================================================================
    //  スクールヘルパー
    // =========================================================================

    public static SchoolType defaultBarrierSchool() {
        // Fallback school used by the power lookups whenever no school is given.
        return BSSchoolRegistry.BARRIER.get();
    }

    @Nullable
    public static SchoolType getConfiguredSchool(@Nullable AbstractSpell spell) {
        return spell == null ? null : spell.getSchoolType();
    }

    @Nullable
    public static AbstractSpell findSpellById(@Nullable String spellId) {
        // Null or empty IDs return early, so the parser is never given them.
        if (spellId == null || spellId.isEmpty()) {
            return null;
        }
        // Parses the ID as a resource location. The parser returns null for strings that are not
        // valid resource locations, and that case yields null here too.
        ResourceLocation rl = ResourceLocation.m_135820_(spellId);
        if (rl == null) {
            return null;
        }
        return SpellRegistry.REGISTRY.get().getValue(rl);
    }

    @Nullable
    public static AbstractSpell findSpellByShortKey(@Nullable String shortKey) {
        if (shortKey == null || shortKey.isEmpty()) {
            return null;
        }
        // Prefixes the mod's namespace, so a short key is looked up as a full spell ID in that
        // namespace.
        return findSpellById("esoteric_spell:" + shortKey);
    }

    @Nullable
    public static SchoolType getConfiguredSchoolOf(String shortKey) {
        return getConfiguredSchool(findSpellByShortKey(shortKey));
    }

    /**
     * Reads the school's power for the caster, floors it at 0, and multiplies by any active
     * temporary boost. A null caster gives the neutral 1.0, and a null school falls back to the
     * barrier school. Example: school power 1.3 with a 1.5 boost gives 1.95.
     */
    public static float getSchoolPower(LivingEntity caster, @Nullable SchoolType school) {
        if (caster == null) {
            return 1.0F;
        }

        SchoolType resolved = school != null ? school : defaultBarrierSchool();
        double power = Math.max(0.0, resolved.getPowerFor(caster));
        return (float) power * getTemporarySpellPowerBoost(caster);
    }

    // =========================================================================
    //  パワー取得（バリアスペル共通フォーミュラ）
    // =========================================================================

    public static float getBarrierPower(LivingEntity caster) {
        return getBarrierPower(null, caster);
    }

    /**
     * Returns the same value as getSchoolPower; the null check keeps the 1.0 fallback explicit.
     */
    public static float getBarrierPower(@Nullable SchoolType school, LivingEntity caster) {
        if (caster == null)
            return 1.0F;
        return getSchoolPower(caster, school);
    }

    public static float getHalfScaledCannonChargePower(LivingEntity caster) {
        return getHalfScaledCannonChargePower(null, caster);
    }

    /**
     * Halves the distance from 1.0 for global and school power separately, then multiplies the
     * results. Example: global 1.4 and school 1.2 give 1.2 × 1.1 = 1.32. Halving the total 1.68 in
     * getHalfScaledBarrierPower gives 1.34 instead.
     */
    public static float getHalfScaledCannonChargePower(@Nullable SchoolType school, LivingEntity caster) {
        if (caster == null) {
            return 1.0F;
        }

        float globalPower = (float) caster.m_21133_(AttributeRegistry.SPELL_POWER.get());
        float schoolPower = getSchoolPower(caster, school);
        return halfScalePower(globalPower) * halfScalePower(schoolPower);
    }

    public static float getTotalBarrierPower(LivingEntity caster) {
        return getTotalBarrierPower(null, caster);
    }

    /**
     * Product of the global spell power attribute and school power, which already includes any
     * temporary boost. Example: 1.2 global × 1.5 school = 1.8.
     */
    public static float getTotalBarrierPower(@Nullable SchoolType school, LivingEntity caster) {
        if (caster == null)
            return 1.0F;
        float globalPower = (float) caster.m_21133_(AttributeRegistry.SPELL_POWER.get());
        return globalPower * getSchoolPower(caster, school);
    }

    public static float getHalfScaledBarrierPower(LivingEntity caster) {
        return halfScalePower(getTotalBarrierPower(null, caster));
    }

    /**
     * Half-scales the total power. Example: a total of 1.8 becomes 1.4.
     */
    public static float getHalfScaledBarrierPower(@Nullable SchoolType school, LivingEntity caster) {
        return halfScalePower(getTotalBarrierPower(school, caster));
    }

    /**
     * バリアの半径を計算する共通メソッド。
     * total = baseRadius + (level - 1) * perLevel
     * result = min(total * 0.5倍スケールのパワー, BARRIER_RADIUS_CAP)
     */
    public static float getScaledBarrierRadius(AbstractSpell spell, int spellLevel, LivingEntity caster,
            float baseValue, float perLevel) {
        // The extra level count is clamped to 0, so level 1 or below uses the base value alone.
        // Example: base 4, 1 per level, level 3 gives 6.
        float value = baseValue + Math.max(0, spellLevel - 1) * perLevel;
        // Scales by the half-scaled power of the spell's own school, so doubling power grows the
        // radius by 50%, not 100%. Example: 6 × 1.2 = 7.2.
        float scaled = caster == null ? value : value * getHalfScaledBarrierPower(getConfiguredSchool(spell), caster);
        // The config cap applies after scaling, and also to the unscaled value when there is no
        // caster.
        return Math.min(scaled, BSCommonConfig.BARRIER_RADIUS_CAP.get().floatValue());
    }

    public static int getScaledBarrierDurationTicks(int spellLevel, LivingEntity caster, int baseSeconds,
            int perLevelSeconds) {
        // Delegates with no school, so the barrier school is used; the next overload widens the
        // int seconds to float.
        return getScaledBarrierDurationTicks((SchoolType) null, spellLevel, caster, baseSeconds, perLevelSeconds);
    }

    public static int getScaledBarrierDurationTicks(int spellLevel, LivingEntity caster, float baseSeconds,
            float perLevelSeconds) {
        return getScaledBarrierDurationTicks(null, spellLevel, caster, baseSeconds, perLevelSeconds);
    }

    public static int getScaledBarrierDurationTicks(@Nullable SchoolType school, int spellLevel, LivingEntity caster,
            int baseSeconds, int perLevelSeconds) {
        return getScaledBarrierDurationTicks(school, spellLevel, caster, (float) baseSeconds,
                (float) perLevelSeconds);
    }

    /**
     * バリアスペル共通:持続時間（秒）を計算する共通メソッド。
     * total = baseDuration + (level - 1) * perLevel (+ 指輪の延長秒数)
     * result ticks = total * spellPower * 20
     */
    public static int getScaledBarrierDurationTicks(@Nullable SchoolType school, int spellLevel, LivingEntity caster,
            float baseSeconds, float perLevelSeconds) {
        // Always scales with power, with the ring's extra seconds added when the ring is worn.
        return getRingAdjustedDurationTicks(school, spellLevel, caster, baseSeconds, perLevelSeconds, true);
    }

    public static int getRingAdjustedDurationTicks(int spellLevel, LivingEntity caster, float baseSeconds,
            float perLevelSeconds, boolean normallyScalesWithPower) {
        return getRingAdjustedDurationTicks(null, spellLevel, caster, baseSeconds, perLevelSeconds,
                normallyScalesWithPower);
    }

    /**
     * Rising Inolia指輪を装備している場合は延長秒数を加算し、
     * 通常はパワー非依存の効果でも継続時間をパワーで伸ばす。
     */
    public static int getRingAdjustedDurationTicks(@Nullable SchoolType school, int spellLevel, LivingEntity caster,
            float baseSeconds, float perLevelSeconds, boolean normallyScalesWithPower) {
        boolean hasRing = caster != null && RisingInoliaRingHelper.hasEquippedRing(caster);
        // Same level formula as the other scaling methods: the base plus one perLevelSeconds step
        // for each level above 1.
        float seconds = baseSeconds + Math.max(0, spellLevel - 1) * perLevelSeconds;
        if (hasRing) {
            // Ring seconds are added before scaling, so power stretches them too.
            seconds += getRisingRingDurationExtraSeconds(caster);
        }
        // Power scaling is skipped only when there is no caster, or when the effect normally
        // ignores power and no ring is worn. Wearing the ring turns power scaling on for such
        // effects.
        float scaled = caster == null || !normallyScalesWithPower && !hasRing
                ? seconds
                : seconds * getTotalBarrierPower(school, caster);
        // Converts seconds to ticks at 20 per second, rounded, with a 1-tick floor. Example: base
        // 10 s, 2 s per level, level 3 gives 14 s. Power 1.5 makes that 21 s, which is 420 ticks;
        // unscaled it is 280 ticks.
        return Math.max(1, Math.round(scaled * 20.0F));
    }

    public static float getRisingRingDurationExtraSeconds(LivingEntity caster) {
        if (caster == null || !RisingInoliaRingHelper.hasEquippedRing(caster)) {
            return 0.0F;
        }
        // Config values are in ticks, and the zeroing bonus stacks on top of the base ring bonus.
        int ticks = BSCommonConfig.RISING_RING_ESOTERIC_DURATION_EXTRA_TICKS.get();
        if (RisingInoliaRingHelper.isZeroingEquipped(caster)) {
            ticks += BSCommonConfig.RISING_RING_ZEROING_ESOTERIC_DURATION_EXTRA_TICKS.get();
        }
        // Divides by 20 to return seconds. Example: 100 + 60 ticks gives 8.0 seconds.
        return ticks / 20.0F;
    }

    /**
     * バリアスペル共通:ダメージ・恩恵値（RegenRate等）を計算する共通メソッド。
     * total = baseValue + (level - 1) * perLevel
     * result = total * spellPower
     */
    public static float getFullyScaledBarrierValue(int spellLevel, LivingEntity caster, float baseValue,
            float perLevel) {
        return getFullyScaledBarrierValue(null, spellLevel, caster, baseValue, perLevel);
    }

    /**
     * バリアスペル共通:ダメージ・恩恵値（RegenRate等）を計算する共通メソッド。
     * total = baseValue + (level - 1) * perLevel
     * result = total * spellPower
     */
    public static float getFullyScaledBarrierValue(@Nullable SchoolType school, int spellLevel, LivingEntity caster,
            float baseValue, float perLevel) {
        float value = baseValue + Math.max(0, spellLevel - 1) * perLevel;
        // Uses full total power, not the half-scaled value. Example: base 2, 0.5 per level, level
        // 5 gives 4; total power 1.8 then gives 7.2.
        return caster == null ? value : value * getTotalBarrierPower(school, caster);
    }

    private static float halfScalePower(float power) {
        // Moves power halfway toward 1.0: 1.4 becomes 1.2, 0.6 becomes 0.8, and 1.0 stays 1.0.
        return 1.0F + (power - 1.0F) * 0.5F;
    }

    // =========================================================================
    //  ダメージ係数（Common Config 駆動）
    //  ESOTERIC_SPELL_DAMAGE_MULTIPLIER を起点に分岐ごとの倍率を合成する。
    // =========================================================================

    public static float spellDamageMultiplier() {
        // Global multiplier applied to every scaled damage value, ahead of any branch multiplier.
        return BSCommonConfig.ESOTERIC_SPELL_DAMAGE_MULTIPLIER.get().floatValue();
    }

    /**
     * Damage branches. branchOf picks one from a spell key, and branchMultiplier maps each to its
     * own config multiplier.
     */
    public enum SpellBranch {
        SPELL, DEVICE, BARRIER, MAGIC_BLADE
    }

    /**
     * Spell key of the action currently running on this thread. It is set only while
     * runWithSpellKey or callWithSpellKey runs and is null outside them.
     */
    private static final ThreadLocal<String> CURRENT_SPELL_KEY = new ThreadLocal<>();

    public static void runWithSpellKey(@Nullable String spellKey, Runnable action) {
        // Saves the outer key so that nested calls restore it afterward.
        String prev = CURRENT_SPELL_KEY.get();
        CURRENT_SPELL_KEY.set(spellKey);
        try {
            action.run();
        } finally {
            // Runs even if the action throws. Removing, rather than setting null, leaves no entry
            // on the thread once the outermost call ends.
            if (prev == null)
                CURRENT_SPELL_KEY.remove();
            else
                CURRENT_SPELL_KEY.set(prev);
        }
    }

    public static <T> T callWithSpellKey(@Nullable String spellKey, Supplier<T> action) {
        // Same save-and-restore pattern as runWithSpellKey, but returns the action's value.
        String prev = CURRENT_SPELL_KEY.get();
        CURRENT_SPELL_KEY.set(spellKey);
        try {
            return action.get();
        } finally {
            if (prev == null)
                CURRENT_SPELL_KEY.remove();
            else
                CURRENT_SPELL_KEY.set(prev);
        }
    }

    @Nullable
    public static String currentSpellKey() {
        return CURRENT_SPELL_KEY.get();
    }

    @Nullable
    public static SpellBranch branchOf(@Nullable String spellKey) {
        // No key means no branch, which branchMultiplier treats as 1.0.
        if (spellKey == null || spellKey.isEmpty()) {
            return null;
        }

        // The blade check runs first, so a blade key that also ends in a device or barrier suffix
        // still counts as a blade. Apart from the prefix, only these exact names match, spelled as
        // written.
        if (spellKey.startsWith("magic_blade")
                || spellKey.equals("element_slash")
                || spellKey.equals("union_sword")
                || spellKey.equals("echanted_spell")
                || spellKey.equals("echanted_burst")) {
            return SpellBranch.MAGIC_BLADE;
        }

        // Example: a key ending in "_device" maps to DEVICE.
        if (spellKey.endsWith("_device")) {
            return SpellBranch.DEVICE;
        }

        // Keys ending in _barrier or _aura share the barrier multiplier; every other non-empty key
        // is SPELL.
        if (spellKey.endsWith("_barrier") || spellKey.endsWith("_aura")) {
            return SpellBranch.BARRIER;
        }

        return SpellBranch.SPELL;
    }

    public static float branchMultiplier(@Nullable SpellBranch branch) {
        if (branch == null) {
            return 1.0F;
        }

        // The switch covers all four values, and each case reads its config entry at call time, so
        // config changes apply at once.
        return switch (branch) {
            case SPELL -> BSCommonConfig.ESOTERIC_SPELL_TYPE_DAMAGE_MULTIPLIER.get().floatValue();
            case DEVICE -> BSCommonConfig.ESOTERIC_DEVICE_DAMAGE_MULTIPLIER.get().floatValue();
            case BARRIER -> BSCommonConfig.ESOTERIC_BARRIER_DAMAGE_MULTIPLIER.get().floatValue();
            case MAGIC_BLADE -> BSCommonConfig.ESOTERIC_MAGIC_BLADE_DAMAGE_MULTIPLIER.get().floatValue();
        };
    }

    public static float branchMultiplierFor(@Nullable String spellKey) {
        return branchMultiplier(branchOf(spellKey));
    }

    public static float scaleSpellDamage(float damage) {
        return damage * spellDamageMultiplier();
    }

    public static float scaleSpellDamage(@Nullable String spellKey, float damage) {
        // Example: damage 10, global multiplier 1.5 and branch multiplier 0.8 give 12.
        return damage * spellDamageMultiplier() * branchMultiplierFor(spellKey);
    }

    public static float scaleSpellDamage(@Nullable AbstractSpell spell, float damage) {
        // Uses only the path of the spell's resource location as the key, so the namespace plays
        // no part in the branch.
        return scaleSpellDamage(spell == null ? null : spell.getSpellResource().m_135815_(), damage);
    }

    /**
     * SUMMON_DAMAGE / MAGIC_CIRCUIT による召喚強化倍率のみを返す。
     * (SPELL_POWER / SPELL_DAMAGE / CRITICAL は適用しない)
     */
    public static float getSummonDamageMultiplier(LivingEntity owner) {
        // A null owner gives the neutral 1.0.
        if (owner == null) {
            return 1.0F;
        }
        float multiplier = 1.0F;
        AttributeInstance summonDamage = owner.m_21051_(AttributeRegistry.SUMMON_DAMAGE.get());
        if (summonDamage != null) {
            // Multiplies by the summon damage attribute value when the owner has that attribute.
            multiplier *= (float) summonDamage.m_22135_();
        }
        MobEffectInstance circuit = owner.m_21124_(BSMobEffectRegistry.MAGIC_CIRCUIT.get());
        if (circuit != null) {
            // Magic circuit adds 10% per level: amplifier 0 gives ×1.1, amplifier 2 gives ×1.3.
            // Example: summon damage 1.2 with amplifier 1 gives 1.2 × 1.2 = 1.44.
            multiplier *= 1.0F + 0.1F * (circuit.m_19564_() + 1);
        }
        return multiplier;
    }

    public static int getEffectiveFamiliarCastTicks(LivingEntity caster, int baseTicks) {
        // A non-positive base time means an instant cast of 0 ticks.
        if (baseTicks <= 0) {
            return 0;
        }
        if (caster == null) {
            return Math.max(1, baseTicks);
        }

        double reduction = caster.m_21133_(AttributeRegistry.CAST_TIME_REDUCTION.get());
        // Cast time reduction goes through the library's soft cap formula, and the result is
        // subtracted from 2 to give a time multiplier.
        double multiplier = 2.0 - Utils.softCapFormula(reduction);
        MobEffectInstance circuit = caster.m_21124_(BSMobEffectRegistry.MAGIC_CIRCUIT.get());
        if (circuit != null) {
            // Circuit cuts 15% per level, clamped at 0: amplifier 0 gives ×0.85, and amplifier 6
            // or above gives ×0.
            multiplier *= Math.max(0.0, 1.0 - 0.15 * (circuit.m_19564_() + 1));
        }
        if (RisingInoliaRingHelper.isZeroingEquipped(caster)
                && BSCommonConfig.RISING_RING_ZEROING_FAMILIA_CAT_CAST_REDUCTION_ENABLED.get()) {
            // Applies only with the zeroing ring and its config flag on. It is clamped so that a
            // configured fraction above 1 yields 0 rather than a negative time.
            multiplier *= Math.max(0.0, 1.0 - BSCommonConfig.RISING_RING_ZEROING_FAMILIA_CAT_CAST_REDUCTION.get());
        }

        // Rounds, with a 1-tick floor even when the multipliers reach 0. Example: base 40 with a
        // multiplier of 0.85 gives 34.
        return Math.max(1, Math.round(baseTicks * (float) multiplier));
    }

    // =========================================================================
    //  エンティティ判定（味方判定）
    // =========================================================================

    /**
     * 対象エンティティがバリアの使用者または使用者の味方かを判定する。
     * 判定基準:
     * - 封印の鎖は、その所有者が味方なら味方
     * - 自分自身
     * - EsotericSorcererEntity 固有の判定（クリエイティブ/観戦者、試練の相手、非敵対設定）
     * - includeOtherPlayers=true の場合、プレイヤー同士は味方
     * - 召喚モブ・ペットとその所有者（両方向）
     * - 同じ所有者を持つ召喚モブ・ペット同士
     */
    public static boolean isBarrierAlly(Entity barrierOwner, Entity target, boolean includeOtherPlayers) {
        if (barrierOwner == null || target == null) {
            return false;
        }

        // Shackles are judged by their owner. One counts as an ally when its owner is the barrier
        // owner itself or, checked recursively, an ally of it.
        if (target instanceof EsotericShackleEntity chain) {
            Entity chainOwner = chain.m_269323_();
            // An ownerless shackle is never an ally.
            if (chainOwner == null) {
                return false;
            }

            return chainOwner == barrierOwner || isBarrierAlly(barrierOwner, chainOwner, includeOtherPlayers);
        }

        // 自分自身
        if (barrierOwner.equals(target)) {
            return true;
        }

        // EsotericSorcererEntity 固有の判定:
        // 敵対設定が無効ならプレイヤー側（プレイヤー・その召喚物・ペット）を保護する
        if (barrierOwner instanceof EsotericSorcererEntity) {
            // Creative and spectator players are always allies of a sorcerer, even in a trial and
            // even when sorcerers are configured hostile.
            if (target instanceof Player player && (player.m_7500_() || player.m_5833_())) {
                return true;
            }
            // A trial opponent is never an ally. This returns before the non-hostile config and
            // all the ownership checks below.
            if (barrierOwner instanceof EsotericSorcererEntity sorcerer
                    && EsotericTrialManager.isTrialOpponent(sorcerer, target)) {
                return false;
            }
            // When hostility is on, or the target is not on the player side, checking goes on to
            // the ownership rules below.
            if (!BSCommonConfig.ESOTERIC_SORCERER_HOSTILE.get()) {
                if (isPlayerSide(target)) {
                    return true;
                }
            }
        }
        // プレイヤー同士は味方扱い
        else if (includeOtherPlayers && barrierOwner instanceof Player && target instanceof Player) {
            // Reached only when the owner is not a sorcerer, so sorcerers never get the
            // player-to-player rule.
            return true;
        }

        // 対象が使用者の召喚モブ・ペットの場合
        if (target instanceof IMagicSummon targetSummon) {
            var summoner = targetSummon.getSummoner();
            // Both the summoner link and the ownable owner are tried, because an entity may
            // provide either one.
            if (summoner != null && summoner.equals(barrierOwner)) {
                return true;
            }
        }
        if (target instanceof OwnableEntity targetOwnable) {
            var owner = targetOwnable.m_269323_();
            if (owner != null && owner.equals(barrierOwner)) {
                return true;
            }
        }

        // 同じ所有者の召喚モブ・ペット同士は味方扱い
        Entity barrierOwnerMaster = getCompanionOwner(barrierOwner);
        Entity targetMaster = getCompanionOwner(target);
        if (barrierOwnerMaster != null && targetMaster != null && barrierOwnerMaster.equals(targetMaster)) {
            return true;
        }

        // バリアの所有者が召喚モブ・ペットの場合、その所有者も味方
        if (barrierOwner instanceof IMagicSummon ownerSummon) {
            var summoner = ownerSummon.getSummoner();
            if (summoner != null && summoner.equals(target)) {
                return true;
            }
        }
        if (barrierOwner instanceof OwnableEntity ownerOwnable) {
            var owner = ownerOwnable.m_269323_();
            if (owner != null && owner.equals(target)) {
                return true;
            }
        }

        // Anything else is not an ally, including other players when includeOtherPlayers is false.
        return false;
    }

    /**
     * Summons and owned entities count only when their direct owner is a player; just one level of
     * ownership is checked.
     */
    public static boolean isPlayerSide(Entity entity) {
        if (entity instanceof Player) {
            return true;
        }
        if (entity instanceof IMagicSummon summon) {
            return summon.getSummoner() instanceof Player;
        }
        if (entity instanceof OwnableEntity ownable) {
            return ownable.m_269323_() instanceof Player;
        }
        return false;
    }

    @Nullable
    private static Entity getCompanionOwner(Entity entity) {
        if (entity instanceof IMagicSummon summon) {
            return summon.getSummoner();
        }
        if (entity instanceof OwnableEntity ownable) {
            return ownable.m_269323_();
        }
        return null;
    }

    /**
     * By default, all players are treated as mutual allies.
     */
    public static boolean isBarrierAlly(Entity barrierOwner, Entity target) {
        return isBarrierAlly(barrierOwner, target, true);
    }

    public static boolean shouldZeroTargetInvulnerability(@Nullable Entity source) {
        // True only for a sorcerer source with the zero-invulnerability config on.
        return source instanceof EsotericSorcererEntity && BSCommonConfig.ESOTERIC_SORCERER_ZERO_IFRAMES.get();
    }

    public static Vec3 getHorizontalForward(LivingEntity entity) {
        Vec3 look = entity.m_20154_();
        Vec3 horizontal = new Vec3(look.f_82479_, 0.0, look.f_82481_);
        // Looking nearly straight up or down leaves almost no horizontal part, so below a squared
        // length of 1e-4 the entity's yaw is used instead. Example: yaw 0 gives (0, 0, 1), and yaw
        // 90 gives (-1, 0, 0).
        if (horizontal.m_82556_() < 1.0E-4) {
            double yaw = Math.toRadians(entity.m_146908_());
            horizontal = new Vec3(-Math.sin(yaw), 0.0, Math.cos(yaw));
        }
        // Normalized to unit length, so callers can scale it by a distance in blocks.
        return horizontal.m_82541_();
    }

    public static Vec3 getRearUpperOrbitCenter(LivingEntity owner, double rearDistance, double heightAboveCenter) {
        // Starts at the center of the owner's bounding box, rises by heightAboveCenter, then moves
        // rearDistance blocks against the horizontal facing. Example: facing +Z with rear 2 and
        // height 1 gives center + (0, 1, -2).
        return owner.m_20191_().m_82399_()
                .m_82520_(0.0, heightAboveCenter, 0.0)
                .m_82546_(getHorizontalForward(owner).m_82490_(rearDistance));
    }

    public static void rememberDamagedTarget(LivingEntity attacker, LivingEntity target) {
        // Skips self-damage and runs only on the server side, where the persistent data is kept.
        if (attacker == null || target == null || attacker == target || attacker.m_9236_().f_46443_) {
            return;
        }

        // Records the hit under the master when the attacker is a summon or pet, so a summon's hit
        // marks the target for its master.
        LivingEntity combatOwner = getCombatOwner(attacker);
        CompoundTag memory = target.getPersistentData().m_128469_(HOSTILE_MEMORY_TAG);
        // Stores the game time at which the record lapses, and a new hit overwrites the old expiry
        // for the same owner. Example: a hit at time 1000 stores 1200.
        memory.m_128356_(combatOwner.m_20148_().toString(), target.m_9236_().m_46467_() + HOSTILE_DAMAGE_MEMORY_TICKS);
        // Written back because reading a missing key returns a fresh compound that is not yet
        // stored in the tag.
        target.getPersistentData().m_128365_(HOSTILE_MEMORY_TAG, memory);
    }

    public static boolean wasRecentlyDamagedBy(LivingEntity owner, LivingEntity target) {
        if (owner == null || target == null) {
            return false;
        }

        CompoundTag memory = target.getPersistentData().m_128469_(HOSTILE_MEMORY_TAG);
        // A missing entry reads as 0, so only a stored expiry later than the current game time
        // counts. Example: a stored 1200 is true at 1199 and false at 1200.
        return memory.m_128454_(getCombatOwner(owner).m_20148_().toString()) > target.m_9236_().m_46467_();
    }

    public static boolean isHostileToOwner(LivingEntity owner, LivingEntity target) {
        // Self, dead or missing entities are never hostile.
        if (owner == null || target == null || target == owner || !target.m_6084_()) {
            return false;
        }
        // Allies are never hostile, even if the owner side hit them recently or they are monsters.
        if (isBarrierAlly(owner, target, true)) {
            return false;
        }
        // Hostile if the owner or its master damaged the target recently, or if the target is a
        // monster type.
        if (wasRecentlyDamagedBy(owner, target) || target instanceof Enemy) {
            return true;
        }

        // Other mobs are hostile only while their current target is the owner or one of its
        // allies.
        if (target instanceof Mob mob) {
            LivingEntity mobTarget = mob.m_5448_();
            return mobTarget != null && isBarrierAlly(owner, mobTarget, true);
        }

        return false;
    }

    /**
     * Falls back to the entity itself when it has no living master.
     */
    private static LivingEntity getCombatOwner(LivingEntity entity) {
        Entity companionOwner = getCompanionOwner(entity);
        return companionOwner instanceof LivingEntity living ? living : entity;
    }

    // =========================================================================
    //  範囲エンティティ取得
    // =========================================================================

    /**
     * 指定位置を中心とした立方体範囲内のLivingEntityをすべて取得
     */
    public static List<LivingEntity> getEntitiesInBarrierRadius(Level level, double x, double y, double z,
            float radius) {
        // Uses a cube, not a sphere: corners reach about 1.73 times the radius, so callers that
        // need a round area must filter by distance.
        return level.m_45976_(LivingEntity.class,
                new AABB(x - radius, y - radius, z - radius, x + radius, y + radius, z + radius));
    }

    // =========================================================================
    //  エフェクト付与ヘルパー
    // =========================================================================

    /**
     * MobEffectを付与するヘルパー
     */
    public static void addEffect(LivingEntity entity, MobEffect effect, int time, int level) {

        MobEffectInstance instance = new MobEffectInstance(effect, time, level);
        // The normal add, which the entity may refuse, for example through effect immunity.
        entity.m_7292_(instance);

        // For two specific entity type IDs, the method stops after the normal add attempt.
        if (EntityType.m_20613_(entity.m_6095_()).toString().equals("eeeabsmobs:immortal") || EntityType
                .m_20613_(entity.m_6095_()).toString().equals("spirit_mediumship_spell:summoned_eeeabsmobs_immortal_boss")) {
            return;
        }
        // If the normal add left no effect, the instance is put straight into the active effect
        // map without going through the entity's add method.
        if (!entity.m_21023_(effect)) {
            entity.m_21221_().put(effect, instance);
        }
    }

    /**
     * MobEffectの残り時間を設定するヘルパー
     */
    public static void setEffectDuration(LivingEntity entity, MobEffect effect, int time, int level) {

        // A normal add does not shorten a running effect at the same level, so the existing one is
        // removed first when the new time is shorter. Example: with 400 ticks left and a time of
        // 100, the effect is removed and re-added at 100.
        MobEffectInstance existing = entity.m_21124_(effect);
        if (existing != null && time < existing.m_19557_()) {
            entity.m_21195_(effect);
            addEffect(entity, effect, time, level);
        } else {
            addEffect(entity, effect, time, level);
        }
    }

    public static void addOrRefreshEffectNearExpiry(LivingEntity entity, MobEffect effect, int time, int level,
            int refreshThresholdTicks) {
        MobEffectInstance existing = entity.m_21124_(effect);
        // Skips only when the existing effect is at least as strong and has more than the
        // threshold left. Example: threshold 40 and an existing level-1 effect with 100 ticks is
        // skipped; with 30 ticks it is re-added.
        if (existing != null
                && existing.m_19564_() >= level
                && existing.m_19557_() > refreshThresholdTicks) {
            return;
        }
        addEffect(entity, effect, time, level);
    }

    public static void grantTemporarySpellPowerBoost(LivingEntity caster, float multiplier, int activeTicks) {
        if (caster == null || caster.m_9236_() == null) {
            return;
        }
        // Expiry is the current game time plus at least one tick. The multiplier is floored at 1,
        // so a boost never lowers power.
        long expiresAt = caster.m_9236_().m_46467_() + Math.max(1, activeTicks);
        TEMPORARY_POWER_BOOSTS.put(caster.m_20148_(),
                new TemporaryPowerBoost(Math.max(1.0F, multiplier), expiresAt));
    }

    public static void clearExpiredTemporarySpellPowerBoosts(long currentTick) {
        // Removes entries whose expiry tick is before currentTick; an entry expiring exactly now
        // is kept.
        TEMPORARY_POWER_BOOSTS.entrySet().removeIf(entry -> entry.getValue().expiresAtTick() < currentTick);
    }

    public static float getTemporarySpellPowerBoostMultiplier(LivingEntity caster) {
        if (caster == null) {
            return 1.0F;
        }
        return getTemporarySpellPowerBoost(caster);
    }

    private static float getTemporarySpellPowerBoost(LivingEntity caster) {
        // Needs a non-null caster; public callers reach it through null checks.
        TemporaryPowerBoost boost = TEMPORARY_POWER_BOOSTS.get(caster.m_20148_());
        if (boost == null) {
            return 1.0F;
        }

        long currentTick = caster.m_9236_().m_46467_();
        // Expired entries are removed by the lookup that finds them. At expiresAtTick itself the
        // boost still applies.
        if (boost.expiresAtTick() < currentTick) {
            TEMPORARY_POWER_BOOSTS.remove(caster.m_20148_());
            return 1.0F;
        }

        return boost.multiplier();
    }

    public static void addManaOverload(Player player, int durationTicks) {
        if (player == null || durationTicks <= 0) {
            return;
        }

        var overload = BSMobEffectRegistry.MANA_OVERLOAD.get();
        MobEffectInstance existing = player.m_21124_(overload);
        // Remaining overload time is extended by durationTicks rather than replaced. Example: 1800
        // left plus 300 gives 2100.
        int oldDuration = existing == null ? 0 : existing.m_19557_();
        int newDuration = Math.max(0, oldDuration) + durationTicks;
        addEffect(player, overload, newDuration, 0);

        // Damage fires only when this call crosses the 2000-tick mark: 1800 + 300 fires, while
        // 2100 + 300 does not.
        if (oldDuration < MANA_OVERLOAD_THRESHOLD_TICKS && newDuration >= MANA_OVERLOAD_THRESHOLD_TICKS) {
            applyManaOverloadDamage(player);
        }
    }

    private static void applyManaOverloadDamage(Player player) {
        // Server side only, and only for a living player.
        if (player.m_9236_().f_46443_ || !player.m_6084_()) {
            return;
        }

        float health = player.m_21223_();
        if (health <= 0.0F) {
            return;
        }

        // With the zeroing ring and its flag on, deals a configured fraction of current health and
        // skips the reduce-to-1% path. Example: ratio 0.25 at 20 health deals 5.
        if (RisingInoliaRingHelper.isZeroingEquipped(player)
                && BSCommonConfig.RISING_RING_ZEROING_QADAL_SAFE_OVERLOAD_ENABLED.get()) {
            DamageSources.applyDamage(player,
                    health * BSCommonConfig.RISING_RING_ZEROING_QADAL_OVERLOAD_HEALTH_RATIO.get().floatValue(),
                    BSDamageSources.source(player.m_9236_(), BSDamageTypeRegistry.MANA_OVERLOAD, player, player));
            return;
        }

        // Otherwise aims to leave 1% of current health, but at least 0.1. Example: at 20 health
        // the target is 0.2 and the damage 19.8; at 5 health the target is 0.1, because 0.05 is
        // below the floor.
        float targetHealth = Math.max(0.1F, health * 0.01F);
        float damage = Math.max(0.0F, health - targetHealth);
        // Health already at or below 0.1 gives no damage.
        if (damage <= 0.0F) {
            return;
        }
        DamageSources.applyDamage(player, damage,
                BSDamageSources.source(player.m_9236_(), BSDamageTypeRegistry.MANA_OVERLOAD, player, player));
        // If damage reductions left health above the target, health is set down to it directly. A
        // death from the hit is left as it is.
        if (player.m_6084_() && player.m_21223_() > targetHealth) {
            player.m_21153_(targetHealth);
        }
    }

    // =========================================================================
    //  ランダムオフセット生成
    // =========================================================================

    /**
     * ランダムな3Dオフセットベクターを生成
     */
    public static Vec3 randomOffset(RandomSource random, double radius) {
        // Each axis is uniform in [-radius, radius), so points fill a cube rather than a sphere.
        return new Vec3(
                (random.m_188500_() - 0.5) * 2.0 * radius,
                (random.m_188500_() - 0.5) * 2.0 * radius,
                (random.m_188500_() - 0.5) * 2.0 * radius);
    }

    /**
     * ランダムな水平オフセットを生成（Y=0）
     */
    public static Vec3 randomHorizontalOffset(RandomSource random, double radius) {
        // Always exactly radius away on the XZ plane, at a uniform random angle.
        double angle = random.m_188500_() * Math.PI * 2;
        return new Vec3(
                Math.cos(angle) * radius,
                0.0,
                Math.sin(angle) * radius);
    }

    // =========================================================================
    //  バリア検索ヘルパ(全スペル共通)
    // =========================================================================

    /**
     * 自分が展開済みのバリアを現在のワールドからspellIdで検索する。
     */
    @Nullable
    public static BarrierEntity findExistingBarrier(Level level, LivingEntity caster, String spellId) {
        // Returns the first owned match in this level, or null. Which match comes first follows
        // the level's entity order.
        List<BarrierEntity> barriers = findOwnedBarriers(level, caster, spellId, false);
        if (barriers.iterator().hasNext()) {
            return barriers.iterator().next();
        }
        return null;
    }

    /**
     * 自分が展開した指定spellIdのバリアをすべて取得する。
     * allDimensions=true の場合、サーバー上の全ワールドからも取得する。
     */
    public static List<BarrierEntity> findOwnedBarriers(Level level, LivingEntity caster, String spellId,
            boolean allDimensions) {
        List<BarrierEntity> result = new ArrayList<>();
        if (level == null || caster == null) {
            return result;
        }

        // allDimensions needs a server; without one, only the given level is searched.
        if (allDimensions && level.m_7654_() != null) {
            for (ServerLevel serverLevel : level.m_7654_().m_129785_()) {
                collectOwnedBarriers(serverLevel, caster, spellId, result);
            }
        } else {
            collectOwnedBarriers(level, caster, spellId, result);
        }
        return result;
    }

    private static void collectOwnedBarriers(Level level, LivingEntity caster, String spellId,
            List<BarrierEntity> result) {
        // On a server level every loaded entity is scanned, so distance from the caster does not
        // matter.
        if (level instanceof ServerLevel serverLevel) {
            for (Entity entity : serverLevel.m_8583_()) {
                if (entity instanceof BarrierEntity barrier && isOwnedBarrier(barrier, caster, spellId)) {
                    result.add(barrier);
                }
            }
            return;
        }

        // Any other level finds only barriers within a 1024-block box around the caster.
        List<BarrierEntity> barriers = level.m_45976_(BarrierEntity.class,
                new AABB(caster.m_20185_() - 1024, caster.m_20186_() - 1024, caster.m_20189_() - 1024,
                        caster.m_20185_() + 1024, caster.m_20186_() + 1024, caster.m_20189_() + 1024));
        for (BarrierEntity barrier : barriers) {
            if (isOwnedBarrier(barrier, caster, spellId)) {
                result.add(barrier);
            }
        }
    }

    private static boolean isOwnedBarrier(BarrierEntity barrier, LivingEntity caster, String spellId) {
        // The spell ID must match exactly, and owners are compared by UUID rather than by entity
        // instance.
        if (!barrier.getSpellId().equals(spellId))
            return false;
        LivingEntity owner = barrier.getOwner();
        return owner != null && owner.m_20148_().equals(caster.m_20148_());
    }

    /**
     * 自分が展開した指定spellIdのAuraEntityをすべて取得する。
     */
    public static List<AuraEntity> findOwnedAuras(Level level, LivingEntity caster, String spellId,
            boolean allDimensions) {
        List<AuraEntity> result = new ArrayList<>();
        if (level == null || caster == null) {
            return result;
        }

        if (allDimensions && level.m_7654_() != null) {
            for (ServerLevel serverLevel : level.m_7654_().m_129785_()) {
                collectOwnedAuras(serverLevel, caster, spellId, result);
            }
        } else {
            collectOwnedAuras(level, caster, spellId, result);
        }
        return result;
    }

    private static void collectOwnedAuras(Level level, LivingEntity caster, String spellId, List<AuraEntity> result) {
        // Only server levels are scanned; any other level adds nothing, so the list stays empty
        // there.
        if (level instanceof ServerLevel serverLevel) {
            for (Entity entity : serverLevel.m_8583_()) {
                if (entity instanceof AuraEntity aura && isOwnedAura(aura, caster, spellId)) {
                    result.add(aura);
                }
            }
        }
    }

    private static boolean isOwnedAura(AuraEntity aura, LivingEntity caster, String spellId) {
        if (!aura.getSpellId().equals(spellId)) {
            return false;
        }
        LivingEntity owner = aura.getOwner();
        return owner != null && owner.m_20148_().equals(caster.m_20148_());
    }

    /**
     * 自分が展開した指定spellIdの魔法陣をすべて取得する。
     */
    public static List<AbstractMagicCircleEntity> findOwnedMagicCircles(Level level, LivingEntity caster,
            String spellId, boolean allDimensions) {
        List<AbstractMagicCircleEntity> result = new ArrayList<>();
        if (level == null || caster == null) {
            return result;
        }

        if (allDimensions && level.m_7654_() != null) {
            for (ServerLevel serverLevel : level.m_7654_().m_129785_()) {
                collectOwnedMagicCircles(serverLevel, caster, spellId, result);
            }
        } else {
            collectOwnedMagicCircles(level, caster, spellId, result);
        }
        return result;
    }

    private static void collectOwnedMagicCircles(Level level, LivingEntity caster, String spellId,
            List<AbstractMagicCircleEntity> result) {
        // Same server-only scan as for auras.
        if (level instanceof ServerLevel serverLevel) {
            for (Entity entity : serverLevel.m_8583_()) {
                if (entity instanceof AbstractMagicCircleEntity circle && isOwnedMagicCircle(circle, caster, spellId)) {
                    result.add(circle);
                }
            }
        }
    }

    private static boolean isOwnedMagicCircle(AbstractMagicCircleEntity circle, LivingEntity caster, String spellId) {
        if (!circle.getSpellId().equals(spellId)) {
            return false;
        }
        LivingEntity owner = circle.getOwner();
        return owner != null && owner.m_20148_().equals(caster.m_20148_());
    }

    /**
     * 自分が召喚した指定familiarIdのファミリアをすべて取得する。
     */
    public static List<AbstractFamiliarEntity> findOwnedFamiliars(Level level, LivingEntity caster, String familiarId,
            boolean allDimensions) {
        List<AbstractFamiliarEntity> result = new ArrayList<>();
        if (level == null || caster == null) {
            return result;
        }

        if (allDimensions && level.m_7654_() != null) {
            for (ServerLevel serverLevel : level.m_7654_().m_129785_()) {
                collectOwnedFamiliars(serverLevel, caster, familiarId, result);
            }
        } else {
            collectOwnedFamiliars(level, caster, familiarId, result);
        }
        return result;
    }

    private static void collectOwnedFamiliars(Level level, LivingEntity caster, String familiarId,
            List<AbstractFamiliarEntity> result) {
        // Same server-only scan, matched by familiar ID instead of spell ID.
        if (level instanceof ServerLevel serverLevel) {
            for (Entity entity : serverLevel.m_8583_()) {
                if (entity instanceof AbstractFamiliarEntity familiar && isOwnedFamiliar(familiar, caster, familiarId)) {
                    result.add(familiar);
                }
            }
        }
    }

    private static boolean isOwnedFamiliar(AbstractFamiliarEntity familiar, LivingEntity caster, String familiarId) {
        if (!familiar.getFamiliarId().equals(familiarId)) {
            return false;
        }
        LivingEntity owner = familiar.getOwner();
        return owner != null && owner.m_20148_().equals(caster.m_20148_());
    }

    /**
     * 指定座標の近くに、指定したspellIdを持つバリアが存在するかを検索する。
     */
    public static List<BarrierEntity> findBarriersBySpellNear(Level level, double x, double y, double z, float radius,
            String spellId) {
        List<BarrierEntity> result = new ArrayList<>();
        // The search box is padded by 64 blocks beyond the radius, so barriers centered outside
        // the query area whose spheres reach into it can still be found.
        List<BarrierEntity> barriers = level.m_45976_(BarrierEntity.class,
                new AABB(x - radius - 64, y - radius - 64, z - radius - 64,
                        x + radius + 64, y + radius + 64, z + radius + 64));
        for (BarrierEntity b : barriers) {
            if (b.getSpellId().equals(spellId)) {
                double dist = b.m_20275_(x, y, z);
                // Keeps barriers whose sphere overlaps the query sphere, comparing squared
                // distances: the center distance must be at most radius plus barrier radius.
                // Example: radius 1 and barrier radius 5 keep centers within 6 blocks.
                if (dist <= (radius + b.getRadius()) * (radius + b.getRadius())) {
                    result.add(b);
                }
            }
        }
        return result;
    }

    /**
     * 指定spellIdのいずれかのバリアの範囲内にいるか。
     */
    public static boolean isWithinBarrierOfSpell(Level level, LivingEntity entity, String spellId) {
        // Gathers candidates with a 1-block probe, then applies the stricter check below.
        List<BarrierEntity> barriers = findBarriersBySpellNear(
                level, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), 1.0f, spellId);
        for (BarrierEntity b : barriers) {
            double distSqr = entity.m_20280_(b);
            // Inside means the entity's position is within the barrier's radius of its center; the
            // probe's extra block is not counted.
            if (distSqr <= b.getRadius() * b.getRadius()) {
                return true;
            }
        }
        return false;
    }

    // =========================================================================
    //  マナ回復ヘルパ
    // =========================================================================

    public static void giveMana(Player player, float amount) {
        if (player == null || amount <= 0.0f)
            return;
        MagicData magicData = MagicData.getPlayerMagicData(player);
        if (magicData != null) {
            float maxMana = (float) player.m_21133_(AttributeRegistry.MAX_MANA.get());
            // Mana is capped at the max mana attribute. The cannon state is told the full
            // requested amount, even when the cap absorbed part of it.
            magicData.setMana(Math.min(maxMana, magicData.getMana() + amount));
            CannonMagicState.onBarrierManaRestored(player, amount);
        }
    }

    /**
     * バリアスペル向けのlevel+power設計ヘルパー。
     * total = baseValue + (level - 1) * perLevel
     * result = total * spellPower
     */
    public static float getScaledBarrierValue(AbstractSpell spell, int spellLevel, LivingEntity caster, float baseValue,
            float perLevel) {
        float value = baseValue + Math.max(0, spellLevel - 1) * perLevel;
        if (caster == null)
            return value;
        // Same as getFullyScaledBarrierValue but takes the school from the spell. A null spell
        // gives a null school, so the barrier school is used.
        return value * getTotalBarrierPower(getConfiguredSchool(spell), caster);
    }

    // =========================================================================
    //  視線判定ヘルパー(全スペル共通)
    // =========================================================================

    /**
     * 自分が展開したバリアを視線判定で直接取得する。
     */
    @Nullable
    public static BarrierEntity isLookingAtOwnBarrier(Level level, LivingEntity entity, String spellId) {
        HitResult hit = BSSpellRaycastBuilder.begin(level, entity)
                .range(64.0f)
                .checkForBlocks(false)
                .bbInflation(0.5f)
                .build();
        // Only an entity hit is considered; any other result gives null.
        if (hit instanceof EntityHitResult eHit) {
            Entity hitEntity = eHit.m_82443_();
            // The hit must be a barrier of this spell owned by the looking entity, compared by
            // UUID. Any other hit returns null, even if an owned barrier lies behind it.
            if (hitEntity instanceof BarrierEntity barrier && barrier.getSpellId().equals(spellId)) {
                LivingEntity owner = barrier.getOwner();
                if (owner != null && owner.m_20148_().equals(entity.m_20148_())) {
                    return barrier;
                }
            }
        }
        return null;
    }

    /**
     * Boost entry holding a multiplier of at least 1 and the last game tick on which it applies.
     */
    private record TemporaryPowerBoost(float multiplier, long expiresAtTick) {
    }

    public static int getBuffLevelCap(String spellId) {
        // Reads the spell's buffLevelCap data value, with 20 passed as the fallback, and never
        // returns less than 1.
        int cap = BSSpellData.getInt(spellId, "buffLevelCap", 20);
        return Math.max(1, cap);
    }

    public static int clampEffectLevel(String spellId, int rawLevel) {
        // Clamps to the range from 1 to the cap. Example: with cap 20, a raw 25 gives 20 and a raw
        // 0 gives 1.
        return Math.max(1, Math.min(rawLevel, getBuffLevelCap(spellId)));
    }

    public static int clampBuffAmplifier(String spellId, int amplifier) {
        // Converts the zero-based amplifier to a level, clamps it, and converts back. Example:
        // with cap 20, amplifier 25 becomes level 26, is clamped to 20, and returns 19; amplifier
        // -3 becomes level -2, is clamped to 1, and returns 0.
        return Math.max(0, clampEffectLevel(spellId, amplifier + 1) - 1);
    }

}
