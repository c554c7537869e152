/*
 * Defines a long-cast barrier spell that gives every owned familiar found by
 * BSSpellUtils.findOwnedFamiliars a symphony command effect, and gives the caster the same effect
 * as a visible timer. If no familiar is found, onCast tells a player and returns before any
 * effect, any CannonMagicState notification or any superclass cast. The constructor registers the
 * cast time, the duration and the copy-related numbers as config data. Static getters read these
 * numbers back with the constants as fallbacks, so other code can get the copy chance and copy
 * damage multiplier without a spell instance. The duration does not depend on spell level and is
 * shared by the familiars, the caster and the tooltip.
 */
package com.zaldator.barrier_spell.common.spells.barrier;

import com.zaldator.barrier_spell.entity.barrier.AbstractFamiliarEntity;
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
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/*
 * 使魔·交响曲。
 * 为施法者的所有使魔下达交响曲命令，施法者身上同时显示同名状态。
 */
@AutoSpellConfig
public class FamiliaSymphonySpell extends AbstractBarrierSpell {
    public static final String SPELL_KEY = "familia_symphony";
    public static final int COLOR = 0xF0F0F0;
    private static final int DEFAULT_MAX_LEVEL = 3;
    private static final int BASE_MANA = 100;
    private static final int MANA_PER_LEVEL = 5;
    private static final int CAST_TIME_TICKS = 80;
    private static final int COOLDOWN_SECONDS = 60;
    private static final int DURATION_SECONDS = 2 * 60;
    /**
     * This is the copy chance given per level of the spell being copied, and 0.05 means 5% per
     * level.
     */
    private static final float COPY_CHANCE_PER_SPELL_LEVEL = 0.05F;
    private static final float BASE_COPY_DAMAGE_MULTIPLIER = 0.4F;
    private static final float COPY_DAMAGE_MULTIPLIER_PER_LEVEL = 0.1F;
    /**
     * This setting is registered under this spell's key, but its description says it applies to
     * every copyable spell.
     */
    private static final float ZEROING_DEVICE_COPY_DAMAGE_MULTIPLIER = 1.0F;
    private final ResourceLocation spellId =
            new ResourceLocation("esoteric_spell", SPELL_KEY);
    private final DefaultConfig defaultConfig = new DefaultConfig()
            .setMinRarity(SpellRarity.LEGENDARY)
            .setSchoolResource(BSSchoolRegistry.BARRIER_RESOURCE)
            .setMaxLevel(DEFAULT_MAX_LEVEL)
            .setCooldownSeconds(COOLDOWN_SECONDS)
            .build();

    /**
     * 注册使魔·交响曲。
     * 法术静态数据和数值平衡在本方法中统一注册，具体效果由本类覆写实现。
     */
    public FamiliaSymphonySpell() {
        // The mana cost is 100 at the base plus 5 per level.
        this.baseManaCost = BASE_MANA;
        this.manaCostPerLevel = MANA_PER_LEVEL;
        this.castTime = CAST_TIME_TICKS;
        this.baseSpellPower = 0;
        this.spellPowerPerLevel = 0;
        registerData(SPELL_KEY, "castTimeTicks", (double) CAST_TIME_TICKS,
                "[使魔·交响曲] 吟唱时间，单位为 tick，20 tick 等于 1 秒。");
        // There is no per-level duration entry, so every level keeps the command for the same
        // time.
        registerData(SPELL_KEY, "durationSeconds", (double) DURATION_SECONDS,
                "[使魔·交响曲] 交响曲命令在使魔内部保留的基础持续时间，单位为秒；玩家身上的状态仅用于提示该计时。");
        registerData(SPELL_KEY, "copyChancePerSpellLevel", (double) COPY_CHANCE_PER_SPELL_LEVEL,
                "[使魔·交响曲] 被施放法术每有 1 级时提供的基础复制概率；0.05 表示每级 5%，随后仍会计算法术强度及始源状态倍率。");
        registerData(SPELL_KEY, "baseCopyDamageMultiplier", (double) BASE_COPY_DAMAGE_MULTIPLIER,
                "[使魔·交响曲] 复制法术时使用的基础伤害倍率；0.4 表示原伤害的 40%。");
        registerData(SPELL_KEY, "copyDamageMultiplierPerLevel", (double) COPY_DAMAGE_MULTIPLIER_PER_LEVEL,
                "[使魔·交响曲] 每个法术等级增加的复制伤害倍率；0.1 表示每级增加原伤害的 10%。");
        registerData(SPELL_KEY, "zeroingDeviceCopyDamageMultiplier", (double) ZEROING_DEVICE_COPY_DAMAGE_MULTIPLIER,
                "[始源魔导装置] 每个始源魔导装置复制法术时统一采用的伤害倍率；1 表示造成原法术 100% 的伤害。该倍率统一作用于所有可复制法术，不为单个法术分别配置。");
    }

    /**
     * 指定法术以长吟唱方式释放。
     */
    @Override
    public CastType getCastType() {
        return CastType.LONG;
    }

    /**
     * 返回 Iron's Spellbooks 的默认配置。
     * 包含稀有度、学派资源、等级和冷却等参数。
     */
    public DefaultConfig getDefaultConfig() {
        return defaultConfig;
    }

    /**
     * 返回法术资源 ID。
     */
    @Override
    public ResourceLocation getSpellResource() {
        return spellId;
    }

    /**
     * 返回施法吟唱时间，取自配置数据。
     */
    @Override
    public int getCastTime(int spellLevel) {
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

    /**
     * 为施法者的全部使魔添加交响曲命令，并在施法者身上显示同名状态。
     * 没有使魔时提示玩家并直接返回。
     */
    @Override
    public void onCast(Level world, int spellLevel, LivingEntity caster, CastSource castSource, MagicData playerMagicData) {
        // The same lookup as the other familiar spells is used here, so the spell affects the same
        // set of familiars.
        List<AbstractFamiliarEntity> familiars = BSSpellUtils.findOwnedFamiliars(
                world, caster, "familia_cat_summon", true);
        if (familiars.isEmpty()) {
            if (!world.f_46443_ && caster instanceof Player player) {
                player.m_5661_(net.minecraft.network.chat.Component.m_237115_("ui.esoteric_spell.no_familiar"), true);
            }
            return;
        }
        // Every familiar gets the same duration and amplifier (the level minus one, clamped), and
        // spawns appear particles so the command can be seen.
        for (AbstractFamiliarEntity familiar : familiars) {
            familiar.addCommandEffect(BSMobEffectRegistry.FAMILIA_SYMPHONY.get(), getDurationTicks(),
                    BSSpellUtils.clampBuffAmplifier(SPELL_KEY, spellLevel - 1));
            familiar.spawnAppearParticles();
        }
        // The arguments after the amplifier are ambient false, visible false and showIcon true, so
        // the caster shows an icon but no particles.
        caster.m_7292_(new MobEffectInstance(
                BSMobEffectRegistry.FAMILIA_SYMPHONY.get(), getDurationTicks(),
                BSSpellUtils.clampBuffAmplifier(SPELL_KEY, spellLevel - 1), false, false, true));
        if (caster instanceof Player player) {
            CannonMagicState.onBarrierSpellCast(player, getManaCost(spellLevel),
                    getCastTime(spellLevel));
        }
        // The superclass cast only runs when at least one familiar was given the command.
        super.onCast(world, spellLevel, caster, castSource, playerMagicData);
    }

    /**
     * 返回复制法术的伤害倍率。
     * 基础倍率加上每级倍率乘以法术等级（至少按 1 级计算）。
     */
    public static float getCopyDamageMultiplier(int spellLevel) {
        // With the defaults, level 3 gives 0.4 + 0.1 × 3 = 0.7; a level of 0 or below counts as 1
        // and gives 0.5.
        return dataFloat(SPELL_KEY, "baseCopyDamageMultiplier", BASE_COPY_DAMAGE_MULTIPLIER)
                + dataFloat(SPELL_KEY, "copyDamageMultiplierPerLevel",
                COPY_DAMAGE_MULTIPLIER_PER_LEVEL) * Math.max(1, spellLevel);
    }

    /** 返回交响曲状态下每个法术等级带来的基础自动复制概率。 */
    public static float getCopyChancePerSpellLevel() {
        // Only the per-level chance is returned; by the registered description, a level 4 spell
        // gives a 0.2 base chance before the spell power and state multipliers are applied.
        return dataFloat(SPELL_KEY, "copyChancePerSpellLevel",
                COPY_CHANCE_PER_SPELL_LEVEL);
    }

    /**
     * 返回交响曲在使魔内部保留的持续时间，至少为 1 tick。
     * 玩家身上同名效果使用相同时长。
     */
    private static int getDurationTicks() {
        // Seconds are rounded to ticks with a floor of 1, so the default 120 seconds gives 2400
        // ticks and a configured 0 still gives 1 tick.
        return Math.max(1, Math.round(
                dataFloat(SPELL_KEY, "durationSeconds", DURATION_SECONDS) * 20.0F));
    }

    /**
     * 返回 tooltip 中的额外数值信息：持续时间（秒）。
     */
    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        // With the defaults this shows 120.0 at every level, since getDurationTicks ignores
        // spellLevel.
        return List.of(Component.m_237110_("ui.esoteric_spell.duration",
                Utils.stringTruncation(getDurationTicks() / 20.0F, 1)));
    }

}
