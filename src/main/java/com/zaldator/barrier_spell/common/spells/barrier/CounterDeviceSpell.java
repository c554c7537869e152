/*
 * Defines a long-cast barrier spell that puts the player's auto device into counter mode. A cast
 * is refused unless AutoDeviceHelper finds a device. A sneak cancellation clears the counter
 * command; otherwise the cast sets the COUNTER_DEVICE command with an unlimited duration. Cast
 * time, internal cooldown, trigger range and damage are read back through BSSpellData. The class
 * constants only supply defaults, which the constructor registers under SPELL_KEY.
 */
package com.zaldator.barrier_spell.common.spells.barrier;

import com.zaldator.barrier_spell.config.BSSpellData;
import com.zaldator.barrier_spell.registries.BSMobEffectRegistry;
import com.zaldator.barrier_spell.registries.BSSchoolRegistry;
import com.zaldator.barrier_spell.util.BSSpellUtils;

import io.redspace.ironsspellbooks.api.config.DefaultConfig;
import io.redspace.ironsspellbooks.api.magic.MagicData;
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
public class CounterDeviceSpell extends AbstractBarrierSpell {
    /**
     * Serves both as the path of the spell's resource ID and as the key for every configured
     * value.
     */
    public static final String SPELL_KEY = "counter_device";
    public static final int COLOR = 0xFF99FF;
    /**
     * These constants act only as defaults; the static getters read the configured values first.
     */
    public static final int CAST_TIME_TICKS = 20;
    public static final int COOLDOWN_TICKS = 20;
    public static final float ALLY_TRIGGER_RANGE = 16.0F;
    public static final float BASE_DAMAGE = 4.0F;
    public static final float DAMAGE_PER_LEVEL = 0.25F;

    /**
     * The ID "esoteric_spell:counter_device" passes ChronosShiftState.isRecordable, and its suffix
     * makes needsAutoDevice true for a copy of this spell.
     */
    private final ResourceLocation spellId = new ResourceLocation("esoteric_spell", SPELL_KEY);
    /**
     * The five-second cooldown here is the spell's own cooldown. It is separate from
     * cooldownTicks, which the registered description calls the internal cooldown between two
     * counters by the same device.
     */
    private final DefaultConfig defaultConfig = new DefaultConfig()
            .setMinRarity(SpellRarity.UNCOMMON)
            .setSchoolResource(BSSchoolRegistry.BARRIER_RESOURCE)
            .setMaxLevel(8)
            .setCooldownSeconds(5.0)
            .build();

    public CounterDeviceSpell() {
        this.baseManaCost = 6;
        this.manaCostPerLevel = 2;
        this.castTime = CAST_TIME_TICKS;
        this.baseSpellPower = 0;
        this.spellPowerPerLevel = 0;

        // Registers each tunable value with its default and a Chinese description. The
        // descriptions give cast time and cooldown in ticks (20 per second) and the trigger range
        // in blocks.
        registerData(SPELL_KEY, "castTimeTicks", CAST_TIME_TICKS, "[魔导·反击] 吟唱时间，单位为 tick；20 tick 等于 1 秒。");
        registerData(SPELL_KEY, "cooldownTicks", COOLDOWN_TICKS, "[魔导·反击] 同一魔导装置两次反击之间的基础内部冷却，单位为 tick。");
        registerData(SPELL_KEY, "allyTriggerRange", ALLY_TRIGGER_RANGE, "[魔导·反击] 检测主人及友军受到攻击时的基础保护距离，单位为格。");
        registerData(SPELL_KEY, "baseDamage", BASE_DAMAGE, "[魔导·反击] 1 级时反击箭矢的基础秘法法术伤害，之后会计算法术强度与秘法法术强度。");
        registerData(SPELL_KEY, "damagePerLevel", DAMAGE_PER_LEVEL, "[魔导·反击] 2 级起每提升 1 级，反击箭矢增加的基础伤害。");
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
        return getConfiguredCastTimeTicks();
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
    public CastResult canBeCastedBy(int spellLevel, CastSource castSource, MagicData magicData, Player player) {
        CastResult result = super.canBeCastedBy(spellLevel, castSource, magicData, player);
        if (!result.isSuccess()) {
            return result;
        }

        if (!AutoDeviceHelper.hasDevice(player.m_9236_(), player)) {
            return new CastResult(CastResult.Type.FAILURE, Component.m_237115_("ui.esoteric_spell.no_auto_device").m_130940_(ChatFormatting.RED));
        }
        return result;
    }

    @Override
    public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource castSource, MagicData magicData) {
        if (AutoDeviceHelper.isSneakCancellation(level, entity, SPELL_KEY)) {
            AutoDeviceHelper.clearCommand(level, entity, SPELL_KEY);
            super.onCast(level, spellLevel, entity, castSource, magicData);
            return;
        }

        // Integer.MAX_VALUE is passed as the duration, so the command stays until it is cleared.
        AutoDeviceHelper.setCommand(level, entity, BSMobEffectRegistry.COUNTER_DEVICE.get(), spellLevel, Integer.MAX_VALUE);
        if (entity instanceof Player player) {
            CannonMagicState.onBarrierSpellCast(player, this.getManaCost(spellLevel), this.getCastTime(spellLevel));
        }
        super.onCast(level, spellLevel, entity, castSource, magicData);
    }

    public static int getConfiguredCastTimeTicks() {
        return BSSpellData.getInt(SPELL_KEY, "castTimeTicks", CAST_TIME_TICKS);
    }

    public static int getCooldownTicks() {
        return BSSpellData.getInt(SPELL_KEY, "cooldownTicks", COOLDOWN_TICKS);
    }

    public static float getAllyTriggerRange() {
        return BSSpellData.getFloat(SPELL_KEY, "allyTriggerRange", ALLY_TRIGGER_RANGE);
    }

    /**
     * Per the registered descriptions, level 1 uses the base damage and each level from 2 adds
     * damagePerLevel. With the defaults, level 3 gives 4 + 2 × 0.25 = 4.5, before BSSpellUtils
     * applies spell power and school power.
     */
    public static float getDamage(int spellLevel, LivingEntity owner) {
        float baseDamage = BSSpellUtils.getFullyScaledBarrierValue(
                BSSpellUtils.getConfiguredSchoolOf(SPELL_KEY),
                spellLevel,
                owner,
                BSSpellData.getFloat(SPELL_KEY, "baseDamage", BASE_DAMAGE),
                BSSpellData.getFloat(SPELL_KEY, "damagePerLevel", DAMAGE_PER_LEVEL)
        );
        return baseDamage;
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        return List.of(
                Component.m_237110_(
                        "ui.esoteric_spell.damage",
                        Utils.stringTruncation(BSSpellUtils.scaleSpellDamage(this, getDamage(spellLevel, caster)), 1)
                ),
                Component.m_237110_(
                        "ui.esoteric_spell.range",
                        Utils.stringTruncation(getAllyTriggerRange(), 1)
                )
        );
    }
}
