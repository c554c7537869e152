/*
 * Long-cast spell that runs a timed DualBringerState effect on the caster. Before each cast,
 * onServerPreCast clears any running state. onCast then starts a new one with the level and the
 * duration from getDurationTicks, and reports the cast to CannonMagicState for players. The
 * duration and the displayed attack and spell caps both grow when a zeroing Rising Inolia ring is
 * equipped and the matching config switch is on.
 */
package com.zaldator.barrier_spell.common.spells.barrier;

import com.zaldator.barrier_spell.config.BSCommonConfig;
import com.zaldator.barrier_spell.item.RisingInoliaRingHelper;
import com.zaldator.barrier_spell.registries.BSSchoolRegistry;
import com.zaldator.barrier_spell.util.BSSpellUtils;

import io.redspace.ironsspellbooks.api.config.DefaultConfig;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.AutoSpellConfig;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;

import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * 魔剑·双重提供。
 */
@AutoSpellConfig
public class DualBringerSpell extends AbstractBarrierSpell {
    public static final String SPELL_KEY = "dual_bringer";
    public static final int CAST_TIME_TICKS = 40;
    private static final int BASE_DURATION_SECONDS = 30;
    private static final int DURATION_PER_LEVEL_SECONDS = 15;

    private final ResourceLocation spellId = new ResourceLocation("esoteric_spell", SPELL_KEY);
    private final DefaultConfig defaultConfig = new DefaultConfig()
            .setMinRarity(SpellRarity.LEGENDARY)
            .setSchoolResource(BSSchoolRegistry.BARRIER_RESOURCE)
            .setMaxLevel(5)
            .setCooldownSeconds(240)
            .build();

    /**
     * 构造法术并注册配置项文档。
     */
    public DualBringerSpell() {
        // Mana and cast time are fixed fields, while duration comes from the config entries
        // registered below.
        this.baseManaCost = 300;
        this.manaCostPerLevel = 100;
        this.castTime = CAST_TIME_TICKS;
        this.baseSpellPower = 0;
        this.spellPowerPerLevel = 0;

        registerData(SPELL_KEY, "castTimeTicks", CAST_TIME_TICKS, "[魔剑·双重提供] 吟唱时间，单位为 tick。");
        registerData(SPELL_KEY, "baseDurationSeconds", BASE_DURATION_SECONDS, "[魔剑·双重提供] 1 级基础持续时间，单位为秒。");
        registerData(SPELL_KEY, "durationPerLevelSeconds", DURATION_PER_LEVEL_SECONDS, "[魔剑·双重提供] 2 级起每级增加的基础持续时间，单位为秒。");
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
    public void onServerPreCast(Level world, int spellLevel, LivingEntity entity, MagicData playerMagicData) {
        // Clearing before the base pre-cast ends any effect left from an earlier cast, so onCast
        // always starts from an empty state.
        DualBringerState.clear(entity);
        super.onServerPreCast(world, spellLevel, entity, playerMagicData);
    }

    @Override
    public void onCast(Level world, int spellLevel, LivingEntity entity, CastSource castSource, MagicData playerMagicData) {
        // The duration is computed at cast time, so a ring equipped or removed while channeling is
        // reflected in it.
        DualBringerState.start(entity, spellLevel, getDurationTicks(spellLevel, entity));
        if (entity instanceof Player player) {
            CannonMagicState.onBarrierSpellCast(player, getManaCost(spellLevel), getCastTime(spellLevel));
        }
        super.onCast(world, spellLevel, entity, castSource, playerMagicData);
    }

    public static int getDurationTicks(int spellLevel, LivingEntity entity) {
        // The method is static, so the school comes from the configured school for SPELL_KEY
        // rather than from an instance.
        int duration = BSSpellUtils.getRingAdjustedDurationTicks(BSSpellUtils.getConfiguredSchoolOf(SPELL_KEY), spellLevel, entity,
                dataFloat(SPELL_KEY, "baseDurationSeconds", BASE_DURATION_SECONDS),
                dataFloat(SPELL_KEY, "durationPerLevelSeconds", DURATION_PER_LEVEL_SECONDS), false);
        if (RisingInoliaRingHelper.isZeroingEquipped(entity) && BSCommonConfig.RISING_RING_ZEROING_DUAL_BRINGER_ENABLED.get()) {
            // The zeroing multiplier is rounded and floored at 1 tick: 600 ticks times 0.5 gives
            // 300, and a result that rounds to 0 becomes 1.
            duration = Math.max(1, Math.round(duration * BSCommonConfig.RISING_RING_ZEROING_DUAL_BRINGER_DURATION_MULTIPLIER.get().floatValue()));
        }
        return duration;
    }

    /**
     * 为施法界面提供持续时间和属性上限等描述。
     *
     * @param spellLevel 施法等级。
     * @param entity 施法实体；部分法术的描述会随其属性变化。
     * @return 供界面渲染的描述文本列表。
     */
    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity entity) {
        // This uses the same ring-and-switch condition as getDurationTicks, so the caps and the
        // duration scale together; otherwise the multiplier is 1.0.
        double capMultiplier = RisingInoliaRingHelper.isZeroingEquipped(entity)
                && BSCommonConfig.RISING_RING_ZEROING_DUAL_BRINGER_ENABLED.get()
                ? BSCommonConfig.RISING_RING_ZEROING_DUAL_BRINGER_CAP_MULTIPLIER.get()
                : 1.0D;
        return List.of(
                Component.m_237110_("ui.esoteric_spell.duration", getDurationTicks(spellLevel, entity) / 20.0F),
                Component.m_237110_("ui.esoteric_spell.dual_attack_cap",
                        BSCommonConfig.DUAL_BRINGER_ATTACK_BONUS_CAP.get() * capMultiplier * 100.0D),
                Component.m_237110_("ui.esoteric_spell.dual_spell_cap",
                        BSCommonConfig.DUAL_BRINGER_SPELL_POWER_CAP.get() * capMultiplier * 100.0D,
                        BSCommonConfig.DUAL_BRINGER_ESOTERIC_POWER_CAP.get() * capMultiplier * 100.0D)
        );
    }
}
