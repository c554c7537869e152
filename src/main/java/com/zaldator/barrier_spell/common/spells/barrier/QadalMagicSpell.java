/*
 * Defines a long-cast barrier-school spell that gives the caster the QADAL effect. The amplifier
 * is the spell level minus one, limited by clampBuffAmplifier. The duration comes from the
 * configured durationTicks and passes through getRingAdjustedDurationTicks. The tooltip calls the
 * same getDurationTicks, so the duration shown always matches the one applied. After the effect is
 * added, player casters are also reported to CannonMagicState.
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
public class QadalMagicSpell extends AbstractBarrierSpell {
    public static final String SPELL_KEY = "qadal_magic";
    public static final int COLOR = 0xFFFFFF;
    /**
     * Kept private, unlike MissileDeviceSpell's constants; it is used only as the default for the
     * castTimeTicks key registered in the constructor.
     */
    private static final int CAST_TIME_TICKS = 20;
    /** 状态的基础持续时间，单位为 tick；状态自身提供的属性值不由此项控制。 */
    private static final int DURATION_TICKS = 20 * 60;

    private final ResourceLocation spellId = new ResourceLocation("esoteric_spell", SPELL_KEY);
    /**
     * Epic minimum rarity, barrier school, max level 5 and a 120-second cooldown.
     */
    private final DefaultConfig defaultConfig = new DefaultConfig()
            .setMinRarity(SpellRarity.EPIC)
            .setSchoolResource(BSSchoolRegistry.BARRIER_RESOURCE)
            .setMaxLevel(5)
            .setCooldownSeconds(120.0D)
            .build();

    public QadalMagicSpell() {
        // The mana cost is 100 base plus 20 per level; these are set in code and are not
        // registered as config keys.
        this.baseManaCost = 100;
        this.manaCostPerLevel = 20;
        this.castTime = CAST_TIME_TICKS;
        this.baseSpellPower = 0;
        this.spellPowerPerLevel = 0;
        registerData(SPELL_KEY, "castTimeTicks", (double) CAST_TIME_TICKS, "[卡达尔魔法] 吟唱时间，单位为 tick，20 tick 等于 1 秒。");
        registerData(SPELL_KEY, "durationTicks", (double) DURATION_TICKS, "[卡达尔魔法] 状态的基础持续时间，单位为 tick；状态自身提供的属性值不由此项控制。");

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
        // The level is ignored, so every level uses the configured cast time, which defaults to 20
        // ticks.
        return dataInt(SPELL_KEY, "castTimeTicks", CAST_TIME_TICKS);
    }

    public Optional<SoundEvent> getCastStartSound() {
        return BarrierSpellHelper.fortifyCastStartSound();
    }

    public Optional<SoundEvent> getCastFinishSound() {
        return BarrierSpellHelper.fortifyCastFinishSound();
    }

    @Override
    public void onCast(Level world, int spellLevel, LivingEntity caster, CastSource castSource, MagicData playerMagicData) {
        // The amplifier is 0 at level 1 and 4 at level 5, before clamping; the duration does not
        // depend on the spell level.
        BSSpellUtils.addEffect(caster, BSMobEffectRegistry.QADAL.get(), getDurationTicks(caster), BSSpellUtils.clampBuffAmplifier(SPELL_KEY, spellLevel - 1));
        if (caster instanceof Player player) {
            CannonMagicState.onBarrierSpellCast(player, getManaCost(spellLevel), getCastTime(spellLevel));
        }
        super.onCast(world, spellLevel, caster, castSource, playerMagicData);
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        // Dividing by 20 turns ticks into seconds for display, so the default 1200 ticks shows as
        // 60.0.
        return List.of(
                Component.m_237110_("ui.esoteric_spell.duration", Utils.stringTruncation(getDurationTicks(caster) / 20.0F, 1))
        );
    }

    private static int getDurationTicks(LivingEntity caster) {
        // Passes level 1 and a per-level value of 0 whatever the actual level, so only the
        // caster's adjustments can change the result; the configured ticks are turned into seconds
        // first (1200 becomes 60.0), and the helper returns ticks.
        return BSSpellUtils.getRingAdjustedDurationTicks(
                BSSpellUtils.getConfiguredSchoolOf(SPELL_KEY),
                1,
                caster,
                dataFloat(SPELL_KEY, "durationTicks", (float) DURATION_TICKS) / 20.0F,
                0.0F,
                false
        );
    }
}
