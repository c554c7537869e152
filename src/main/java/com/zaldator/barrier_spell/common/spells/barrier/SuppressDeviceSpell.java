/*
 * Checks and starts a suppression volley at the entity the caster is looking at. canBeCastedBy
 * rejects the cast with a red message if the player has no auto device, no target is found, or the
 * target is an ally. checkPreCastConditions resolves the target again and stores it as
 * TargetEntityCastData. onCast prefers that stored entity and hands the volley to
 * BarrierEventHandler. The static getters read tunable values from BSSpellData under SPELL_KEY,
 * falling back to the class constants, and feed both the volley settings and the tooltip.
 */
package com.zaldator.barrier_spell.common.spells.barrier;

import com.zaldator.barrier_spell.config.BSSpellData;
import com.zaldator.barrier_spell.event.BarrierEventHandler;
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
import io.redspace.ironsspellbooks.capabilities.magic.TargetEntityCastData;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * 魔导·压制：锁定视线目标后，由魔导装置依次发射压制光束。
 */
@AutoSpellConfig
public class SuppressDeviceSpell extends AbstractBarrierSpell {
    /**
     * Serves as both the resource path of the spell id and the namespace for every registerData
     * and BSSpellData lookup, so renaming it changes the config keys too.
     */
    public static final String SPELL_KEY = "suppress_device";
    public static final int COLOR = 0xFF66CC;
    /**
     * These constants are registered as defaults in the constructor and passed again as fallbacks
     * in the static getters; change both uses together.
     */
    public static final int SHOT_INTERVAL_TICKS = 4;
    public static final int BASE_ROUNDS = 2;
    public static final int ROUNDS_PER_LEVEL = 1;
    public static final float BASE_DAMAGE = 2.0f;
    public static final float DAMAGE_PER_LEVEL = 0.1f;

    private final ResourceLocation spellId = new ResourceLocation("esoteric_spell", SPELL_KEY);
    private final DefaultConfig defaultConfig = new DefaultConfig()
            .setMinRarity(SpellRarity.EPIC)
            .setSchoolResource(BSSchoolRegistry.BARRIER_RESOURCE)
            .setMaxLevel(4)
            .setCooldownSeconds(45)
            .build();

    public SuppressDeviceSpell() {
        this.manaCostPerLevel = 12;
        this.baseManaCost = 120;
        this.castTime = 0;
        this.baseSpellPower = 0;
        this.spellPowerPerLevel = 0;
        // Each key registered here must match the key string read in the static getters below, or
        // the getter silently uses its fallback constant.
        registerData(SPELL_KEY, "shotIntervalTicks", SHOT_INTERVAL_TICKS, "[魔导·压制] 多个魔导装置依次发射压制光束时，相邻两次发射之间的间隔，单位为 tick。");
        registerData(SPELL_KEY, "baseRounds", BASE_ROUNDS, "[魔导·压制] 1 级时每个魔导装置执行的基础压制轮数。");
        registerData(SPELL_KEY, "roundsPerLevel", ROUNDS_PER_LEVEL, "[魔导·压制] 2 级起每提升 1 级，每个魔导装置增加的压制轮数。");
        registerData(SPELL_KEY, "baseDamage", BASE_DAMAGE, "[魔导·压制] 1 级时每道压制光束的基础秘法法术伤害，之后会计算法术强度与秘法法术强度。");
        registerData(SPELL_KEY, "damagePerLevel", DAMAGE_PER_LEVEL, "[魔导·压制] 2 级起每提升 1 级，每道压制光束增加的基础伤害。");
    }

    @Override
    public CastType getCastType() {
        return CastType.INSTANT;
    }
@Override public DefaultConfig getDefaultConfig() { return defaultConfig; }
    @Override public ResourceLocation getSpellResource() { return spellId; }

    @Override
    public CastResult canBeCastedBy(int spellLevel, CastSource castSource, MagicData playerMagicData, Player player) {
        // Base checks run first, and a failed base result is returned unchanged so its message
        // wins over the device and target messages.
        CastResult result = super.canBeCastedBy(spellLevel, castSource, playerMagicData, player);
        if (!result.isSuccess()) return result;
        if (!AutoDeviceHelper.hasDevice(player.m_9236_(), player)) {
            return new CastResult(CastResult.Type.FAILURE, Component.m_237115_("ui.esoteric_spell.no_auto_device").m_130940_(ChatFormatting.RED));
        }
        LivingEntity target = VulcanDeviceSpell.getLookTarget(player.m_9236_(), player);
        if (target == null) {
            return new CastResult(CastResult.Type.FAILURE, Component.m_237115_("ui.esoteric_spell.no_valid_target").m_130940_(ChatFormatting.RED));
        }
        if (BSSpellUtils.isBarrierAlly(player, target, true)) {
            return new CastResult(CastResult.Type.FAILURE, Component.m_237115_("ui.esoteric_spell.cannot_target_ally").m_130940_(ChatFormatting.RED));
        }
        return result;
    }

    @Override
    public boolean checkPreCastConditions(Level level, int spellLevel, LivingEntity caster, MagicData playerMagicData) {
        LivingEntity target = VulcanDeviceSpell.getLookTarget(level, caster);
        // Returning false aborts the cast here without storing cast data, so onCast never sees a
        // missing or allied target from this path.
        if (target == null || BarrierSpellHelper.rejectAllyTarget(caster, target)) return false;
        if (playerMagicData != null) {
            // Storing the locked entity lets onCast hit the same target even if the caster turns
            // away between pre-cast and cast.
            playerMagicData.setAdditionalCastData(new TargetEntityCastData(target));
        }
        BarrierSpellHelper.notifyTargetLocked(caster, target, this);
        BarrierSpellHelper.createInstantTargetRing(level, target, 1.0f, COLOR);
        return true;
    }

    @Override
    public void onCast(Level level, int spellLevel, LivingEntity caster, CastSource castSource, MagicData playerMagicData) {
        // The look target is only a fallback, used when there is no stored TargetEntityCastData or
        // the level is not a ServerLevel.
        LivingEntity target = VulcanDeviceSpell.getLookTarget(level, caster);
        if (playerMagicData != null && playerMagicData.getAdditionalCastData() instanceof TargetEntityCastData castData && level instanceof ServerLevel serverLevel) {
            target = castData.getTarget(serverLevel);
        }
        // The volley needs a living, non-allied target and a Player caster; otherwise nothing is
        // started, but super.onCast still runs.
        if (target != null && target.m_6084_() && !BSSpellUtils.isBarrierAlly(caster, target, true) && caster instanceof Player player) {
            BarrierEventHandler.startSuppressDeviceVolley(player, target, spellLevel);
            // Reports the mana cost at this spell level to CannonMagicState once the volley has
            // started.
            CannonMagicState.onBarrierSpellCast(player, getManaCost(spellLevel), 0);
        }
        super.onCast(level, spellLevel, caster, castSource, playerMagicData);
    }

    public static int getShotIntervalTicks() {
        return BSSpellData.getInt(SPELL_KEY, "shotIntervalTicks", SHOT_INTERVAL_TICKS);
    }

    /**
     * The level bonus starts at level 2 and is clamped at zero below that: with the defaults,
     * level 1 gives 2 + 1×0 = 2 rounds and level 4 gives 2 + 1×3 = 5.
     */
    public static int getRounds(int spellLevel) {
        return BSSpellData.getInt(SPELL_KEY, "baseRounds", BASE_ROUNDS) + BSSpellData.getInt(SPELL_KEY, "roundsPerLevel", ROUNDS_PER_LEVEL) * Math.max(0, spellLevel - 1);
    }

    public static float getDamage(int spellLevel, LivingEntity caster) {
        // BSSpellUtils.getFullyScaledBarrierValue combines the configured school, level, caster
        // and the base and per-level values into the final damage.
        return BSSpellUtils.getFullyScaledBarrierValue(BSSpellUtils.getConfiguredSchoolOf(SPELL_KEY), spellLevel, caster, BSSpellData.getFloat(SPELL_KEY, "baseDamage", BASE_DAMAGE), BSSpellData.getFloat(SPELL_KEY, "damagePerLevel", DAMAGE_PER_LEVEL));
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        // Damage is scaled by scaleSpellDamage and truncated to one decimal for display; rounds
        // come straight from getRounds.
        return List.of(
                Component.m_237110_("ui.esoteric_spell.damage", Utils.stringTruncation(BSSpellUtils.scaleSpellDamage(this, getDamage(spellLevel, caster)), 1)),
                Component.m_237110_("ui.esoteric_spell.rounds", getRounds(spellLevel))
        );
    }
}
