/*
 * Defines a long-cast barrier spell that, when cast, gives the caster's auto device the
 * CHASE_DEVICE command at the cast level, or clears that command when AutoDeviceHelper reports a
 * sneak cancellation. canBeCastedBy refuses the cast unless the player already owns a device. The
 * static getters read the mana per device attack, range, damage, cast time and internal cooldown
 * from BSSpellData. They use the class constants as fallbacks, so other code can compute these
 * values for each chase attack without an instance.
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
public class ChaseDeviceSpell extends AbstractBarrierSpell {
    /**
     * Fallback defaults only; the values registered in the constructor under the same keys are
     * what the static getters return when present.
     */
    public static final String SPELL_KEY = "chase_device";
    public static final int COLOR = 0xCCFFFF;
    public static final int CAST_TIME_TICKS = 20;
    /**
     * Read through getCooldownTicks, and distinct from the 5-second spell cooldown set in
     * defaultConfig.
     */
    public static final int COOLDOWN_TICKS = 15;
    public static final int BASE_MANA_PER_DEVICE = 6;
    public static final int MANA_PER_LEVEL_PER_DEVICE = 2;
    public static final float BASE_RANGE = 9.0F;
    public static final float RANGE_PER_LEVEL = 1.0F;
    public static final float BASE_DAMAGE = 3.0F;
    public static final float DAMAGE_PER_LEVEL = 0.25F;

    /**
     * The same SPELL_KEY names both this resource and every BSSpellData config entry.
     */
    private final ResourceLocation spellId = new ResourceLocation("esoteric_spell", SPELL_KEY);
    private final DefaultConfig defaultConfig = new DefaultConfig()
            .setMinRarity(SpellRarity.RARE)
            .setSchoolResource(BSSchoolRegistry.BARRIER_RESOURCE)
            .setMaxLevel(8)
            .setCooldownSeconds(5.0D)
            .build();

    public ChaseDeviceSpell() {
        // The inherited cost fields reuse the per-device numbers, so getManaCost reflects them and
        // onCast passes that cost to CannonMagicState.
        this.baseManaCost = BASE_MANA_PER_DEVICE;
        this.manaCostPerLevel = MANA_PER_LEVEL_PER_DEVICE;
        this.castTime = CAST_TIME_TICKS;
        this.baseSpellPower = 0;
        this.spellPowerPerLevel = 0;

        // Each key must match the string passed to BSSpellData in the getters below, or that
        // getter silently uses its constant instead.
        registerData(SPELL_KEY, "castTimeTicks", CAST_TIME_TICKS, "[魔导·追击] 吟唱时间，单位为 tick；20 tick 等于 1 秒。");
        registerData(SPELL_KEY, "cooldownTicks", COOLDOWN_TICKS, "[魔导·追击] 同一魔导装置两次追击攻击之间的基础内部冷却，单位为 tick。");
        // The int constants are cast to float because getManaPerDevice reads these two keys with
        // getFloat.
        registerData(SPELL_KEY, "baseManaPerDevice", (float) BASE_MANA_PER_DEVICE, "[魔导·追击] 1 级时每个魔导装置每次攻击消耗的基础法力值，之后仍会计算秘法派系法力消耗倍率。");
        registerData(SPELL_KEY, "manaPerLevelPerDevice", (float) MANA_PER_LEVEL_PER_DEVICE, "[魔导·追击] 2 级起每提升 1 级，每个魔导装置每次攻击增加的法力消耗。");
        registerData(SPELL_KEY, "baseRange", BASE_RANGE, "[魔导·追击] 1 级时魔导装置可追击目标的基础距离，单位为格。");
        registerData(SPELL_KEY, "rangePerLevel", RANGE_PER_LEVEL, "[魔导·追击] 2 级起每提升 1 级增加的追击距离，单位为格。");
        registerData(SPELL_KEY, "baseDamage", BASE_DAMAGE, "[魔导·追击] 1 级时每道追击光束的基础秘法法术伤害，之后会计算法术强度与秘法法术强度。");
        registerData(SPELL_KEY, "damagePerLevel", DAMAGE_PER_LEVEL, "[魔导·追击] 2 级起每提升 1 级，每道追击光束增加的基础伤害。");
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
    public int getCastTime(int spellLevel) {
        // Ignores spellLevel, so every level uses the configured tick count (20 by default).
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
        // Base checks run first, and their failure is returned unchanged; the device check only
        // runs after they pass.
        CastResult baseResult = super.canBeCastedBy(spellLevel, castSource, playerMagicData, player);
        if (!baseResult.isSuccess()) {
            return baseResult;
        }
        if (!AutoDeviceHelper.hasDevice(player.m_9236_(), player)) {
            return new CastResult(
                    CastResult.Type.FAILURE,
                    Component.m_237115_("ui.esoteric_spell.no_auto_device").m_130940_(ChatFormatting.RED)
            );
        }
        return baseResult;
    }

    @Override
    public void onCast(Level world, int spellLevel, LivingEntity entity, CastSource castSource, MagicData playerMagicData) {
        // Sneaking turns this cast into a cancel: the chase command is cleared rather than set,
        // and super.onCast still runs so both branches finish the cast the same way.
        if (AutoDeviceHelper.isSneakCancellation(world, entity, SPELL_KEY)) {
            AutoDeviceHelper.clearCommand(world, entity, SPELL_KEY);
            super.onCast(world, spellLevel, entity, castSource, playerMagicData);
            return;
        }
        // Integer.MAX_VALUE, the largest int, is passed as the final argument instead of a finite
        // count.
        AutoDeviceHelper.setCommand(
                world,
                entity,
                BSMobEffectRegistry.CHASE_DEVICE.get(),
                spellLevel,
                Integer.MAX_VALUE
        );
        // Only players report to CannonMagicState, with this level's mana cost and the configured
        // cast time.
        if (entity instanceof Player player) {
            CannonMagicState.onBarrierSpellCast(player, getManaCost(spellLevel), getCastTime(spellLevel));
        }
        super.onCast(world, spellLevel, entity, castSource, playerMagicData);
    }

    /**
     * Level 1 gives just the base cost; Math.max keeps level 0 or lower from going below it. At
     * level 3 with defaults the raw cost is 6 + 2 × 2 = 10, before the multiplier and the rounding
     * to int.
     */
    public static int getManaPerDevice(int spellLevel) {
        float raw = BSSpellData.getFloat(SPELL_KEY, "baseManaPerDevice", BASE_MANA_PER_DEVICE)
                + BSSpellData.getFloat(SPELL_KEY, "manaPerLevelPerDevice", MANA_PER_LEVEL_PER_DEVICE) * Math.max(0, spellLevel - 1);
        return applyEsotericManaCostMultiplier(raw);
    }

    public static int getConfiguredCastTimeTicks() {
        return BSSpellData.getInt(SPELL_KEY, "castTimeTicks", CAST_TIME_TICKS);
    }

    public static int getCooldownTicks() {
        return BSSpellData.getInt(SPELL_KEY, "cooldownTicks", COOLDOWN_TICKS);
    }

    /**
     * The formula is linear in level with the same clamp as mana. With defaults, level 8 reaches 9
     * + 1 × 7 = 16 blocks.
     */
    public static float getRange(int spellLevel) {
        return BSSpellData.getFloat(SPELL_KEY, "baseRange", BASE_RANGE)
                + BSSpellData.getFloat(SPELL_KEY, "rangePerLevel", RANGE_PER_LEVEL) * Math.max(0, spellLevel - 1);
    }

    /**
     * Only base and per-level damage come from config; the school, also config-driven, and the
     * caster feed the shared scaling helper.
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
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        // Tooltip lines: damage is scaled again by scaleSpellDamage, and damage and range are
        // truncated to one decimal place.
        return List.of(
                Component.m_237110_("ui.esoteric_spell.damage", Utils.stringTruncation(BSSpellUtils.scaleSpellDamage(this, getDamage(spellLevel, caster)), 1)),
                Component.m_237110_("ui.esoteric_spell.range", Utils.stringTruncation(getRange(spellLevel), 1)),
                Component.m_237110_("ui.esoteric_spell.device_mana_each", getManaPerDevice(spellLevel))
        );
    }
}
