/*
 * Defines an instant barrier-school spell that launches an ElementSlashEntity carrying speed, base
 * damage, weapon attack ratio, total barrier power and slash width. Each stat comes from a static
 * helper that reads a value registered in the constructor and grows linearly from level 2. When
 * RisingInoliaRingHelper.isZeroingEquipped is true and the matching common-config switch is on,
 * speed and attack ratio are multiplied by configured factors. getTooltipDamage recombines the
 * same helpers with the caster's weapon damage, barrier power and enhancement to estimate the hit
 * that getUniqueInfo displays.
 */
package com.zaldator.barrier_spell.common.spells.barrier;

import com.zaldator.barrier_spell.config.BSCommonConfig;
import com.zaldator.barrier_spell.entity.barrier.ElementSlashEntity;
import com.zaldator.barrier_spell.item.RisingInoliaRingHelper;
import com.zaldator.barrier_spell.registries.BSSchoolRegistry;
import com.zaldator.barrier_spell.util.BSSpellUtils;
import com.zaldator.barrier_spell.util.MagicBladeCombatHelper;

import io.redspace.ironsspellbooks.api.config.DefaultConfig;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.AutoSpellConfig;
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
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

@AutoSpellConfig
public class ElementSlashSpell extends AbstractBarrierSpell {
    public static final String SPELL_KEY = "element_slash";
    public static final int COLOR = 0xCC99FF;
    public static final float NORMAL_SPEED = 0.75f;
    public static final float BASE_WIDTH = 6.5f;

    private final ResourceLocation spellId = new ResourceLocation("esoteric_spell", SPELL_KEY);
    private final DefaultConfig config = new DefaultConfig()
            .setMinRarity(SpellRarity.UNCOMMON)
            .setSchoolResource(BSSchoolRegistry.BARRIER_RESOURCE)
            .setMaxLevel(8)
            .setCooldownSeconds(15)
            .build();

    public ElementSlashSpell() {
        this.baseManaCost = 45;
        this.manaCostPerLevel = 15;
        this.baseSpellPower = 0;
        this.spellPowerPerLevel = 0;
        // Zero cast time matches the INSTANT cast type returned below.
        this.castTime = 0;

        this.registerData(SPELL_KEY, "speed", (double) NORMAL_SPEED, "[魔剑·元素斩劈] 常态飞行速度。");
        this.registerData(SPELL_KEY, "baseWidth", (double) BASE_WIDTH, "[魔剑·元素斩劈] 1 级斩击基础宽度，单位为格。");
        // Values like 0.10000000149011612 are the double forms of 0.1f, 0.35f and 0.05f, so they
        // equal the float fallbacks used in the getters.
        this.registerData(SPELL_KEY, "widthPerLevel", 0.10000000149011612D, "[魔剑·元素斩劈] 2 级起每级增加的宽度比例。");
        this.registerData(SPELL_KEY, "baseDamage", 3.0D, "[魔剑·元素斩劈] 1 级不含武器攻击力收益的基础伤害。");
        this.registerData(SPELL_KEY, "damagePerLevel", 1.0D, "[魔剑·元素斩劈] 2 级起每级增加的基础伤害。");
        this.registerData(SPELL_KEY, "baseAttackRatio", 0.3499999940395355D, "[魔剑·元素斩劈] 1 级武器攻击力收益比例。");
        this.registerData(SPELL_KEY, "attackRatioPerLevel", 0.05000000074505806D, "[魔剑·元素斩劈] 2 级起每级增加的武器攻击力收益比例。");
    }

    @Override
    public CastType getCastType() {
        return CastType.INSTANT;
    }

    @Override
    public DefaultConfig getDefaultConfig() {
        return config;
    }

    @Override
    public ResourceLocation getSpellResource() {
        return spellId;
    }

    @Override
    public Optional<SoundEvent> getCastStartSound() {
        return Optional.of(SoundRegistry.SHADOW_SLASH.get());
    }

    @Override
    public AnimationHolder getCastStartAnimation() {
        return SpellAnimations.ONE_HANDED_VERTICAL_UPSWING_ANIMATION;
    }

    @Override
    public void onCast(Level level, int spellLevel, LivingEntity caster, CastSource castSource, MagicData playerMagicData) {
        // Both the ring check and the config flag must hold; otherwise the configured normal speed
        // is used unchanged.
        float speed = RisingInoliaRingHelper.isZeroingEquipped(caster)
                && BSCommonConfig.RISING_RING_ZEROING_ELEMENT_SLASH_ENABLED.get()
                ? getNormalSpeed() * BSCommonConfig.RISING_RING_ZEROING_ELEMENT_SLASH_SPEED_MULTIPLIER.get().floatValue()
                : getNormalSpeed();

        // The entity receives base damage and attack ratio separately rather than one total, and
        // barrier power is taken from this spell's school type.
        level.m_7967_(new ElementSlashEntity(
                level,
                caster,
                caster.m_20154_(),
                speed,
                getBaseDamage(spellLevel),
                getAttackRatio(spellLevel, caster),
                BSSpellUtils.getTotalBarrierPower(this.getSchoolType(), caster),
                getWidth(spellLevel)
        ));

        super.onCast(level, spellLevel, caster, castSource, playerMagicData);
    }

    /**
     * Level 1 gives 3.0 and level 5 gives 3 + 4 × 1 = 7.0 with default values; Math.max makes
     * level 0 or below act like level 1.
     */
    public static float getBaseDamage(int spellLevel) {
        float baseDamage = dataFloat(SPELL_KEY, "baseDamage", 3.0F);
        float damagePerLevel = dataFloat(SPELL_KEY, "damagePerLevel", 1.0F);
        return baseDamage + Math.max(0, spellLevel - 1) * damagePerLevel;
    }

    /**
     * With defaults, level 1 gives 0.35 and level 8 gives 0.35 + 7 × 0.05 = 0.70; a null caster
     * skips the ring check and returns the unmodified ratio.
     */
    public static float getAttackRatio(int spellLevel, LivingEntity caster) {
        float baseAttackRatio = dataFloat(SPELL_KEY, "baseAttackRatio", 0.35F);
        float attackRatioPerLevel = dataFloat(SPELL_KEY, "attackRatioPerLevel", 0.05F);
        float attackRatio = baseAttackRatio + Math.max(0, spellLevel - 1) * attackRatioPerLevel;
        return caster != null
                && RisingInoliaRingHelper.isZeroingEquipped(caster)
                && BSCommonConfig.RISING_RING_ZEROING_ELEMENT_SLASH_ENABLED.get()
                ? attackRatio * BSCommonConfig.RISING_RING_ZEROING_ELEMENT_SLASH_RATIO_MULTIPLIER.get().floatValue()
                : attackRatio;
    }

    /**
     * Width grows by a proportion of the base rather than a flat amount: level 8 gives 6.5 × (1 +
     * 7 × 0.1) = 11.05 blocks.
     */
    public static float getWidth(int spellLevel) {
        float baseWidth = dataFloat(SPELL_KEY, "baseWidth", BASE_WIDTH);
        float widthPerLevel = dataFloat(SPELL_KEY, "widthPerLevel", 0.1F);
        return baseWidth * (1.0f + Math.max(0, spellLevel - 1) * widthPerLevel);
    }

    public static float getNormalSpeed() {
        return dataFloat(SPELL_KEY, "speed", NORMAL_SPEED);
    }

    /**
     * Without a caster only the level-based base damage is returned, with no weapon, barrier power
     * or enhancement terms.
     */
    public static float getTooltipDamage(int spellLevel, LivingEntity caster) {
        if (caster == null) {
            return getBaseDamage(spellLevel);
        }

        // For example, level 1 with weapon damage 10 gives 3 + 10 × 0.35 = 6.5, which is then
        // multiplied by barrier power and passed to MagicBladeCombatHelper.applyEnhancement.
        float baseDamage = getBaseDamage(spellLevel)
                + MagicBladeCombatHelper.getTooltipWeaponDamage(caster) * getAttackRatio(spellLevel, caster);
        float scaledDamage = baseDamage * BSSpellUtils.getTotalBarrierPower(BSSpellUtils.getConfiguredSchoolOf(SPELL_KEY), caster);
        return MagicBladeCombatHelper.applyEnhancement(caster, scaledDamage);
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        return List.of(
                Component.m_237110_("ui.esoteric_spell.damage", Utils.stringTruncation(BSSpellUtils.scaleSpellDamage(this, getTooltipDamage(spellLevel, caster)), 1)),
                Component.m_237110_("ui.esoteric_spell.attack_ratio", Utils.stringTruncation(getAttackRatio(spellLevel, caster) * 100.0F, 1)),
                Component.m_237110_("ui.esoteric_spell.slash_width", Utils.stringTruncation(getWidth(spellLevel), 1))
        );
    }
}
