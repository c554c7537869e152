/*
 * Defines a long-cast barrier-school spell that sets a missile device command on the caster when
 * the cast completes. If AutoDeviceHelper reports a sneak cancellation, the cast clears that
 * command instead. Casting is refused unless the player already has a device. Static helpers read
 * the cast time, fire interval, per-device mana, range and damage from BSSpellData under
 * SPELL_KEY, and fall back to the constants here when a key is not set. The constructor registers
 * those same keys, with the constants as defaults, so that they show up in the config.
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
public class MissileDeviceSpell extends AbstractBarrierSpell {

    /**
     * Serves as the path of the spell resource id and as the BSSpellData section for every
     * configurable value read below.
     */
    public static final String SPELL_KEY = "missile_device";
    public static final int COLOR = 0xFFFF66;
    public static final int CAST_TIME_TICKS = 20;
    public static final int FIRE_INTERVAL_TICKS = 30;
    public static final int BASE_MANA_PER_DEVICE = 5;
    public static final int MANA_PER_LEVEL_PER_DEVICE = 1;
    /**
     * Per-level steps apply from level 2 upward, and level 1 gets only the base value: at level 4
     * the range is 7 + 1 * 3 = 10 blocks.
     */
    public static final float BASE_RANGE = 7.0F;
    public static final float RANGE_PER_LEVEL = 1.0F;
    public static final float BASE_DAMAGE = 3.0F;
    public static final float DAMAGE_PER_LEVEL = 0.25F;

    /**
     * Returned by getSpellResource as esoteric_spell:missile_device.
     */
    private final ResourceLocation spellId = new ResourceLocation("esoteric_spell", SPELL_KEY);
    /**
     * Common minimum rarity, barrier school, max level 10 and a 5-second cooldown, built once per
     * instance.
     */
    private final DefaultConfig defaultConfig = new DefaultConfig()
            .setMinRarity(SpellRarity.COMMON)
            .setSchoolResource(BSSchoolRegistry.BARRIER_RESOURCE)
            .setMaxLevel(10)
            .setCooldownSeconds(5.0D)
            .build();

    public MissileDeviceSpell() {
        // getCastTime does not read castTime and returns the configured value instead, so changing
        // the constant alone is not enough if the config key is already set.
        this.baseManaCost = BASE_MANA_PER_DEVICE;
        this.manaCostPerLevel = MANA_PER_LEVEL_PER_DEVICE;
        this.castTime = CAST_TIME_TICKS;
        this.baseSpellPower = 0;
        this.spellPowerPerLevel = 0;
        // Each key registered here is read back by the getters below under the same name, so a key
        // renamed here must also be renamed in its getter.
        registerData(SPELL_KEY, "castTimeTicks", (double) CAST_TIME_TICKS, "[魔导·飞弹] 吟唱时间，单位为 tick；20 tick 等于 1 秒。");
        registerData(SPELL_KEY, "fireIntervalTicks", (double) FIRE_INTERVAL_TICKS, "[魔导·飞弹] 同一魔导装置连续发射飞弹的基础间隔，单位为 tick。");
        registerData(SPELL_KEY, "baseManaPerDevice", (double) BASE_MANA_PER_DEVICE, "[魔导·飞弹] 1 级时每个魔导装置每次发射消耗的基础法力值，之后仍会计算秘法派系法力消耗倍率。");
        registerData(SPELL_KEY, "manaPerLevelPerDevice", (double) MANA_PER_LEVEL_PER_DEVICE, "[魔导·飞弹] 2 级起每提升 1 级，每个魔导装置每次发射增加的法力消耗。");
        registerData(SPELL_KEY, "baseRange", (double) BASE_RANGE, "[魔导·飞弹] 1 级时魔导装置寻找并攻击目标的基础距离，单位为格。");
        registerData(SPELL_KEY, "rangePerLevel", (double) RANGE_PER_LEVEL, "[魔导·飞弹] 2 级起每提升 1 级增加的索敌距离，单位为格。");
        registerData(SPELL_KEY, "baseDamage", (double) BASE_DAMAGE, "[魔导·飞弹] 1 级时每枚飞弹的基础秘法法术伤害，之后会计算法术强度与秘法法术强度。");
        registerData(SPELL_KEY, "damagePerLevel", (double) DAMAGE_PER_LEVEL, "[魔导·飞弹] 2 级起每提升 1 级，每枚飞弹增加的基础伤害。");

    }

    @Override
    public CastType getCastType() {
        return CastType.LONG;
    }

    public DefaultConfig getDefaultConfig() {
        return this.defaultConfig;
    }

    @Override
    public ResourceLocation getSpellResource() {
        return this.spellId;
    }

    @Override
    public int getCastTime(int spellLevel) {
        // The level is ignored; the cast time comes only from config, which defaults to 20 ticks.
        return getConfiguredCastTimeTicks();
    }

    public Optional<SoundEvent> getCastStartSound() {
        return BarrierSpellHelper.fortifyCastStartSound();
    }

    public Optional<SoundEvent> getCastFinishSound() {
        return BarrierSpellHelper.fortifyCastFinishSound();
    }

    @Override
    public CastResult canBeCastedBy(int spellLevel, CastSource castSource, MagicData playerMagicData, Player player) {
        // The superclass checks run first, and any failure from them is returned unchanged.
        CastResult result = super.canBeCastedBy(spellLevel, castSource, playerMagicData, player);
        if (!result.isSuccess()) {
            return result;
        }
        // The device check runs only after the base checks pass; a player with no device gets a
        // failure result carrying the no_auto_device message in red.
        if (!AutoDeviceHelper.hasDevice(player.m_9236_(), player)) {
            return new CastResult(
                    CastResult.Type.FAILURE,
                    net.minecraft.network.chat.Component.m_237115_("ui.esoteric_spell.no_auto_device")
                            .m_130940_(net.minecraft.ChatFormatting.RED)
            );
        }
        return result;
    }

    @Override
    public void onCast(Level world, int spellLevel, LivingEntity source, CastSource castSource, MagicData playerMagicData) {
        // A sneaking cast clears the current device command instead of issuing a new one
        if (AutoDeviceHelper.isSneakCancellation(world, source, SPELL_KEY)) {
            // This path still runs super.onCast but never calls CannonMagicState, so a cancelling
            // cast is not reported there.
            AutoDeviceHelper.clearCommand(world, source, SPELL_KEY);
            super.onCast(world, spellLevel, source, castSource, playerMagicData);
            return;
        }
        // Reached only on a non-sneaking cast; it stores the missile device effect together with
        // the current spell level.
        AutoDeviceHelper.setCommand(world, source, BSMobEffectRegistry.MISSILE_DEVICE.get(), spellLevel, Integer.MAX_VALUE);
        if (source instanceof Player player) {
            // Only players are reported, with this level's mana cost and the configured cast time.
            CannonMagicState.onBarrierSpellCast(player, getManaCost(spellLevel), getCastTime(spellLevel));
        }
        super.onCast(world, spellLevel, source, castSource, playerMagicData);
    }

    /**
     * Level 3 gives 5 + 1 * 2 = 7 before applyEsotericManaCostMultiplier turns it into an int;
     * levels 0 and 1 both give the base, because Math.max clamps the step count at zero.
     */
    public static int getManaPerDevice(int spellLevel) {
        return applyEsotericManaCostMultiplier(BSSpellData.getFloat(SPELL_KEY, "baseManaPerDevice", (float) BASE_MANA_PER_DEVICE)
                + BSSpellData.getFloat(SPELL_KEY, "manaPerLevelPerDevice", (float) MANA_PER_LEVEL_PER_DEVICE) * Math.max(0, spellLevel - 1));
    }

    public static int getConfiguredCastTimeTicks() {
        return BSSpellData.getInt(SPELL_KEY, "castTimeTicks", CAST_TIME_TICKS);
    }

    public static int getFireIntervalTicks() {
        return BSSpellData.getInt(SPELL_KEY, "fireIntervalTicks", FIRE_INTERVAL_TICKS);
    }

    /**
     * Uses the same linear form as the mana cost: level 1 gives 7 blocks and level 10 gives 16,
     * and levels below 1 clamp to the base.
     */
    public static float getRange(int spellLevel) {
        return BSSpellData.getFloat(SPELL_KEY, "baseRange", BASE_RANGE)
                + BSSpellData.getFloat(SPELL_KEY, "rangePerLevel", RANGE_PER_LEVEL) * Math.max(0, spellLevel - 1);
    }

    /**
     * Passes the base and per-level damage, the school configured for this key and the caster to
     * getFullyScaledBarrierValue, which decides the scaling.
     */
    public static float getDamage(int spellLevel, LivingEntity caster) {
        return BSSpellUtils.getFullyScaledBarrierValue(
                BSSpellUtils.getConfiguredSchoolOf(SPELL_KEY),
                spellLevel,
                caster,
                BSSpellData.getFloat(SPELL_KEY, "baseDamage", BASE_DAMAGE),
                BSSpellData.getFloat(SPELL_KEY, "damagePerLevel", DAMAGE_PER_LEVEL)
        );
    }

    @Override
    public java.util.List<net.minecraft.network.chat.MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        // The damage shown is scaled once more by scaleSpellDamage and truncated to one decimal,
        // while the mana per device is shown as an integer.
        return java.util.List.of(
                net.minecraft.network.chat.Component.m_237110_("ui.esoteric_spell.damage", Utils.stringTruncation(
                        BSSpellUtils.scaleSpellDamage(this, getDamage(spellLevel, caster)),
                        1
                )),
                net.minecraft.network.chat.Component.m_237110_("ui.esoteric_spell.range", Utils.stringTruncation(getRange(spellLevel), 1)),
                net.minecraft.network.chat.Component.m_237110_("ui.esoteric_spell.device_mana_each", getManaPerDevice(spellLevel))
        );
    }

}
