/*
 * Runs a long-cast single-target attack. Before casting, a non-ally target within a reach-based
 * range is locked into the cast data. When the cast completes, onCast reads and resets that
 * target, deals damage scaled by the caster's barrier power, sprays particles and gives the caster
 * a magic-blade enhancement. Range, damage and enhancement duration come from registered data
 * values, each multiplied further when the zeroing ring is equipped and enabled in config. The
 * same static getters feed the tooltip lines in getUniqueInfo.
 */
package com.zaldator.barrier_spell.common.spells.barrier;

import com.zaldator.barrier_spell.config.BSCommonConfig;
import com.zaldator.barrier_spell.item.RisingInoliaRingHelper;
import com.zaldator.barrier_spell.registries.BSDamageTypeRegistry;
import com.zaldator.barrier_spell.registries.BSMobEffectRegistry;
import com.zaldator.barrier_spell.registries.BSSchoolRegistry;
import com.zaldator.barrier_spell.util.BSDamageSources;
import com.zaldator.barrier_spell.util.BSSpellUtils;
import com.zaldator.barrier_spell.util.MagicBladeCombatHelper;

import io.redspace.ironsspellbooks.api.config.DefaultConfig;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.AutoSpellConfig;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.api.util.Utils;
import io.redspace.ironsspellbooks.capabilities.magic.TargetEntityCastData;

import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

import org.joml.Vector3f;

@AutoSpellConfig
public class EchantedBurstSpell extends AbstractBarrierSpell {
    /**
     * Serves both as the path of the spell's resource id and as the key for every data lookup in
     * this class.
     */
    public static final String SPELL_KEY = "echanted_burst";
    public static final int COLOR = 0xCC99FF;
    /**
     * At 20 ticks a second this is a 2-second cast. It is also the fallback when the castTimeTicks
     * entry is absent.
     */
    private static final int CAST_TIME_TICKS = 40;
    private static final float TARGET_INFLATION = 0.35f;

    private final ResourceLocation spellId = new ResourceLocation("esoteric_spell", SPELL_KEY);
    private final DefaultConfig defaultConfig = new DefaultConfig()
            .setMinRarity(SpellRarity.EPIC)
            .setSchoolResource(BSSchoolRegistry.BARRIER_RESOURCE)
            .setMaxLevel(4)
            .setCooldownSeconds(25)
            .build();

    /**
     * Spell power fields are zero because damage scales through getTotalBarrierPower instead. The
     * registered defaults match the fallbacks used in each dataFloat call.
     */
    public EchantedBurstSpell() {
        this.baseManaCost = 125;
        this.manaCostPerLevel = 25;
        this.castTime = CAST_TIME_TICKS;
        this.baseSpellPower = 0;
        this.spellPowerPerLevel = 0;

        registerData(SPELL_KEY, "castTimeTicks", CAST_TIME_TICKS, "[魔剑·附魔爆发] 吟唱时间，单位为 tick。");
        registerData(SPELL_KEY, "targetInflation", TARGET_INFLATION, "[魔剑·附魔爆发] 选取目标时额外扩大的碰撞箱数值。");
        registerData(SPELL_KEY, "reachMultiplier", 3.0, "[魔剑·附魔爆发] 施法距离相对于攻击距离的倍率。");
        registerData(SPELL_KEY, "baseDamage", 11.0, "[魔剑·附魔爆发] 1 级基础秘法法术伤害。");
        registerData(SPELL_KEY, "damagePerLevel", 3.0, "[魔剑·附魔爆发] 2 级起每级增加的基础伤害。");
        registerData(SPELL_KEY, "baseEnhancementSeconds", 20.0, "[魔剑·附魔爆发] 1 级魔剑强化基础持续时间，单位为秒。");
        registerData(SPELL_KEY, "enhancementSecondsPerLevel", 10.0, "[魔剑·附魔爆发] 2 级起每级增加的魔剑强化持续时间，单位为秒。");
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
        // The level argument is ignored, so every level casts for the same configured time.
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
    public boolean checkPreCastConditions(Level level, int spellLevel, LivingEntity caster, MagicData playerMagicData) {
        if (playerMagicData == null) {
            return false;
        }

        // The range is truncated to an int with a floor of 1, so a range of 7.8 searches 7 blocks
        // and 0.5 searches 1.
        boolean hasTarget = Utils.preCastTargetHelper(level, caster, playerMagicData, this, Math.max(1, (int) getRange(caster)), dataFloat(SPELL_KEY, "targetInflation", TARGET_INFLATION));
        if (!hasTarget) {
            return false;
        }

        LivingEntity target = getTarget(level, playerMagicData, false);
        if (BarrierSpellHelper.rejectAllyTarget(caster, target)) {
            return false;
        }

        // A target only counts once locked, and the caster is notified of the lock before casting
        // is allowed.
        if (target != null) {
            BarrierSpellHelper.notifyTargetLocked(caster, target, this);
            return true;
        }
        return false;
    }

    @Override
    public Vector3f getTargetingColor() {
        return new Vector3f(0.8f, 0.6f, 1.0f);
    }

    @Override
    public void onCast(Level level, int spellLevel, LivingEntity caster, CastSource castSource, MagicData playerMagicData) {
        // Passing true consumes the locked target. Alive and ally checks repeat because the target
        // may have died or changed side during the cast. Both early returns skip super.onCast.
        LivingEntity target = getTarget(level, playerMagicData, true);
        if (target == null || !target.m_6084_()) {
            return;
        }
        if (BSSpellUtils.isBarrierAlly(caster, target, true)) {
            return;
        }

        target.f_19802_ = 0;
        // The caster is passed as both direct and causing entity, and the call runs inside
        // runWithSpellKey for this spell's key.
        BSSpellUtils.runWithSpellKey(SPELL_KEY, () -> BSDamageSources.applyDamage(target, getDamage(spellLevel, caster), BSDamageTypeRegistry.BARRIER_MAGIC, caster, caster));
        spawnBurstParticles(level, target);
        BSSpellUtils.addEffect(
                caster,
                BSMobEffectRegistry.MAGIC_BLADE_ENHANCEMENT.get(),
                getEnhancementDurationTicks(spellLevel, caster),
                BSSpellUtils.clampBuffAmplifier(SPELL_KEY, spellLevel - 1)
        );
        super.onCast(level, spellLevel, caster, castSource, playerMagicData);
    }

    // Scales with the caster's attack reach; without a caster a reach of 3 is assumed.
    public static float getRange(@Nullable LivingEntity caster) {
        // With the default multiplier, a reach of 3 yields a range of 9. The ring multiplier then
        // applies on top of that product.
        float baseRange = caster == null ? 3.0f : MagicBladeCombatHelper.getAttackReach(caster);
        float range = baseRange * dataFloat(SPELL_KEY, "reachMultiplier", 3.0f);
        if (caster != null && RisingInoliaRingHelper.isZeroingEquipped(caster)
                && BSCommonConfig.RISING_RING_ZEROING_ECHANTED_BURST_ENABLED.get()) {
            range *= BSCommonConfig.RISING_RING_ZEROING_ECHANTED_BURST_RANGE_MULTIPLIER.get().floatValue();
        }
        return range;
    }

    public static float getDamage(int spellLevel, @Nullable LivingEntity caster) {
        // With the defaults, level 1 gives 11 and level 3 gives 11 + 2*3 = 17. Levels of 1 or less
        // add nothing. A null caster returns this unscaled figure, as for tooltips without an
        // entity.
        float baseDamage = dataFloat(SPELL_KEY, "baseDamage", 11.0f) + Math.max(0, spellLevel - 1) * dataFloat(SPELL_KEY, "damagePerLevel", 3.0f);
        return caster == null
                ? baseDamage
                : baseDamage * BSSpellUtils.getTotalBarrierPower(BSSpellUtils.getConfiguredSchoolOf(SPELL_KEY), caster);
    }

    public static int getEnhancementDurationTicks(int spellLevel, @Nullable LivingEntity caster) {
        // Seconds start at 20 plus 10 per level, converted and scaled by the shared helper. The
        // ring multiplier rounds and keeps at least 1 tick, so 600 ticks at 0.5 become 300.
        int ticks = BSSpellUtils.getScaledBarrierDurationTicks(
                BSSpellUtils.getConfiguredSchoolOf(SPELL_KEY),
                spellLevel,
                caster,
                dataFloat(SPELL_KEY, "baseEnhancementSeconds", 20.0f),
                dataFloat(SPELL_KEY, "enhancementSecondsPerLevel", 10.0f)
        );
        if (caster != null && RisingInoliaRingHelper.isZeroingEquipped(caster)
                && BSCommonConfig.RISING_RING_ZEROING_ECHANTED_BURST_ENABLED.get()) {
            ticks = Math.max(1, Math.round(ticks * BSCommonConfig.RISING_RING_ZEROING_ECHANTED_BURST_DURATION_MULTIPLIER.get().floatValue()));
        }
        return ticks;
    }

    @Nullable
    private static LivingEntity getTarget(Level level, @Nullable MagicData magicData, boolean reset) {
        // Returns null on the client, without magic data, or when the cast data holds no entity
        // target. With reset true the stored target is cleared after reading, which only onCast
        // requests.
        if (!(level instanceof ServerLevel) || magicData == null) {
            return null;
        }
        if (!(magicData.getAdditionalCastData() instanceof TargetEntityCastData targetData)) {
            return null;
        }

        LivingEntity target = targetData.getTarget((ServerLevel) level);
        if (reset) {
            targetData.reset();
        }
        return target;
    }

    private static void spawnBurstParticles(Level level, LivingEntity target) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }

        // This is the same colour as getTargetingColor and COLOR: 0xCC99FF gives 204/255, 153/255
        // and 255/255, which is 0.8, 0.6 and 1.0.
        DustParticleOptions particle = new DustParticleOptions(new Vector3f(0.8f, 0.6f, 1.0f), 1.1f);
        double x = target.m_20185_();
        double y = target.m_20186_() + target.m_20206_() * 0.5;
        double z = target.m_20189_();
        // Each of the 48 particles gets a uniformly random unit direction. y is drawn evenly from
        // -1 to 1 and the remaining radius sqrt(1-y²) is spread around the xz circle by theta,
        // with 0.22 passed as the speed.
        for (int i = 0; i < 48; i++) {
            double theta = serverLevel.f_46441_.m_188500_() * Math.PI * 2.0;
            double phi = serverLevel.f_46441_.m_188500_() * 2.0 - 1.0;
            double yComponent = phi;
            double xComponent = Math.sqrt(1.0 - yComponent * yComponent) * Math.cos(theta);
            double zComponent = Math.sqrt(1.0 - yComponent * yComponent) * Math.sin(theta);
            serverLevel.m_8767_(particle, x, y, z, 0, xComponent, yComponent, zComponent, 0.22);
        }
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        // The tooltip shows damage after scaleSpellDamage, then range, then enhancement ticks
        // divided by 20 as seconds, so 600 ticks shows 30.0, each to one decimal.
        return List.of(
                Component.m_237110_("ui.esoteric_spell.damage", Utils.stringTruncation(BSSpellUtils.scaleSpellDamage(this, getDamage(spellLevel, caster)), 1)),
                Component.m_237110_("ui.esoteric_spell.range", Utils.stringTruncation(getRange(caster), 1)),
                Component.m_237110_("ui.esoteric_spell.duration", Utils.stringTruncation(getEnhancementDurationTicks(spellLevel, caster) / 20.0f, 1))
        );
    }
}
