/*
 * Implements a legendary, long-cast barrier spell that replays the player's last recorded spell
 * held in ChronosShiftState. canBeCastedBy refuses the cast when no record exists, or when the
 * recorded spell needs a cat familiar or an auto device the player lacks. checkPreCastConditions
 * checks the record again and, when the recorded spell needs a target, selects one using the
 * configured range and hitbox inflation. onCast hands the record to ChronosShiftState.executeCopy.
 * A cancelled cast calls ChronosShiftState.refresh for the player.
 */
package com.zaldator.barrier_spell.common.spells.barrier;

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

import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

@AutoSpellConfig
public class ChronosShiftMagicSpell extends AbstractBarrierSpell {
    public static final String SPELL_KEY = "chronos_shift_magic";
    public static final int COLOR = 0xAACCFF;
    private static final int CAST_TIME_TICKS = 60;

    private final ResourceLocation spellId = new ResourceLocation("esoteric_spell", SPELL_KEY);
    private final DefaultConfig defaultConfig = new DefaultConfig()
            .setMinRarity(SpellRarity.LEGENDARY)
            .setSchoolResource(BSSchoolRegistry.BARRIER_RESOURCE)
            .setMaxLevel(3)
            .setCooldownSeconds(60)
            .build();

    public ChronosShiftMagicSpell() {
        // Zero mana cost and spell power at every level; only the 60-second cooldown and the cast
        // time limit use.
        this.baseManaCost = 0;
        this.manaCostPerLevel = 0;
        this.castTime = CAST_TIME_TICKS;
        this.baseSpellPower = 0;
        this.spellPowerPerLevel = 0;

        // These keys are read back through dataInt and dataFloat with the same literal defaults.
        registerData(SPELL_KEY, "castTimeTicks", CAST_TIME_TICKS, "[变时神术] 吟唱时间，单位为 tick。");
        registerData(SPELL_KEY, "targetRange", 32, "[变时神术] 复制需要目标的法术时，可重新选中目标的最大距离，单位为格。");
        registerData(SPELL_KEY, "targetInflation", 0.35F, "[变时神术] 重新选中目标时额外扩大的碰撞箱数值。");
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
        // Level-independent; the 60-tick default is three seconds at 20 ticks per second.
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
    public CastResult canBeCastedBy(int spellLevel, CastSource castSource, MagicData playerMagicData, Player player) {
        CastResult baseResult = super.canBeCastedBy(spellLevel, castSource, playerMagicData, player);
        if (!baseResult.isSuccess()) {
            return baseResult;
        }
        // Each requirement below is judged against the recorded spell, not this one.
        Optional<ChronosShiftState.LastSpellRecord> lastSpell = ChronosShiftState.get(player);
        if (lastSpell.isEmpty()) {
            return new CastResult(
                    CastResult.Type.FAILURE,
                    Component.m_237115_("ui.esoteric_spell.chronos_no_spell").m_130940_(ChatFormatting.RED)
            );
        }
        // Fails only when the recorded spell needs a familiar and the search for
        // "familia_cat_summon" familiars comes back empty.
        if (ChronosShiftState.needsFamiliar(lastSpell.get())
                && BSSpellUtils.findOwnedFamiliars(player.m_9236_(), player, "familia_cat_summon", true).isEmpty()) {
            return new CastResult(
                    CastResult.Type.FAILURE,
                    Component.m_237115_("ui.esoteric_spell.chronos_need_familiar").m_130940_(ChatFormatting.RED)
            );
        }
        if (ChronosShiftState.needsAutoDevice(lastSpell.get())
                && !AutoDeviceHelper.hasDevice(player.m_9236_(), player)) {
            return new CastResult(
                    CastResult.Type.FAILURE,
                    Component.m_237115_("ui.esoteric_spell.no_auto_device").m_130940_(ChatFormatting.RED)
            );
        }
        return baseResult;
    }

    @Override
    public boolean checkPreCastConditions(Level world, int spellLevel, LivingEntity entity, MagicData playerMagicData) {
        // Non-player casters never pass, since records are looked up per player.
        if (!(entity instanceof Player player)) {
            return false;
        }
        Optional<ChronosShiftState.LastSpellRecord> lastSpell = ChronosShiftState.get(player);
        // No record means nothing to copy, so precast fails here too.
        if (lastSpell.isEmpty()) {
            return false;
        }
        if (ChronosShiftState.needsTarget(lastSpell.get())) {
            // Math.max clamps a config value of 0 or below to a 1-block range.
            int range = Math.max(1, dataInt(SPELL_KEY, "targetRange", 32));
            float inflation = dataFloat(SPELL_KEY, "targetInflation", 0.35F);
            // The helper's boolean alone decides whether a target was found within range and the
            // inflated hitbox.
            boolean hasTarget = Utils.preCastTargetHelper(world, entity, playerMagicData, this, range, inflation);
            if (!hasTarget) {
                // The action-bar message is sent only when world.f_46443_ is false, so it is not
                // shown twice.
                if (!world.f_46443_) {
                    player.m_5661_(Component.m_237115_("ui.esoteric_spell.chronos_need_target"), true);
                }
                return false;
            }
        }
        return true;
    }

    @Override
    public void onCast(Level world, int spellLevel, LivingEntity entity, CastSource castSource, MagicData playerMagicData) {
        if (entity instanceof Player player) {
            // If the record is gone by now, nothing is copied, but super.onCast still runs.
            ChronosShiftState.get(player).ifPresent(lastSpell ->
                    ChronosShiftState.executeCopy(world, player, playerMagicData, lastSpell, this));
        }
        super.onCast(world, spellLevel, entity, castSource, playerMagicData);
    }

    @Override
    public void onServerCastComplete(Level world, int spellLevel, LivingEntity entity, MagicData playerMagicData, boolean cancelled) {
        // Only cancelled player casts refresh the record; completed casts leave it as executeCopy
        // left it.
        if (cancelled && entity instanceof Player player) {
            ChronosShiftState.refresh(player);
        }
        super.onServerCastComplete(world, spellLevel, entity, playerMagicData, cancelled);
    }
}
