/*
 * Defines a cheap instant barrier-school spell that fires an EsotericMissileProjectile and grants
 * the caster the ESOTERIC_TECHNIQUE effect in the same cast. Damage and effect duration both scale
 * with level and the caster's total barrier power. When RisingInoliaRingHelper.isZeroingEquipped
 * is true, the duration is multiplied by 10 and the effect level is doubled. getUniqueInfo calls
 * the same helpers with that flag forced false, so the tooltip shows values without the ring
 * bonus.
 */
package com.zaldator.barrier_spell.common.spells.barrier;

import com.zaldator.barrier_spell.entity.barrier.EsotericMissileProjectile;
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

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

@AutoSpellConfig
public class EsotericMissileSpell extends AbstractBarrierSpell {
    public static final String SPELL_KEY = "esoteric_missile";

    private final ResourceLocation id = new ResourceLocation("esoteric_spell", SPELL_KEY);
    private final DefaultConfig config = new DefaultConfig()
            .setMinRarity(SpellRarity.COMMON)
            .setSchoolResource(BSSchoolRegistry.BARRIER_RESOURCE)
            .setMaxLevel(5)
            .setCooldownSeconds(0.5)
            .build();

    public EsotericMissileSpell() {
        this.baseManaCost = 5;
        this.manaCostPerLevel = 1;
        this.baseSpellPower = 3;
        this.spellPowerPerLevel = 0;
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
        return id;
    }

    @Override
    public void onCast(Level level, int spellLevel, LivingEntity livingEntity, CastSource castSource, MagicData magicData) {
        EsotericMissileProjectile orb = new EsotericMissileProjectile(level, livingEntity);
        // Position, direction and damage are all set on the orb before it is passed to
        // level.m_7967_.
        orb.m_146884_(livingEntity.m_146892_().m_82549_(livingEntity.m_20154_().m_82490_(0.35)));
        orb.shoot(livingEntity.m_20154_());
        orb.setDamage(getDamage(spellLevel, livingEntity));
        level.m_7967_(orb);

        // The ring state is read once and shared by both helpers so duration and effect level stay
        // consistent within one cast.
        boolean originEnabled = RisingInoliaRingHelper.isZeroingEquipped(livingEntity);
        int techniqueDuration = getTechniqueDuration(spellLevel, livingEntity, originEnabled);
        int techniqueLevel = getTechniqueLevel(spellLevel, originEnabled);

        BSSpellUtils.addEffect(
                livingEntity,
                BSMobEffectRegistry.ESOTERIC_TECHNIQUE.get(),
                techniqueDuration,
                BSSpellUtils.clampBuffAmplifier(SPELL_KEY, techniqueLevel - 1)
        );

        super.onCast(level, spellLevel, livingEntity, castSource, magicData);
    }

    /**
     * Values are hard-coded here rather than read through dataFloat; level 5 gives 3 + 0.5 × 4 =
     * 5.0 before multiplying by barrier power.
     */
    public static float getDamage(int spellLevel, LivingEntity livingEntity) {
        float base = 3f;
        float perLevel = 0.5f;
        float raw = base + perLevel * Math.max(0, spellLevel - 1);
        return raw * BSSpellUtils.getTotalBarrierPower(BSSpellUtils.getConfiguredSchoolOf(SPELL_KEY), livingEntity);
    }

    /**
     * The result is in ticks: level 1 with power 1.0 gives 24 ticks, or 240 with the ring;
     * Math.max keeps at least 1 tick when power rounds the result to zero.
     */
    public static int getTechniqueDuration(int spellLevel, LivingEntity livingEntity, boolean originEnabled) {
        int base = 24;
        int perLevel = 8;
        float raw = base + perLevel * Math.max(0, spellLevel - 1);
        int duration = Math.round(raw * BSSpellUtils.getTotalBarrierPower(BSSpellUtils.getConfiguredSchoolOf(SPELL_KEY), livingEntity)
                * (originEnabled ? 10.0f : 1.0f));
        return Math.max(1, duration);
    }

    /**
     * Level 3 with the ring becomes 6, i.e. amplifier 5 before clamping; levels of 0 or below are
     * raised to 1.
     */
    public static int getTechniqueLevel(int spellLevel, boolean originEnabled) {
        int techniqueLevel = spellLevel;
        if (originEnabled) {
            techniqueLevel *= 2;
        }
        return Math.max(1, techniqueLevel);
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        return List.of(
                Component.m_237110_("ui.esoteric_spell.damage", Utils.stringTruncation(BSSpellUtils.scaleSpellDamage(this, getDamage(spellLevel, caster)), 1)),
                Component.m_237110_("ui.esoteric_spell.duration", Utils.stringTruncation(getTechniqueDuration(spellLevel, caster, false) / 20.0f, 1)),
                Component.m_237110_("ui.esoteric_spell.technique_level", getTechniqueLevel(spellLevel, false))
        );
    }
}
