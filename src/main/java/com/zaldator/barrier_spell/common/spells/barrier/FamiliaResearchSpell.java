/*
 * Defines a long-cast barrier spell that can only start while the caster owns at least one
 * familiar found by BSSpellUtils.findOwnedFamiliars. When the cast succeeds, the caster gets the
 * magic circuit effect. The constructor registers the cast time and duration numbers as config
 * data, and getCastTime, onCast and getUniqueInfo read them back, with the constants as fallbacks.
 * onCast and the tooltip compute the duration the same way, so the seconds shown match the effect
 * applied. After applying the effect, onCast notifies CannonMagicState for players and then calls
 * the superclass cast.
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

/*
 * 使魔·研习。
 * 需要至少一只自己的使魔，施法成功后为施法者附加魔术回路状态。
 */
@AutoSpellConfig
public class FamiliaResearchSpell extends AbstractBarrierSpell {
    public static final String SPELL_KEY = "familia_research";
    public static final int COLOR = 0xFFDE00;
    /**
     * These constants are the values registered as data in the constructor and also the fallbacks
     * passed when that data is read.
     */
    private static final int CAST_TIME_TICKS = 40;
    private static final int BASE_DURATION_SECONDS = 30;
    private static final int DURATION_PER_LEVEL_SECONDS = 10;
    private final ResourceLocation spellId =
            new ResourceLocation("esoteric_spell", SPELL_KEY);
    /**
     * The defaults set a minimum rarity of legendary, three levels and a 90 second cooldown.
     */
    private final DefaultConfig defaultConfig = new DefaultConfig()
            .setMinRarity(SpellRarity.LEGENDARY)
            .setSchoolResource(BSSchoolRegistry.BARRIER_RESOURCE)
            .setMaxLevel(3)
            .setCooldownSeconds(90.0D)
            .build();

    /**
     * 注册使魔·研习。
     * 法术静态数据和数值平衡在本方法中统一注册。
     */
    public FamiliaResearchSpell() {
        this.baseManaCost = 50;
        this.manaCostPerLevel = 20;
        this.castTime = CAST_TIME_TICKS;
        // Spell power is zero at the base and at every level.
        this.baseSpellPower = 0;
        this.spellPowerPerLevel = 0;
        // The same key strings are read back in getCastTime, onCast and getUniqueInfo, so renaming
        // a key on one side alone disconnects the setting.
        registerData(SPELL_KEY, "castTimeTicks", (double) CAST_TIME_TICKS,
                "[使魔·研习] 吟唱时间，单位为 tick，20 tick 等于 1 秒。");
        registerData(SPELL_KEY, "baseDurationSeconds", (double) BASE_DURATION_SECONDS,
                "[使魔·研习] 1 级状态的基础持续时间，单位为秒；状态自身提供的属性值不由此项控制。");
        registerData(SPELL_KEY, "durationPerLevelSeconds", (double) DURATION_PER_LEVEL_SECONDS,
                "[使魔·研习] 2 级起每提升 1 级增加的状态持续时间，单位为秒；状态自身提供的属性值不由此项控制。");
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
        // spellLevel is ignored, so the cast time is the same at every level.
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
    public boolean checkPreCastConditions(Level world, int spellLevel, LivingEntity caster, MagicData playerMagicData) {
        // Returning false refuses the cast before it starts when no owned familiar is found.
        if (BSSpellUtils.findOwnedFamiliars(world, caster, "familia_cat_summon", true).isEmpty()) {
            // The message is sent only on the server side and only to players, so other casters
            // are refused without any message.
            if (!world.f_46443_ && caster instanceof Player player) {
                player.m_5661_(net.minecraft.network.chat.Component.m_237115_("ui.esoteric_spell.no_familiar"), true);
            }
            return false;
        }
        return true;
    }

    /**
     * 施法成功后为施法者附加魔术回路状态。
     */
    @Override
    public void onCast(Level world, int spellLevel, LivingEntity caster, CastSource castSource, MagicData playerMagicData) {
        // The base seconds and per-level seconds go to the shared scaling helper; by their
        // registered descriptions, the defaults mean 30 seconds at level 1 and 10 more per level
        // after that (level 3 gives 50) before any scaling the helper applies.
        int durationTicks = BSSpellUtils.getScaledBarrierDurationTicks(
                getSchoolType(),
                spellLevel,
                caster,
                dataFloat(SPELL_KEY, "baseDurationSeconds", BASE_DURATION_SECONDS),
                dataFloat(SPELL_KEY, "durationPerLevelSeconds", DURATION_PER_LEVEL_SECONDS));
        // The amplifier is the level minus one, clamped by the helper, so level 1 gives amplifier
        // 0.
        BSSpellUtils.addEffect(caster, BSMobEffectRegistry.MAGIC_CIRCUIT.get(), durationTicks,
                BSSpellUtils.clampBuffAmplifier(SPELL_KEY, spellLevel - 1));
        if (caster instanceof Player player) {
            // CannonMagicState receives the mana cost and cast time of this level.
            CannonMagicState.onBarrierSpellCast(player, this.getManaCost(spellLevel),
                    this.getCastTime(spellLevel));
        }
        // The superclass cast runs last, after the effect has been applied.
        super.onCast(world, spellLevel, caster, castSource, playerMagicData);
    }

    /**
     * 返回 tooltip 中的额外数值信息：状态持续时间（秒）。
     */
    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        int durationTicks = BSSpellUtils.getScaledBarrierDurationTicks(
                getSchoolType(),
                spellLevel,
                caster,
                dataFloat(SPELL_KEY, "baseDurationSeconds", BASE_DURATION_SECONDS),
                dataFloat(SPELL_KEY, "durationPerLevelSeconds", DURATION_PER_LEVEL_SECONDS));
        // The duration is converted from ticks to seconds and truncated to one decimal; for
        // example, 1000 ticks shows as 50.0.
        return List.of(Component.m_237110_("ui.esoteric_spell.duration",
                Utils.stringTruncation(durationTicks / 20.0F, 1)));
    }

}
