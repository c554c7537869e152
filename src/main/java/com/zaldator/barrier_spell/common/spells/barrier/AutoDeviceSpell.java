/*
 * Long-cast spell that summons a level-scaled set of auto devices, or recalls them when the caster
 * passes m_6144_ and already owns devices. checkPreCastConditions makes that choice at cast start
 * and stores it under RECALLING_TAG in the caster's persistent data. onCast reads and removes it,
 * so the two calls must run in that order for the same entity. Tunable numbers are registered in
 * the constructor and read back through dataInt and dataFloat, with the constants as fallbacks.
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
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

@AutoSpellConfig
public class AutoDeviceSpell extends AbstractBarrierSpell {
    public static final String SPELL_KEY = "auto_device";
    public static final int COLOR = 0xCC00CC;

    private static final int BASE_DURATION_SECONDS = 60;
    private static final int DURATION_PER_LEVEL_SECONDS = 6;
    private static final int CAST_TIME_TICKS = 20;
    /**
     * Boolean carried from cast start to completion; onCast removes it so it cannot leak into a
     * later cast.
     */
    private static final String RECALLING_TAG = "esoteric_spell:recalling_auto_devices";
    private final ResourceLocation spellId = new ResourceLocation("esoteric_spell", SPELL_KEY);
    private final DefaultConfig defaultConfig = new DefaultConfig()
            .setMinRarity(SpellRarity.COMMON)
            .setSchoolResource(BSSchoolRegistry.BARRIER_RESOURCE)
            .setMaxLevel(10)
            .setCooldownSeconds(20)
            .build();

    public AutoDeviceSpell() {
        this.baseManaCost = 40;
        this.manaCostPerLevel = 10;
        this.castTime = CAST_TIME_TICKS;
        this.baseSpellPower = 0;
        this.spellPowerPerLevel = 0;
        // Each entry is read back under the same key, and the last argument is its description.
        registerData(SPELL_KEY, "castTimeTicks", CAST_TIME_TICKS, "[自动魔导装置] 吟唱时间，单位为 tick。");
        registerData(SPELL_KEY, "baseDurationSeconds", BASE_DURATION_SECONDS, "[自动魔导装置] 1 级装置基础持续时间，单位为秒。");
        registerData(SPELL_KEY, "durationPerLevelSeconds", DURATION_PER_LEVEL_SECONDS, "[自动魔导装置] 2 级起每级增加的装置持续时间，单位为秒。");
        registerData(SPELL_KEY, "baseDeviceCount", 1, "[自动魔导装置] 1 级召唤的基础装置数量。");
        registerData(SPELL_KEY, "deviceCountPerLevel", 1, "[自动魔导装置] 2 级起每级增加的装置数量。");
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
        // The spell level is ignored; only the registered value or the 20-tick fallback is used.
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
    public boolean checkPreCastConditions(Level level, int spellLevel, LivingEntity entity, MagicData magicData) {
        // The flag is written on every cast, so a false value overwrites any leftover true.
        boolean recalling = entity.m_6144_() && AutoDeviceHelper.hasDevice(level, entity);
        entity.getPersistentData().m_128379_(RECALLING_TAG, recalling);
        // The message goes only to players and only when level.f_46443_ is false.
        if (recalling && !level.f_46443_ && entity instanceof Player player) {
            player.m_5661_(Component.m_237115_("ui.esoteric_spell.recalling_auto_devices"), true);
        }
        // Always true: recall changes what onCast does but never blocks the cast.
        return true;
    }

    @Override
    public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource castSource, MagicData playerMagicData) {
        boolean recalling = entity.getPersistentData().m_128471_(RECALLING_TAG);
        entity.getPersistentData().m_128473_(RECALLING_TAG);
        // The recall path skips summoning, the duration effect and CannonMagicState, but still
        // runs super.onCast.
        if (recalling) {
            AutoDeviceHelper.recallAll(level, entity);
            super.onCast(level, spellLevel, entity, castSource, playerMagicData);
            return;
        }
        // Devices and the AUTO_DEVICE_DURATION effect share this duration; the effect amplifier is
        // level minus one, so level 3 gives 2.
        int durationTicks = getDurationTicks(spellLevel, entity);
        AutoDeviceHelper.syncDevices(level, entity, getDeviceCount(spellLevel), durationTicks);
        BSSpellUtils.addEffect(entity, BSMobEffectRegistry.AUTO_DEVICE_DURATION.get(),
                durationTicks, Math.max(0, spellLevel - 1));
        if (entity instanceof Player player) {
            CannonMagicState.onBarrierSpellCast(player, getManaCost(spellLevel), getCastTime(spellLevel));
        }
        super.onCast(level, spellLevel, entity, castSource, playerMagicData);
    }

    /**
     * The base of 60 seconds and 6 per level from level 2 are passed as floats; any further
     * scaling is left to BSSpellUtils.
     */
    private int getDurationTicks(int spellLevel, LivingEntity caster) {
        return BSSpellUtils.getRingAdjustedDurationTicks(getSchoolType(), spellLevel, caster,
                dataFloat(SPELL_KEY, "baseDurationSeconds", BASE_DURATION_SECONDS),
                dataFloat(SPELL_KEY, "durationPerLevelSeconds", DURATION_PER_LEVEL_SECONDS),
                false);
    }

    /**
     * Base count plus the per-level count for each level above 1, never below one. Defaults give 1
     * device at level 1 and 10 at level 10, and negative config values still give 1.
     */
    public static int getDeviceCount(int spellLevel) {
        return Math.max(1, dataInt(SPELL_KEY, "baseDeviceCount", 1)
                + dataInt(SPELL_KEY, "deviceCountPerLevel", 1) * Math.max(0, spellLevel - 1));
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        // Ticks are divided by 20 and truncated to one decimal, so 1260 ticks shows 63.
        return List.of(
                Component.m_237110_("ui.esoteric_spell.device_count", new Object[]{getDeviceCount(spellLevel)}),
                Component.m_237110_("ui.esoteric_spell.duration", new Object[]{Utils.stringTruncation(getDurationTicks(spellLevel, caster) / 20.0f, 1)}));
    }
}
