/*
 * Implements a long-cast barrier self-buff that applies the LIMIT_BREAK mob effect when the cast
 * completes. Cast time and base duration are registered as config data and read back through
 * dataInt and dataFloat. The effect amplifier comes from the spell level, and the duration comes
 * from a ring-adjusted helper.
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
public class LimitBreakSpell extends AbstractBarrierSpell {
    public static final String SPELL_KEY = "limit_break";
    public static final int COLOR = 0xFFFFFF;

    /**
     * Default of 40 ticks, which is 2 seconds. getCastTime reads the configured value, so the cast
     * time does not change with level.
     */
    private static final int CAST_TIME_TICKS = 40;
    private static final int DURATION_SECONDS = 40;

    private final ResourceLocation spellId;
    private final DefaultConfig defaultConfig;

    public LimitBreakSpell() {
        this.spellId = new ResourceLocation("esoteric_spell", SPELL_KEY);
        this.defaultConfig = new DefaultConfig()
            .setMinRarity(SpellRarity.RARE)
            .setSchoolResource(BSSchoolRegistry.BARRIER_RESOURCE)
            .setMaxLevel(5)
            .setCooldownSeconds(180)
            .build();
        this.manaCostPerLevel = 15;
        this.baseSpellPower = 0;
        this.spellPowerPerLevel = 0;
        this.baseManaCost = 50;
        this.castTime = CAST_TIME_TICKS;
        registerData(SPELL_KEY, "castTimeTicks", CAST_TIME_TICKS, "[超限] 吟唱时间，单位为 tick。");
        registerData(SPELL_KEY, "durationSeconds", DURATION_SECONDS, "[超限] 基础持续时间，单位为秒。");
    }

    @Override public CastType getCastType() { return CastType.LONG; }
    @Override public DefaultConfig getDefaultConfig() { return defaultConfig; }
    @Override public ResourceLocation getSpellResource() { return spellId; }
    /**
     * spellLevel is ignored; every level charges for the same configured number of ticks.
     */
    @Override public int getCastTime(int spellLevel) { return dataInt(SPELL_KEY, "castTimeTicks", CAST_TIME_TICKS); }
    @Override public Optional<SoundEvent> getCastStartSound() { return BarrierSpellHelper.fortifyCastStartSound(); }
    @Override public Optional<SoundEvent> getCastFinishSound() { return BarrierSpellHelper.fortifyCastFinishSound(); }

    @Override
    public void onCast(Level world, int spellLevel, LivingEntity entity, CastSource castSource, MagicData playerMagicData) {
        // Level 1 maps to amplifier 0. clampBuffAmplifier bounds the result per SPELL_KEY, so
        // higher levels may not raise it further.
        BSSpellUtils.addEffect(
            entity,
            BSMobEffectRegistry.LIMIT_BREAK.get(),
            getDurationTicks(entity),
            BSSpellUtils.clampBuffAmplifier(SPELL_KEY, spellLevel - 1)
        );
        super.onCast(world, spellLevel, entity, castSource, playerMagicData);
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        // Tooltip figures are computed here from the level alone: level 3 shows 7.5 power and 15.0
        // reduction. Duration ticks are divided by 20 for seconds, so 800 ticks reads as 40.0.
        return List.of(
            Component.m_237110_("ui.esoteric_spell.duration", Utils.stringTruncation(getDurationTicks(caster) / 20.0f, 1)),
            Component.m_237110_("ui.esoteric_spell.limit_break_power", Utils.stringTruncation(spellLevel * 2.5, 1)),
            Component.m_237110_("ui.esoteric_spell.limit_break_reduction", Utils.stringTruncation(spellLevel * 5.0, 1))
        );
    }

    private static int getDurationTicks(LivingEntity caster) {
        // The configured seconds go to the helper with a per-level increase of 0, so the level
        // never lengthens the buff; only the helper's caster-based adjustment can.
        return BSSpellUtils.getRingAdjustedDurationTicks(
            BSSpellUtils.getConfiguredSchoolOf(SPELL_KEY),
            1,
            caster,
            dataFloat(SPELL_KEY, "durationSeconds", DURATION_SECONDS),
            0.0f,
            false
        );
    }
}
