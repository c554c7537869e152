/*
 * Defines a long-cast barrier spell. During pre-cast it shows a target-area preview at the caster
 * with the scaled radius. On cast it calls replaceOwnedBarrier for this spell key, spawns a
 * BarrierEntity with the scaled radius and duration, grants Hastened to allies inside, and feeds
 * the cast into Cannon Magic charge. The constructor registers its tunable values under the
 * "cast_barrier" key, and the getters read them back with the constants as fallbacks. The haste
 * helpers are static and need only a barrier, not a spell instance.
 */
package com.zaldator.barrier_spell.common.spells.barrier;

import com.zaldator.barrier_spell.entity.barrier.BarrierEntity;
import com.zaldator.barrier_spell.registries.BSSchoolRegistry;
import com.zaldator.barrier_spell.util.BSSpellUtils;

import io.redspace.ironsspellbooks.api.config.DefaultConfig;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.AutoSpellConfig;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.api.util.Utils;
import io.redspace.ironsspellbooks.entity.spells.target_area.TargetedAreaEntity;
import io.redspace.ironsspellbooks.registries.MobEffectRegistry;
import io.redspace.ironsspellbooks.spells.TargetAreaCastData;

import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

@AutoSpellConfig
public class CastBarrierSpell extends AbstractBarrierSpell {
    private final ResourceLocation spellId = new ResourceLocation("esoteric_spell", "cast_barrier");
    /**
     * The constants below are defaults. Most are registered as data entries and read back through
     * dataInt/dataFloat, so configured values override them.
     */
    private static final int DEFAULT_MAX_LEVEL = 4;
    private static final int BASE_MANA = 30;
    /**
     * Zero mana per level makes the mana cost the same at every level.
     */
    private static final int MANA_PER_LEVEL = 0;
    private static final int CAST_TIME_TICKS = 60;
    private static final int COOLDOWN_SECONDS = 80;
    private static final int DURATION_BASE_SECONDS = 30;
    private static final int DURATION_PER_LEVEL = 10;
    private static final float BASE_RADIUS = 3f;
    private static final float RADIUS_PER_LEVEL = 0.5f;
    private static final int BARRIER_COLOR = 0xCCFF99;
    private static final String SPELL_KEY = "cast_barrier";
    public static final int HASTE_DURATION_TICKS = 60;
    public static final int HASTE_REFRESH_INTERVAL = 20;

    /**
     * The rarity, school, max level and cooldown come from this config, not from registered data.
     */
    private final DefaultConfig defaultConfig = new DefaultConfig()
            .setMinRarity(SpellRarity.EPIC)
            .setSchoolResource(BSSchoolRegistry.BARRIER_RESOURCE)
            .setMaxLevel(DEFAULT_MAX_LEVEL)
            .setCooldownSeconds(COOLDOWN_SECONDS)
            .build();

    public CastBarrierSpell() {
        this.manaCostPerLevel = MANA_PER_LEVEL;
        this.baseManaCost = BASE_MANA;
        this.castTime = CAST_TIME_TICKS;
        this.baseSpellPower = 0;
        this.spellPowerPerLevel = 0;
        // Each registerData key here is the same key the getters read, with the same constant as
        // fallback. Renaming a key in one place but not the other silently falls back to the
        // default.
        registerData(SPELL_KEY, "castTimeTicks", CAST_TIME_TICKS,
                "[结界·速吟] 吟唱时间，单位为 tick。");
        registerData(SPELL_KEY, "baseDurationSeconds", DURATION_BASE_SECONDS,
                "[结界·速吟] 1 级结界基础持续时间，单位为秒。");
        registerData(SPELL_KEY, "durationPerLevelSeconds", DURATION_PER_LEVEL,
                "[结界·速吟] 2 级起每级增加的结界持续时间，单位为秒。");
        registerData(SPELL_KEY, "baseRadius", BASE_RADIUS,
                "[结界·速吟] 1 级结界基础半径，单位为格。");
        registerData(SPELL_KEY, "radiusPerLevel", RADIUS_PER_LEVEL,
                "[结界·速吟] 2 级起每级增加的结界半径，单位为格。");
        registerData(SPELL_KEY, "hasteDurationTicks", HASTE_DURATION_TICKS,
                "[结界·速吟] 结界刷新给友军的速吟状态持续时间，单位为 tick；状态属性值本身不受此配置控制。");
        registerData(SPELL_KEY, "hasteRefreshIntervalTicks", HASTE_REFRESH_INTERVAL,
                "[结界·速吟] 结界刷新速吟状态的间隔，单位为 tick。");
    }

    @Override
    public CastType getCastType() {
        return CastType.LONG;
    }

    public DefaultConfig getDefaultConfig() {
        return defaultConfig;
    }

    @Override
    public ResourceLocation getSpellResource() {
        return spellId;
    }

    /**
     * The spell level is ignored, so every level has the same configured cast time.
     */
    @Override
    public int getCastTime(int spellLevel) {
        return dataInt(SPELL_KEY, "castTimeTicks", CAST_TIME_TICKS);
    }

    public Optional<SoundEvent> getCastStartSound() {
        return BarrierSpellHelper.fortifyCastStartSound();
    }

    public Optional<SoundEvent> getCastFinishSound() {
        return BarrierSpellHelper.fortifyCastFinishSound();
    }

    @Override
    public void onServerPreCast(Level level, int spellLevel, LivingEntity entity, @Nullable MagicData playerMagicData) {
        super.onServerPreCast(level, spellLevel, entity, playerMagicData);
        // Without magic data there is nowhere to store the preview, so no target area is created.
        if (playerMagicData == null) {
            return;
        }
        // The radius is computed the same way as in onCast, so the preview matches the barrier
        // that gets spawned.
        float radius = getRadius(spellLevel, entity);
        playerMagicData.setAdditionalCastData(new TargetAreaCastData(
                entity.m_20182_(),
                TargetedAreaEntity.createTargetAreaEntity(level, entity.m_20182_(), radius, packColor(BARRIER_COLOR), entity)));
    }

    @Override
    public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource castSource, MagicData playerMagicData) {
        // Runs before the new barrier is spawned, so the helper only sees barriers this caster had
        // before.
        BarrierSpellHelper.replaceOwnedBarrier(level, entity, SPELL_KEY);
        float radius = getRadius(spellLevel, entity);
        int durationTicks = getDurationTicks(spellLevel, entity);
        BarrierEntity barrier = new BarrierEntity(level, entity, SPELL_KEY, spellLevel, radius, BARRIER_COLOR, durationTicks);
        barrier.m_6593_(Component.m_237115_("spell.esoteric_spell.cast_barrier"));
        barrier.m_20340_(false);
        level.m_7967_(barrier);
        // Buffs allies inside the new barrier as soon as it is added.
        applyHaste(barrier, spellLevel);
        if (entity instanceof Player player) {
            // The int arguments select the cast-time overload. With the default rate, a 60-tick
            // cast scales the charge from mana by 1.225.
            CannonMagicState.onBarrierSpellCast(
                    player,
                    getManaCost(spellLevel),
                    getCastTime(spellLevel));
        }
        super.onCast(level, spellLevel, entity, castSource, playerMagicData);
    }

    public static void applyHaste(BarrierEntity barrier, int spellLevel) {
        LivingEntity owner = barrier.getOwner();
        if (owner == null) {
            return;
        }

        // Level 1 maps to amplifier 0 before clamping.
        int amplifier = BSSpellUtils.clampBuffAmplifier(SPELL_KEY, spellLevel - 1);
        for (LivingEntity ally : BSSpellUtils.getEntitiesInBarrierRadius(
                barrier.m_9236_(),
                barrier.m_20185_(),
                barrier.m_20186_(),
                barrier.m_20189_(),
                barrier.getRadius())) {
            if (!BSSpellUtils.isBarrierAlly(owner, ally, false)) {
                continue;
            }
            // The radius query's results are filtered again by squared distance to the barrier's
            // centre. For example, radius 3 accepts squared distances up to 9.
            if (ally.m_20280_(barrier) <= barrier.getRadius() * barrier.getRadius()) {
                BSSpellUtils.addOrRefreshEffectNearExpiry(
                        ally,
                        MobEffectRegistry.HASTENED.get(),
                        dataInt(SPELL_KEY, "hasteDurationTicks", HASTE_DURATION_TICKS),
                        amplifier,
                        5);
            }
        }
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        float radius = getRadius(spellLevel, caster);
        float duration = getDurationTicks(spellLevel, caster) / 20f;
        return List.of(
                Component.m_237110_("ui.esoteric_spell.duration", duration),
                Component.m_237110_("ui.esoteric_spell.radius", Utils.stringTruncation(radius, 1)));
    }

    /**
     * Splits 0xRRGGBB into channels from 0 to 1. For example, 0xCCFF99 gives 0.8, 1.0 and 0.6
     * before packing.
     */
    private static int packColor(int color) {
        float r = ((color >> 16) & 0xFF) / 255f;
        float g = ((color >> 8) & 0xFF) / 255f;
        float b = (color & 0xFF) / 255f;
        return Utils.packRGB(new Vector3f(r, g, b));
    }

    /**
     * The base radius and per-level step come from registered data. Scaling with level and caster
     * is left to BSSpellUtils.
     */
    private float getRadius(int spellLevel, LivingEntity caster) {
        return BSSpellUtils.getScaledBarrierRadius(
                this,
                spellLevel,
                caster,
                dataFloat(SPELL_KEY, "baseRadius", BASE_RADIUS),
                dataFloat(SPELL_KEY, "radiusPerLevel", RADIUS_PER_LEVEL));
    }

    /**
     * Scales duration by this spell's school. getRadius passes the spell itself instead.
     */
    private int getDurationTicks(int spellLevel, LivingEntity caster) {
        return BSSpellUtils.getScaledBarrierDurationTicks(
                getSchoolType(),
                spellLevel,
                caster,
                dataFloat(SPELL_KEY, "baseDurationSeconds", DURATION_BASE_SECONDS),
                dataFloat(SPELL_KEY, "durationPerLevelSeconds", DURATION_PER_LEVEL));
    }

    /**
     * The interval is floored at 1 tick, so a configured 0 or negative value cannot yield a zero
     * interval.
     */
    public static int getHasteRefreshIntervalTicks() {
        return Math.max(1, dataInt(SPELL_KEY, "hasteRefreshIntervalTicks", HASTE_REFRESH_INTERVAL));
    }
}
