/*
 * Applies the SPELL_CALIBRATION mob effect to the caster as an instant, legendary-rarity
 * barrier-school spell. On cast, the effect's duration comes from getDurationTicks and its
 * amplifier is the spell level minus one, passed through clampBuffAmplifier. Player casters then
 * report the cast's mana cost and cast time to CannonMagicState before the base onCast runs. The
 * static getInvulnerabilityReductionPerLevel exposes a configurable per-level value for other code
 * to read.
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
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

@AutoSpellConfig
public class SpellCalibrationSpell extends AbstractBarrierSpell {
    public static final String SPELL_KEY = "spell_calibration";
    public static final int COLOR = 0xCC99FF;

    /**
     * These defaults serve twice: as the registered config values and as the fallbacks passed to
     * dataFloat when the duration is read.
     */
    private static final int BASE_DURATION_SECONDS = 20;
    private static final int DURATION_PER_LEVEL_SECONDS = 5;

    /**
     * Returned by getSpellResource as this spell's identifier under the esoteric_spell namespace.
     */
    private final ResourceLocation spellId = new ResourceLocation("esoteric_spell", SPELL_KEY);

    /**
     * Built once per instance: legendary minimum rarity, barrier school, five levels and a
     * 60-second cooldown.
     */
    private final DefaultConfig defaultConfig = new DefaultConfig()
            .setMinRarity(SpellRarity.LEGENDARY)
            .setSchoolResource(BSSchoolRegistry.BARRIER_RESOURCE)
            .setMaxLevel(5)
            .setCooldownSeconds(60.0)
            .build();

    public SpellCalibrationSpell() {
        this.baseManaCost = 100;
        this.manaCostPerLevel = 25;
        // A zero cast time matches the INSTANT cast type returned by getCastType.
        this.castTime = 0;
        this.baseSpellPower = 0;
        this.spellPowerPerLevel = 0;

        // Each key registered here must match the key later read with dataFloat, or the reader
        // silently gets its fallback instead of the configured value.
        registerData(SPELL_KEY, "baseDurationSeconds", BASE_DURATION_SECONDS,
                "[\u5492\u6cd5\u8c03\u5f8b] 1 \u7ea7\u57fa\u7840\u6301\u7eed\u65f6\u95f4\uff0c\u5355\u4f4d\u4e3a\u79d2\u3002");
        registerData(SPELL_KEY, "durationPerLevelSeconds", DURATION_PER_LEVEL_SECONDS,
                "[\u5492\u6cd5\u8c03\u5f8b] 2 \u7ea7\u8d77\u6bcf\u7ea7\u589e\u52a0\u7684\u57fa\u7840\u6301\u7eed\u65f6\u95f4\uff0c\u5355\u4f4d\u4e3a\u79d2\u3002");
        // The 0.2 default here is repeated as the fallback in getInvulnerabilityReductionPerLevel;
        // change both together.
        registerData(SPELL_KEY, "invulnerabilityReductionPerLevel", 0.2F,
                "[\u5492\u6cd5\u8c03\u5f8b] \u6bcf\u7ea7\u524a\u51cf\u76ee\u6807\u65e0\u654c\u65f6\u95f4\u7684\u6bd4\u4f8b\uff1b\u8fbe\u5230\u6216\u8d85\u8fc7 1 \u65f6\u76f4\u63a5\u6e05\u96f6\u3002");
    }

    @Override
    public CastType getCastType() {
        return CastType.INSTANT;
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
    public Optional<SoundEvent> getCastStartSound() {
        return BarrierSpellHelper.fortifyCastFinishSound();
    }

    @Override
    public Optional<SoundEvent> getCastFinishSound() {
        return Optional.empty();
    }

    @Override
    public void onCast(Level world, int spellLevel, LivingEntity caster, CastSource castSource, MagicData playerMagicData) {
        // Level 1 yields amplifier 0, the effect's base strength, and clampBuffAmplifier may bound
        // higher levels.
        BSSpellUtils.addEffect(caster, BSMobEffectRegistry.SPELL_CALIBRATION.get(),
                getDurationTicks(spellLevel, caster), BSSpellUtils.clampBuffAmplifier(SPELL_KEY, spellLevel - 1));
        // Only players feed CannonMagicState; other casters just receive the effect.
        if (caster instanceof Player player) {
            CannonMagicState.onBarrierSpellCast(player, getManaCost(spellLevel), getCastTime(spellLevel));
        }
        super.onCast(world, spellLevel, caster, castSource, playerMagicData);
    }

    /**
     * Reads the configured base and per-level seconds on every call and lets BSSpellUtils scale
     * them by school, level and caster into ticks, so config changes apply to the next cast and
     * tooltip.
     */
    private int getDurationTicks(int spellLevel, LivingEntity caster) {
        return BSSpellUtils.getScaledBarrierDurationTicks(
                getSchoolType(),
                spellLevel,
                caster,
                dataFloat(SPELL_KEY, "baseDurationSeconds", BASE_DURATION_SECONDS),
                dataFloat(SPELL_KEY, "durationPerLevelSeconds", DURATION_PER_LEVEL_SECONDS));
    }

    /**
     * Static so other code can read the current configured value without a spell instance.
     */
    public static float getInvulnerabilityReductionPerLevel() {
        return dataFloat(SPELL_KEY, "invulnerabilityReductionPerLevel", 0.2F);
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        // Divides by 20 ticks per second; for example 400 ticks shows as 20.0.
        var durationSeconds = getDurationTicks(spellLevel, caster) / 20.0F;

        return List.of(
                Component.m_237110_("ui.esoteric_spell.duration",
                        new Object[]{Utils.stringTruncation(durationSeconds, 1)}));
    }
}
