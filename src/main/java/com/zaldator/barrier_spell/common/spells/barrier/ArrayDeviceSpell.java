/*
 * A long-cast barrier-school spell that, once cast, sets an array-device command on the caster
 * through AutoDeviceHelper, or clears that command when AutoDeviceHelper reports a sneak
 * cancellation. Casting is refused unless the caster already has a device. Cast time, fire
 * interval, per-shot mana and damage are read from BSSpellData under SPELL_KEY, with the constants
 * below as fallbacks. The getters for them are static, so they can be read without a spell
 * instance.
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
public class ArrayDeviceSpell extends AbstractBarrierSpell {
    public static final String SPELL_KEY = "array_device";
    public static final int COLOR = 0x99CCFF;
    public static final int CAST_TIME_TICKS = 20;
    public static final int FIRE_INTERVAL_TICKS = 15;
    public static final int BASE_MANA_PER_SHOT = 8;
    public static final float MANA_PER_LEVEL_PER_SHOT = 3.5F;
    public static final float BASE_DAMAGE = 5.5F;
    public static final float DAMAGE_PER_LEVEL = 1.0F;
    /**
     * The namespace here is fixed as a literal, while SPELL_KEY supplies the path.
     */
    private final ResourceLocation spellId = new ResourceLocation("esoteric_spell", SPELL_KEY);
    private final DefaultConfig defaultConfig = new DefaultConfig().setMinRarity(SpellRarity.LEGENDARY).setSchoolResource(BSSchoolRegistry.BARRIER_RESOURCE).setMaxLevel(3).setCooldownSeconds(5).build();

    public ArrayDeviceSpell() {
        // The inherited cost and power fields are zeroed, so the cast carries no base or per-level
        // mana cost from them. The cost a player sees instead is the per-shot figure that
        // getUniqueInfo lists.
        this.manaCostPerLevel = 0;
        this.baseSpellPower = 0;
        this.spellPowerPerLevel = 0;
        this.castTime = CAST_TIME_TICKS;
        this.baseManaCost = 0;
        // Each key registered here is the same key a static getter reads, and each getter passes
        // its constant again as the fallback value.
        this.registerData(SPELL_KEY, "castTimeTicks", (double) CAST_TIME_TICKS, "[魔导·阵列] 吟唱时间，单位为 tick；20 tick 等于 1 秒。");
        this.registerData(SPELL_KEY, "fireIntervalTicks", (double) FIRE_INTERVAL_TICKS, "[魔导·阵列] 同一魔导装置两次阵列攻击之间的基础间隔，单位为 tick。");
        this.registerData(SPELL_KEY, "baseManaPerShot", (double) BASE_MANA_PER_SHOT, "[魔导·阵列] 1 级时每个魔导装置每次攻击额外消耗的基础法力值，之后仍会计算秘法派系法力消耗倍率。");
        this.registerData(SPELL_KEY, "manaPerLevelPerShot", (double) MANA_PER_LEVEL_PER_SHOT, "[魔导·阵列] 2 级起每提升 1 级，每个魔导装置每次攻击额外增加的法力消耗。");
        this.registerData(SPELL_KEY, "baseDamage", (double) BASE_DAMAGE, "[魔导·阵列] 1 级时每次攻击的基础秘法法术伤害，之后会计算法术强度与秘法法术强度。");
        this.registerData(SPELL_KEY, "damagePerLevel", (double) DAMAGE_PER_LEVEL, "[魔导·阵列] 2 级起每提升 1 级，每次攻击增加的基础伤害。");
    }

    @Override
    public CastType getCastType() {
        return CastType.LONG;
    }

    @Override
    public DefaultConfig getDefaultConfig() {
        return this.defaultConfig;
    }

    @Override
    public ResourceLocation getSpellResource() {
        return this.spellId;
    }

    @Override
    public int getCastTime(int level) {
        // The level argument is ignored, so every level uses the one configured cast time.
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
    public CastResult canBeCastedBy(int spellLevel, CastSource castSource, MagicData playerMagicData, Player player) {
        // The base checks run first, and their failure is returned unchanged. The device
        // requirement is tested only after they pass.
        CastResult result = super.canBeCastedBy(spellLevel, castSource, playerMagicData, player);
        if (!result.isSuccess()) {
            return result;
        }
        if (!AutoDeviceHelper.hasDevice(player.m_9236_(), player)) {
            // The failure message is a translation key coloured red.
            return new CastResult(CastResult.Type.FAILURE, Component.m_237115_("ui.esoteric_spell.no_auto_device").m_130940_(ChatFormatting.RED));
        }
        return result;
    }

    @Override
    public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource castSource, MagicData playerMagicData) {
        // On a sneak cancellation the command is removed instead of set. The base onCast still
        // runs, so the normal cast handling happens on both paths.
        if (AutoDeviceHelper.isSneakCancellation(level, entity, SPELL_KEY)) {
            AutoDeviceHelper.clearCommand(level, entity, SPELL_KEY);
            super.onCast(level, spellLevel, entity, castSource, playerMagicData);
            return;
        }
        // The command is bound to the ARRAY_DEVICE effect and the spell level cast. The final
        // argument is Integer.MAX_VALUE rather than a level-scaled value.
        AutoDeviceHelper.setCommand(level, entity, BSMobEffectRegistry.ARRAY_DEVICE.get(), spellLevel, Integer.MAX_VALUE);
        // Only players report to CannonMagicState. Other living casters skip this step.
        if (entity instanceof Player player) {
            CannonMagicState.onBarrierSpellCast(player, 0.0F, getCastTime(spellLevel));
        }
        super.onCast(level, spellLevel, entity, castSource, playerMagicData);
    }

    /**
     * The per-level increment starts at level 2. With the default values, level 3 gives 8 + 3.5 ×
     * 2 = 15.0 before the esoteric multiplier is applied. Level 1 or lower stays at 8, because max
     * clamps the step count to 0.
     */
    public static int getManaPerShot(int spellLevel) {
        float baseManaPerShot = BSSpellData.getFloat(SPELL_KEY, "baseManaPerShot", BASE_MANA_PER_SHOT);
        float manaPerLevelPerShot = BSSpellData.getFloat(SPELL_KEY, "manaPerLevelPerShot", MANA_PER_LEVEL_PER_SHOT);
        return applyEsotericManaCostMultiplier(baseManaPerShot + manaPerLevelPerShot * Math.max(0, spellLevel - 1));
    }

    public static int getConfiguredCastTimeTicks() {
        return BSSpellData.getInt(SPELL_KEY, "castTimeTicks", CAST_TIME_TICKS);
    }

    public static int getFireIntervalTicks() {
        return BSSpellData.getInt(SPELL_KEY, "fireIntervalTicks", FIRE_INTERVAL_TICKS);
    }

    /**
     * The school is looked up from configuration on every call rather than fixed. The base and
     * per-level values are handed to getFullyScaledBarrierValue, which turns them into the final
     * figure.
     */
    public static float getDamage(int spellLevel, LivingEntity caster) {
        var school = BSSpellUtils.getConfiguredSchoolOf(SPELL_KEY);
        float baseDamage = BSSpellData.getFloat(SPELL_KEY, "baseDamage", BASE_DAMAGE);
        float damagePerLevel = BSSpellData.getFloat(SPELL_KEY, "damagePerLevel", DAMAGE_PER_LEVEL);
        return BSSpellUtils.getFullyScaledBarrierValue(school, spellLevel, caster, baseDamage, damagePerLevel);
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        // The listed damage goes through scaleSpellDamage and is then truncated to one decimal.
        // The mana entry is the whole-number per-shot cost.
        return List.of(
                Component.m_237110_("ui.esoteric_spell.damage", Utils.stringTruncation(BSSpellUtils.scaleSpellDamage(this, getDamage(spellLevel, caster)), 1)),
                Component.m_237110_("ui.esoteric_spell.device_mana_each", getManaPerShot(spellLevel))
        );
    }
}
