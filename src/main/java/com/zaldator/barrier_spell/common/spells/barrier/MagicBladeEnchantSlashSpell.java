/*
 * Casts a forward slash that damages living entities in front of the caster. On cast it spawns a
 * visual slash entity and queries a box ahead of the caster for living entities. It then keeps
 * only non-allies that are in front of the caster and within range, and damages each of them.
 * Damage, attack ratio and range are static calculations shared by onCast and the tooltip in
 * getUniqueInfo. Each one reads its tunables from the per-spell data registered in the constructor
 * under SPELL_KEY, with literal fallbacks that match the registered defaults.
 */
package com.zaldator.barrier_spell.common.spells.barrier;

import com.zaldator.barrier_spell.config.BSCommonConfig;
import com.zaldator.barrier_spell.entity.barrier.MagicBladeSlashEntity;
import com.zaldator.barrier_spell.event.BarrierEventHandler;
import com.zaldator.barrier_spell.item.RisingInoliaRingHelper;
import com.zaldator.barrier_spell.registries.BSDamageTypeRegistry;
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
import io.redspace.ironsspellbooks.registries.SoundRegistry;

import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

@AutoSpellConfig
public class MagicBladeEnchantSlashSpell extends AbstractBarrierSpell {

    /**
     * Key for every registerData and dataFloat lookup here, and the tag passed to callWithSpellKey
     * while damage is applied, so all of these must use the same string.
     */
    public static final String SPELL_KEY = "magic_blade_enchant_slash";
    public static final int COLOR = 13408767;

    /**
     * Default cast time, registered as data and also passed as the fallback to dataInt.
     */
    private static final int CAST_TIME_TICKS = 10;

    private final ResourceLocation spellId = new ResourceLocation("esoteric_spell", SPELL_KEY);
    private final DefaultConfig defaultConfig = new DefaultConfig()
            .setMinRarity(SpellRarity.RARE)
            .setSchoolResource(BSSchoolRegistry.BARRIER_RESOURCE)
            .setMaxLevel(6)
            .setCooldownSeconds(15)
            .build();

    /**
     * Each registered default must match the literal fallback repeated in the getters below, or
     * reads without stored data would disagree with the registered value.
     */
    public MagicBladeEnchantSlashSpell() {
        this.baseManaCost = 50;
        this.manaCostPerLevel = 20;
        this.castTime = CAST_TIME_TICKS;
        this.baseSpellPower = 0;
        this.spellPowerPerLevel = 0;
        registerData(SPELL_KEY, "castTimeTicks", CAST_TIME_TICKS, "[魔剑·附魔剑击] 吟唱时间，单位为 tick。");
        registerData(SPELL_KEY, "baseDamage", 5.0F, "[魔剑·附魔剑击] 1 级不含武器攻击力收益的基础伤害。");
        registerData(SPELL_KEY, "damagePerLevel", 1.0F, "[魔剑·附魔剑击] 2 级起每级增加的基础伤害。");
        registerData(SPELL_KEY, "baseAttackRatio", 0.5F, "[魔剑·附魔剑击] 1 级武器攻击力收益比例。");
        registerData(SPELL_KEY, "attackRatioPerLevel", 0.05F, "[魔剑·附魔剑击] 2 级起每级增加的武器攻击力收益比例。");
        registerData(SPELL_KEY, "rangePerLevel", 0.1F, "[魔剑·附魔剑击] 2 级起每级增加的挥斩距离比例。");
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
        // The level argument is ignored, so every level uses the one configured cast time.
        return dataInt(SPELL_KEY, "castTimeTicks", CAST_TIME_TICKS);
    }

    @Override
    public Optional<SoundEvent> getCastStartSound() {
        return Optional.of(SoundRegistry.FLAMING_STRIKE_UPSWING.get());
    }

    @Override
    public Optional<SoundEvent> getCastFinishSound() {
        return Optional.of(SoundRegistry.FLAMING_STRIKE_SWING.get());
    }

    @Override
    public void onCast(Level level, int spellLevel, LivingEntity caster, CastSource castSource, MagicData playerMagicData) {
        // Direction vector used both to push the query box ahead of the caster and for the
        // front-facing test below.
        Vec3 look = caster.m_20154_().m_82541_();
        float range = getRange(spellLevel, caster);
        // The visual entity receives twice the hit range and is spawned before any hit checks, so
        // it appears even when nothing is struck.
        level.m_7967_(new MagicBladeSlashEntity(level, caster, range * 2));

        // The box center is raised by 0.4 times the caster's m_20206_ value and pushed 0.55 ×
        // range along the look direction; with range 4 it sits 2.2 blocks ahead.
        Vec3 origin = caster.m_20182_().m_82520_(0, caster.m_20206_() * 0.4, 0).m_82549_(look.m_82490_(range * 0.55));
        // Coarse prefilter box with extents of 1.7 × range on the first and third axes and range
        // on the second; the exact reach check happens per target.
        AABB box = AABB.m_165882_(origin, range * 1.7, range, range * 1.7);
        for (LivingEntity target : level.m_45976_(LivingEntity.class, box)) {
            // Skips the caster itself, entities failing the m_6084_ check, and barrier allies,
            // passing false through to isBarrierAlly.
            if (target == caster || !target.m_6084_() || BSSpellUtils.isBarrierAlly(caster, target, false)) {
                continue;
            }
            Vec3 toTarget = target.m_20191_().m_82399_().m_82546_(caster.m_146892_());
            // Rejects targets whose bounding-box center is behind or beside the look direction
            // (non-positive dot product), or farther than range from the caster's m_146892_ point.
            // Comparing against range*range avoids a square root; with range 4, a squared distance
            // of 16.81 exceeds 16, so that target is skipped.
            if (toTarget.m_82526_(look) <= 0 || toTarget.m_82556_() > range * range) {
                continue;
            }
            target.f_19802_ = 0;
            // Damage is computed per target because the enchanted weapon damage takes the target.
            // The boolean result of callWithSpellKey gates the enchantment effects below.
            boolean applied = BSSpellUtils.callWithSpellKey(SPELL_KEY,
                    () -> BSDamageSources.applyDamage(target, getDamage(spellLevel, caster, target), BSDamageTypeRegistry.BARRIER_MAGIC, caster, caster));
            // Weapon enchantment effects run only when the damage call reports success.
            if (applied) {
                MagicBladeCombatHelper.applyWeaponEnchantmentEffects(caster, target);
            }
            // Synergy runs for every target that passed the filters, whether or not the damage
            // applied.
            BarrierEventHandler.applyMagicBladeSlashSynergy(caster, target);
        }
        // Base-class cast handling runs only after all targets are resolved.
        super.onCast(level, spellLevel, caster, castSource, playerMagicData);
    }

    /**
     * The weapon-damage share is multiplied by the slash-specific config multiplier when the
     * zeroing ring is equipped and the shared enchanting switch is on. For example, level 6 gives
     * 0.75, which becomes 1.5 with a multiplier of 2.
     */
    public static float getAttackRatio(int spellLevel, LivingEntity caster) {
        float baseRatio = getBaseAttackRatio(spellLevel);
        if (RisingInoliaRingHelper.isZeroingEquipped(caster) && BSCommonConfig.RISING_RING_ZEROING_MAGIC_BLADE_ENCHANTING_ENABLED.get()) {
            float multiplier = BSCommonConfig.RISING_RING_ZEROING_MAGIC_BLADE_ENCHANT_SLASH_RATIO_MULTIPLIER.get().floatValue();
            return baseRatio * multiplier;
        }
        return baseRatio;
    }

    /** 不含零式加成的基础武器攻击力收益比例。 */
    public static float getBaseAttackRatio(int spellLevel) {
        // Level 1 uses the base ratio alone, and levels below 1 add nothing. For example, level 4
        // gives 0.5 + 3 × 0.05 = 0.65.
        return dataFloat(SPELL_KEY, "baseAttackRatio", 0.5F)
                + Math.max(0, spellLevel - 1) * dataFloat(SPELL_KEY, "attackRatioPerLevel", 0.05F);
    }

    public static float getRange(int spellLevel, LivingEntity caster) {
        // Reach never drops below 3.25, even with a shorter attack reach. For example, level 6
        // with that floor gives 3.25 × (1 + 5 × 0.1) = 4.875.
        float baseRange = Math.max(3.0F + 0.25F, MagicBladeCombatHelper.getAttackReach(caster));
        return baseRange * (1.0F + Math.max(0, spellLevel - 1) * dataFloat(SPELL_KEY, "rangePerLevel", 0.1F));
    }

    /**
     * The flat part plus weapon damage times the attack ratio is multiplied by the caster's total
     * barrier power for the configured school, then passed through applyEnhancement. For example,
     * level 3 with weapon damage 8 and no ring gives 5 + 2 + 8 × 0.6 = 11.8 before power.
     */
    public static float getDamage(int spellLevel, LivingEntity caster, LivingEntity target) {
        float raw = dataFloat(SPELL_KEY, "baseDamage", 5.0F)
                + Math.max(0, spellLevel - 1) * dataFloat(SPELL_KEY, "damagePerLevel", 1.0F)
                + MagicBladeCombatHelper.getEnchantedWeaponDamage(caster, target) * getAttackRatio(spellLevel, caster);
        return MagicBladeCombatHelper.applyEnhancement(caster, raw * BSSpellUtils.getTotalBarrierPower(BSSpellUtils.getConfiguredSchoolOf(SPELL_KEY), caster));
    }

    /**
     * Uses target-free tooltip weapon damage, so a real hit can differ where weapon damage depends
     * on the target.
     */
    public static float getTooltipDamage(int spellLevel, LivingEntity caster) {
        // 顺序必须与 getDamage 严格一致：各项加和再乘强化，避免与实际伤害不符。
        float raw = dataFloat(SPELL_KEY, "baseDamage", 5.0F)
                + Math.max(0, spellLevel - 1) * dataFloat(SPELL_KEY, "damagePerLevel", 1.0F)
                + MagicBladeCombatHelper.getTooltipWeaponDamage(caster) * getAttackRatio(spellLevel, caster);
        return MagicBladeCombatHelper.applyEnhancement(caster, raw * BSSpellUtils.getTotalBarrierPower(BSSpellUtils.getConfiguredSchoolOf(SPELL_KEY), caster));
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        // The damage line is additionally passed through scaleSpellDamage, and the ratio is shown
        // as a percentage; all three values are truncated to one decimal.
        return List.of(
                Component.m_237110_("ui.esoteric_spell.damage", Utils.stringTruncation(BSSpellUtils.scaleSpellDamage(this, getTooltipDamage(spellLevel, caster)), 1)),
                Component.m_237110_("ui.esoteric_spell.attack_ratio", Utils.stringTruncation(getAttackRatio(spellLevel, caster) * 100.0F, 1)),
                Component.m_237110_("ui.esoteric_spell.range", Utils.stringTruncation(getRange(spellLevel, caster), 1)));
    }

}
