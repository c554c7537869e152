/*
 * Defines a long-cast barrier-school spell that, once cast, gives the caster the ECHANTED_SPELL
 * effect for a time that grows with spell level and the caster's barrier power. The constructor
 * registers cast time and duration values under SPELL_KEY, and getCastTime and getDurationTicks
 * read them back with the class constants as fallbacks, so configured values take precedence.
 * onCast applies the effect before handing off to the superclass. getUniqueInfo calls the same
 * getDurationTicks, so the tooltip shows the duration that the cast applies.
 */
package com.zaldator.barrier_spell.common.spells.barrier;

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
import net.minecraft.world.level.Level;

@AutoSpellConfig
public class EchantedSpellSpell extends AbstractBarrierSpell {
    public static final String SPELL_KEY = "echanted_spell";
    public static final int COLOR = 0xCC99FF;
    /**
     * Fallback used when no configured "castTimeTicks" value is read; 40 ticks is two seconds.
     */
    private static final int CAST_TIME_TICKS = 40;
    private static final int BASE_DURATION_SECONDS = 30;
    private static final int DURATION_PER_LEVEL_SECONDS = 10;

    private final ResourceLocation spellId = new ResourceLocation("esoteric_spell", SPELL_KEY);
    /**
     * Built once per instance and returned by getDefaultConfig; with a max level of 4, the
     * spellLevel - 1 amplifiers passed in onCast run from 0 to 3 before
     * BSSpellUtils.clampBuffAmplifier sees them.
     */
    private final DefaultConfig defaultConfig = new DefaultConfig()
            .setMinRarity(SpellRarity.EPIC)
            .setSchoolResource(BSSchoolRegistry.BARRIER_RESOURCE)
            .setMaxLevel(4)
            .setCooldownSeconds(180)
            .build();

    public EchantedSpellSpell() {
        this.baseManaCost = 110;
        this.manaCostPerLevel = 30;
        this.castTime = CAST_TIME_TICKS;
        this.baseSpellPower = 0;
        this.spellPowerPerLevel = 0;

        // The third argument is the default stored under each key; the same constants are passed
        // again as fallbacks wherever a key is read.
        this.registerData(SPELL_KEY, "castTimeTicks", (double)CAST_TIME_TICKS, "[魔剑·附魔之咒] 吟唱时间，单位为 tick。");
        this.registerData(SPELL_KEY, "baseDurationSeconds", (double)BASE_DURATION_SECONDS, "[魔剑·附魔之咒] 1 级基础持续时间，单位为秒。");
        this.registerData(SPELL_KEY, "durationPerLevelSeconds", (double)DURATION_PER_LEVEL_SECONDS, "[魔剑·附魔之咒] 2 级起每级增加的基础持续时间，单位为秒。");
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
        // spellLevel is ignored, so every level casts for the configured tick count, and the
        // castTime field set in the constructor is not consulted here.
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
    public void onCast(Level level, int spellLevel, LivingEntity caster, CastSource castSource, MagicData playerMagicData) {
        // The amplifier is zero-based, so level 1 becomes amplifier 0 and level 4 becomes 3,
        // subject to the clamp for SPELL_KEY.
        BSSpellUtils.addEffect(caster, BSMobEffectRegistry.ECHANTED_SPELL.get(), getDurationTicks(spellLevel, caster),
                BSSpellUtils.clampBuffAmplifier(SPELL_KEY, spellLevel - 1));
        super.onCast(level, spellLevel, caster, castSource, playerMagicData);
    }

    public static int getDurationTicks(int spellLevel, LivingEntity caster) {
        // Seconds are read from config here; BSSpellUtils.getScaledBarrierDurationTicks then
        // combines them with level, caster and the configured school to produce ticks.
        float baseDurationSeconds = dataFloat(SPELL_KEY, "baseDurationSeconds", BASE_DURATION_SECONDS);
        float perLevelSeconds = dataFloat(SPELL_KEY, "durationPerLevelSeconds", DURATION_PER_LEVEL_SECONDS);
        return BSSpellUtils.getScaledBarrierDurationTicks(
                BSSpellUtils.getConfiguredSchoolOf(SPELL_KEY),
                spellLevel,
                caster,
                baseDurationSeconds,
                perLevelSeconds
        );
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        return List.of(
                Component.m_237110_("ui.esoteric_spell.duration", Utils.stringTruncation(getDurationTicks(spellLevel, caster) / 20.0f, 1))
        );
    }
}
