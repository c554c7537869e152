/*
 * Builds barrier spells that, after a long cast, spawn a BarrierEntity around the caster. The
 * constructor fixes the spell id and default config and registers cast time, radius and duration
 * with BSSpellData, and each getter reads those values back, falling back to the subclass
 * defaults. Pre-cast places a preview ring at the caster and stores it in the magic data. onCast
 * then replaces the caster's barrier for this key, spawns the new one, and runs the getAuxValue
 * and onBarrierCreated hooks. Subclasses supply the key, colour and base numbers.
 */
package com.zaldator.barrier_spell.common.spells.barrier;

import com.zaldator.barrier_spell.config.BSSpellData;
import com.zaldator.barrier_spell.entity.barrier.BarrierEntity;
import com.zaldator.barrier_spell.registries.BSSchoolRegistry;
import com.zaldator.barrier_spell.util.BSSpellUtils;

import io.redspace.ironsspellbooks.api.config.DefaultConfig;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.api.util.Utils;
import io.redspace.ironsspellbooks.entity.spells.target_area.TargetedAreaEntity;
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

public abstract class AbstractPersistentBarrierSpell extends AbstractBarrierSpell {
    private final ResourceLocation spellId;
    private final DefaultConfig defaultConfig;

    /**
     * The radius and duration getters are called from here, before any subclass constructor has
     * run, so overrides must return values that don't depend on subclass fields. Spell power is
     * zeroed, so scaling comes from BSSpellUtils rather than base power.
     */
    protected AbstractPersistentBarrierSpell(String spellKey, SpellRarity rarity, int maxLevel, int cooldownSeconds, int castTimeTicks, int baseMana, int manaPerLevel) {
        this.spellId = new ResourceLocation("esoteric_spell", spellKey);
        this.defaultConfig = new DefaultConfig()
                .setMinRarity(rarity)
                .setSchoolResource(BSSchoolRegistry.BARRIER_RESOURCE)
                .setMaxLevel(maxLevel)
                .setCooldownSeconds(cooldownSeconds)
                .build();
        this.baseManaCost = baseMana;
        this.manaCostPerLevel = manaPerLevel;
        this.castTime = castTimeTicks;
        this.baseSpellPower = 0;
        this.spellPowerPerLevel = 0;
        // Each registration pairs a key with its compiled default, which lets BSSpellData return a
        // different value at the later reads that use the same key names.
        BSSpellData.register(spellKey, "castTimeTicks", castTimeTicks, "[秘法法术数据] 吟唱时间，单位为 tick；20 tick 等于 1 秒。");
        BSSpellData.register(spellKey, "baseRadius", getBaseRadius(), "[秘法法术数据] 1 级基础半径，之后再计算每级增长与法术强度增幅。");
        BSSpellData.register(spellKey, "radiusPerLevel", getRadiusPerLevel(), "[秘法法术数据] 2 级起每提升 1 级增加的半径。");
        BSSpellData.register(spellKey, "baseDurationSeconds", getBaseDurationSeconds(), "[秘法法术数据] 1 级基础持续时间，单位为秒。");
        BSSpellData.register(spellKey, "durationPerLevelSeconds", getDurationPerLevelSeconds(), "[秘法法术数据] 2 级起每提升 1 级增加的持续时间，单位为秒。");
    }

    protected abstract String getSpellKey();

    protected abstract int getBarrierColor();

    protected abstract float getBaseRadius();

    protected abstract float getRadiusPerLevel();

    protected abstract int getBaseDurationSeconds();

    protected abstract int getDurationPerLevelSeconds();

    @Override public CastType getCastType() { return CastType.LONG; }
    @Override public DefaultConfig getDefaultConfig() { return defaultConfig; }
    @Override public ResourceLocation getSpellResource() { return spellId; }
    /**
     * Ignores spellLevel: every level casts for the same configured tick count, e.g. 60 ticks is 3
     * seconds.
     */
    @Override public int getCastTime(int spellLevel) { return BSSpellData.getInt(getSpellKey(), "castTimeTicks", this.castTime); }
    @Override public Optional<SoundEvent> getCastStartSound() { return BarrierSpellHelper.fortifyCastStartSound(); }
    @Override public Optional<SoundEvent> getCastFinishSound() { return BarrierSpellHelper.fortifyCastFinishSound(); }

    @Override
    public void onServerPreCast(Level level, int spellLevel, LivingEntity entity, @Nullable MagicData playerMagicData) {
        super.onServerPreCast(level, spellLevel, entity, playerMagicData);
        // The super pre-cast always runs; only the preview ring needs magic data to hold it.
        if (playerMagicData == null) {
            return;
        }
        float radius = getRadius(spellLevel, entity);
        TargetedAreaEntity ring = TargetedAreaEntity.createTargetAreaEntity(level, entity.m_20182_(), radius, packColor(getBarrierColor()), entity);
        // The cast data keeps the ring and its centre for the duration of the long cast.
        playerMagicData.setAdditionalCastData(new TargetAreaCastData(entity.m_20182_(), ring));
    }

    @Override
    public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource castSource, MagicData playerMagicData) {
        // Runs before the new barrier is built, so the replacement step never sees the barrier
        // spawned below.
        BarrierSpellHelper.replaceOwnedBarrier(level, entity, getSpellKey());
        float radius = getRadius(spellLevel, entity);
        int durationTicks = getDurationTicks(spellLevel, entity);
        BarrierEntity barrier = new BarrierEntity(level, entity, getSpellKey(), spellLevel, radius, getBarrierColor(), durationTicks);
        // The aux value and name are set before the entity is added to the level, so they are
        // already present when it first appears.
        barrier.setAuxValue(getAuxValue(spellLevel, entity));
        barrier.m_6593_(net.minecraft.network.chat.Component.m_237115_("spell.esoteric_spell." + getSpellKey()));
        barrier.m_20340_(false);
        level.m_7967_(barrier);
        // The hook runs only after the barrier is in the level.
        onBarrierCreated(barrier, spellLevel);
        // Only players report to CannonMagicState, passing this level's mana cost and the
        // configured cast time.
        if (entity instanceof Player player) {
            CannonMagicState.onBarrierSpellCast(player, getManaCost(spellLevel), getCastTime(spellLevel));
        }
        super.onCast(level, spellLevel, entity, castSource, playerMagicData);
    }

    /**
     * Configured base and per-level radius go through BSSpellUtils together with this spell and
     * the caster, so level and caster bonuses apply there.
     */
    protected float getRadius(int spellLevel, LivingEntity caster) {
        return BSSpellUtils.getScaledBarrierRadius(
                this,
                spellLevel,
                caster,
                BSSpellData.getFloat(getSpellKey(), "baseRadius", getBaseRadius()),
                BSSpellData.getFloat(getSpellKey(), "radiusPerLevel", getRadiusPerLevel()));
    }

    /**
     * Unlike getRadius, this passes the school type instead of the spell, and the durations are in
     * seconds while the result is in ticks.
     */
    protected int getDurationTicks(int spellLevel, LivingEntity caster) {
        return BSSpellUtils.getScaledBarrierDurationTicks(
                getSchoolType(),
                spellLevel,
                caster,
                BSSpellData.getFloat(getSpellKey(), "baseDurationSeconds", getBaseDurationSeconds()),
                BSSpellData.getFloat(getSpellKey(), "durationPerLevelSeconds", getDurationPerLevelSeconds()));
    }

    /**
     * Defaults to 0 for spells that don't use an extra barrier value.
     */
    protected float getAuxValue(int spellLevel, LivingEntity caster) { return 0.0f; }

    protected void onBarrierCreated(BarrierEntity barrier, int spellLevel) {
    }

    /**
     * Duration is shown in seconds, so 900 ticks becomes 45.0 after division by 20 and truncation
     * to one decimal.
     */
    @Override
    public java.util.List<net.minecraft.network.chat.MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        return java.util.List.of(
                net.minecraft.network.chat.Component.m_237110_("ui.esoteric_spell.duration", Utils.stringTruncation(getDurationTicks(spellLevel, caster) / 20f, 1)),
                net.minecraft.network.chat.Component.m_237110_("ui.esoteric_spell.radius", Utils.stringTruncation(getRadius(spellLevel, caster), 1)));
    }

    // Converts a 0xRRGGBB colour into the packed form used by the target area ring
    private static int packColor(int color) {
        // Each channel is masked out and scaled to 0..1; for 0x7F83F5, r = 127/255 ≈ 0.498, g =
        // 131/255 ≈ 0.514, b = 245/255 ≈ 0.961.
        float r = ((color >> 16) & 0xFF) / 255f;
        float g = ((color >> 8) & 0xFF) / 255f;
        float b = (color & 0xFF) / 255f;
        return Utils.packRGB(new org.joml.Vector3f(r, g, b));
    }
}
