/*
 * Runs a long cast that pulls a player's health and mana toward the same fraction of their
 * maximums, then applies the MANA_RESONANCE effect for a time that grows with spell level.
 * canBeCastedBy first lets the base checks run, then refuses the cast when the health fraction is
 * below the mana fraction. onCast averages the two fractions, writes that average back to both,
 * and applies the effect. The cast time and both duration values are registered as tunable data in
 * the constructor and read back with dataInt and dataFloat, using the constants as defaults.
 */
package com.zaldator.barrier_spell.common.spells.barrier;

import com.zaldator.barrier_spell.registries.BSMobEffectRegistry;
import com.zaldator.barrier_spell.registries.BSSchoolRegistry;
import com.zaldator.barrier_spell.util.BSSpellUtils;

import io.redspace.ironsspellbooks.api.config.DefaultConfig;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.api.spells.AutoSpellConfig;
import io.redspace.ironsspellbooks.api.spells.CastResult;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.api.util.Utils;

import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

@AutoSpellConfig
public class ManaResonanceSpell extends AbstractBarrierSpell {
    public static final String SPELL_KEY = "mana_resonance";
    public static final int CAST_TIME_TICKS = 20;
    /**
     * Default duration inputs, in seconds, handed to the barrier duration scaler; the registered
     * data values replace them when set.
     */
    private static final int BASE_DURATION_SECONDS = 30;
    private static final int DURATION_PER_LEVEL_SECONDS = 10;

    private final ResourceLocation spellId = new ResourceLocation("esoteric_spell", SPELL_KEY);
    private final DefaultConfig defaultConfig = new DefaultConfig()
            .setMinRarity(SpellRarity.UNCOMMON)
            .setSchoolResource(BSSchoolRegistry.BARRIER_RESOURCE)
            .setMaxLevel(6)
            .setCooldownSeconds(120)
            .build();

    /**
     * Zeroes the base and per-level mana cost and spell power. The registered keys must match the
     * strings used in the later dataInt and dataFloat lookups, or those lookups fall back to the
     * constants.
     */
    public ManaResonanceSpell() {
        this.baseManaCost = 0;
        this.manaCostPerLevel = 0;
        this.castTime = CAST_TIME_TICKS;
        this.baseSpellPower = 0;
        this.spellPowerPerLevel = 0;

        registerData(SPELL_KEY, "castTimeTicks", CAST_TIME_TICKS,
                "[法力共鸣] 吟唱时间，单位为 tick。");
        registerData(SPELL_KEY, "baseDurationSeconds", BASE_DURATION_SECONDS,
                "[法力共鸣] 1 级基础持续时间，单位为秒。");
        registerData(SPELL_KEY, "durationPerLevelSeconds", DURATION_PER_LEVEL_SECONDS,
                "[法力共鸣] 2 级起每级增加的基础持续时间，单位为秒。");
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
        // spellLevel is ignored, so every level has the same cast time.
        return dataInt(SPELL_KEY, "castTimeTicks", CAST_TIME_TICKS);
    }

    public Optional<SoundEvent> getCastStartSound() {
        return BarrierSpellHelper.fortifyCastStartSound();
    }

    public Optional<SoundEvent> getCastFinishSound() {
        return BarrierSpellHelper.fortifyCastFinishSound();
    }

    @Override
    public CastResult canBeCastedBy(int spellLevel, CastSource castSource, MagicData playerMagicData, Player player) {
        CastResult result = super.canBeCastedBy(spellLevel, castSource, playerMagicData, player);
        if (!result.isSuccess()) {
            return result;
        }

        // Each ratio divides by a denominator floored at 1, so a zero maximum never divides by
        // zero. Example: m_21223_ 10 of m_21233_ 20 gives 0.5, and mana 80 of MAX_MANA 100 gives
        // 0.8; since 0.5 < 0.8 the cast fails with a red message.
        float healthRatio = player.m_21223_() / Math.max(1.0F, player.m_21233_());
        float manaCapacity = (float) player.m_21133_(AttributeRegistry.MAX_MANA.get());
        float manaRatio = playerMagicData.getMana() / Math.max(1.0F, manaCapacity);
        if (healthRatio < manaRatio) {
            return new CastResult(CastResult.Type.FAILURE,
                    Component.m_237115_("ui.esoteric_spell.mana_resonance_health_too_low")
                            .m_130940_(ChatFormatting.RED));
        }
        return result;
    }

    @Override
    public void onCast(Level level, int spellLevel, LivingEntity caster, CastSource castSource, MagicData playerMagicData) {
        // Only players are rebalanced. Any other caster still receives the effect below.
        if (caster instanceof Player player) {
            // Reads the magic data again from the player instead of using the playerMagicData
            // argument, and skips the rebalance when it is null.
            MagicData magicData = MagicData.getPlayerMagicData(player);
            if (magicData != null) {
                float maxHealth = Math.max(1.0F, player.m_21233_());
                // The mana capacity is floored at 1 before use, so a MAX_MANA of 0 sets mana to
                // the averaged ratio times 1.
                float manaCapacity = Math.max(1.0F, (float) player.m_21133_(AttributeRegistry.MAX_MANA.get()));
                float healthRatio = player.m_21223_() / maxHealth;
                float manaRatio = magicData.getMana() / manaCapacity;
                // The average is clamped to [0, 1]. Continuing the example, 0.5 and 0.8 average to
                // 0.65, so health becomes 13 of 20 and mana becomes 65 of 100. The 0.0001 floor
                // keeps the value passed to m_21153_ above zero when the average is 0.
                float harmonizedRatio = Math.max(0.0F, Math.min(1.0F, (healthRatio + manaRatio) * 0.5F));
                player.m_21153_(Math.max(0.0001F, maxHealth * harmonizedRatio));
                magicData.setMana(manaCapacity * harmonizedRatio);
            }
        }

        // The effect is applied at amplifier 0, before the base onCast runs.
        BSSpellUtils.addEffect(caster, BSMobEffectRegistry.MANA_RESONANCE.get(), getDurationTicks(spellLevel, caster), 0);
        super.onCast(level, spellLevel, caster, castSource, playerMagicData);
    }

    /**
     * onCast and the tooltip both use this method, so the shown duration matches the duration
     * applied.
     */
    private int getDurationTicks(int spellLevel, LivingEntity caster) {
        return BSSpellUtils.getScaledBarrierDurationTicks(
                getSchoolType(),
                spellLevel,
                caster,
                dataFloat(SPELL_KEY, "baseDurationSeconds", BASE_DURATION_SECONDS),
                dataFloat(SPELL_KEY, "durationPerLevelSeconds", DURATION_PER_LEVEL_SECONDS)
        );
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        // Divides ticks by 20 to get seconds, shown with one decimal.
        return List.of(Component.m_237110_("ui.esoteric_spell.duration",
                Utils.stringTruncation(getDurationTicks(spellLevel, caster) / 20.0F, 1)));
    }
}
