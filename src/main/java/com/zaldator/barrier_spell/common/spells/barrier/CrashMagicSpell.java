/*
 * Casts a long-channeled barrier spell that drops a staggered volley of meteors on a locked enemy
 * or on the aimed point. During pre-cast, checkPreCastConditions raycasts for a non-allied living
 * entity, spawns a TargetedAreaEntity preview sized by getRadius, and stores the choice as
 * additional cast data. onCast reads that choice back through getTargetInfo, which falls back to a
 * fresh raycast, and then spawns one FamiliaMeteorEntity per meteor with growing delays. Radius,
 * damage, range and cast time are read from registered config data, with the constants as
 * fallbacks, and the same helpers feed the UI summary.
 */
package com.zaldator.barrier_spell.common.spells.barrier;

import com.zaldator.barrier_spell.config.BSCommonConfig;
import com.zaldator.barrier_spell.entity.barrier.FamiliaMeteorEntity;
import com.zaldator.barrier_spell.item.RisingInoliaRingHelper;
import com.zaldator.barrier_spell.registries.BSSchoolRegistry;
import com.zaldator.barrier_spell.util.BSSpellRaycastBuilder;
import com.zaldator.barrier_spell.util.BSSpellUtils;

import io.redspace.ironsspellbooks.api.config.DefaultConfig;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.AutoSpellConfig;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.api.util.Utils;
import io.redspace.ironsspellbooks.entity.spells.target_area.TargetedAreaEntity;
import io.redspace.ironsspellbooks.spells.TargetAreaCastData;
import io.redspace.ironsspellbooks.spells.TargetedTargetAreaCastData;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * 法术·毁灭。
 */
@AutoSpellConfig
public class CrashMagicSpell extends AbstractBarrierSpell {
    public static final String SPELL_KEY = "crash_magic";
    /**
     * Packed RGB value, split into channels by packColor for the area preview.
     */
    public static final int COLOR = 16751649;

    private static final int CAST_TIME_TICKS = 60;
    private static final float TARGET_RANGE = 32.0F;
    private static final float BASE_RADIUS = 4.0F;
    private static final float RADIUS_PER_LEVEL = 0.5F;
    private static final float BASE_DAMAGE = 8.0F;
    private static final float DAMAGE_PER_LEVEL = 2.0F;
    private static final float FAMILIA_METEOR_MANA_MULTIPLIER = 1.5F;
    /**
     * Delay step between meteors: meteor i waits i * 11 ticks.
     */
    private static final int METEOR_INTERVAL_TICKS = 11;

    private final ResourceLocation spellId = new ResourceLocation("esoteric_spell", SPELL_KEY);
    private final DefaultConfig defaultConfig = new DefaultConfig()
            .setMinRarity(SpellRarity.LEGENDARY)
            .setSchoolResource(BSSchoolRegistry.BARRIER_RESOURCE)
            .setMaxLevel(4)
            .setCooldownSeconds(30)
            .build();

    /**
     * 构造法术并注册配置项文档。
     */
    public CrashMagicSpell() {
        // 成本使用 1.5 倍 familia_meteor 的标准曲线，同时保留独立的法术力递增。
        this.baseManaCost = getBaseManaCostForLevel(1);
        this.manaCostPerLevel = Math.round(15.0F);
        this.castTime = CAST_TIME_TICKS;
        this.baseSpellPower = 0;
        this.spellPowerPerLevel = 0;

        // Each entry is read back by dataInt or dataFloat under the same key, with the matching
        // constant passed as the fallback.
        registerData(SPELL_KEY, "castTimeTicks", CAST_TIME_TICKS, "[法术·毁灭] 吟唱时间，单位为 tick。");
        registerData(SPELL_KEY, "targetRange", TARGET_RANGE, "[法术·毁灭] 准星选取目标的最大距离，单位为格。");
        registerData(SPELL_KEY, "baseRadius", BASE_RADIUS, "[法术·毁灭] 1 级陨石爆炸的基础半径，单位为格。");
        registerData(SPELL_KEY, "radiusPerLevel", RADIUS_PER_LEVEL, "[法术·毁灭] 2 级起每级增加的爆炸半径，单位为格。");
        registerData(SPELL_KEY, "baseDamage", BASE_DAMAGE, "[法术·毁灭] 1 级陨石的基础秘法法术伤害。");
        registerData(SPELL_KEY, "damagePerLevel", DAMAGE_PER_LEVEL, "[法术·毁灭] 2 级起每级增加的基础伤害。");
    }

    /** 计算毁灭法术在指定等级下的基础法术需求，位于陨星曲线的 1.5 倍。 */
    public static int getBaseManaCostForLevel(int spellLevel) {
        // The cost is rounded after scaling, so a familia_meteor cost of 45 gives 67.5, which
        // becomes 68.
        return Math.round(FamiliaMeteorSpell.getBaseManaCostForLevel(spellLevel) * FAMILIA_METEOR_MANA_MULTIPLIER);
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
        // spellLevel is ignored, so every level channels for the same configured tick count, 60 by
        // default.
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
    public boolean checkPreCastConditions(Level world, int spellLevel, LivingEntity entity, MagicData playerMagicData) {
        // TargetedAreaEntity 本身不会造成任何效果，只向玩家显示当前命中的准星/范围。
        if (playerMagicData == null) {
            // Without magic data there is nowhere to store the preview, so the cast goes ahead
            // without one and onCast later does its own raycast.
            return true;
        }

        LivingEntity target = findTargetedEntity(world, entity);
        if (target != null && BSSpellUtils.isBarrierAlly(entity, target, true)) {
            // An allied target is dropped, so the preview centers on the aimed point instead.
            target = null;
        }
        Vec3 center = target != null ? target.m_20182_() : getPointerPosition(world, entity);
        if (target != null) {
            // The area entity also gets the target, and TargetedTargetAreaCastData keeps both so
            // that onCast can recover the entity.
            TargetedAreaEntity targetZone = TargetedAreaEntity.createTargetAreaEntity(
                    world, center, getRadius(spellLevel, entity), packColor(COLOR), target);
            playerMagicData.setAdditionalCastData(new TargetedTargetAreaCastData(target, targetZone));
            BarrierSpellHelper.notifyTargetLocked(entity, target, this);
        } else {
            TargetedAreaEntity targetZone = TargetedAreaEntity.createTargetAreaEntity(
                    world, center, getRadius(spellLevel, entity), packColor(COLOR));
            playerMagicData.setAdditionalCastData(new TargetAreaCastData(center, targetZone));
        }
        // Always true: targeting only shapes the preview and never blocks the cast.
        return true;
    }

    @Override
    public void onCast(Level world, int spellLevel, LivingEntity entity, CastSource castSource, MagicData playerMagicData) {
        TargetInfo targetInfo = getTargetInfo(world, entity, playerMagicData);
        Vec3 center = Utils.moveToRelativeGroundLevel(world, targetInfo.position(), 6);
        // Null when no entity was locked, and every meteor then gets a null target id.
        UUID targetId = targetInfo.targetUuid().orElse(null);
        // Count, radius and damage are computed once, so all meteors in the volley share them.
        int meteorCount = getMeteorCount(spellLevel, entity);
        float radius = getRadius(spellLevel, entity);
        float damage = getDamage(spellLevel, entity);

        for (int i = 0; i < meteorCount; i++) {
            // 每发陨石的落点偏移只在启动时计算一次，首发落在中心，并按间隔错峰落下。
            Vec3 offset = i == 0 ? Vec3.f_82478_ : BSSpellUtils.randomHorizontalOffset(entity.m_217043_(), Math.max(0.5D, radius * 0.45D));
            FamiliaMeteorEntity meteor = new FamiliaMeteorEntity(world, entity, center, offset, radius, damage,
                    i * METEOR_INTERVAL_TICKS, targetId, 1.2D, true);
            meteor.setSpellLevel(spellLevel);
            world.m_7967_(meteor);
        }
        // The player-only hooks receive the same center, target id, radius, damage and count that
        // the meteors used.
        if (entity instanceof Player player) {
            CannonMagicState.onBarrierSpellCast(player, getManaCost(spellLevel), getCastTime(spellLevel));
            FamiliaSymphonyHandler.tryCopyCrash(world, player, spellLevel, center, targetId, radius, damage,
                    meteorCount, getCastTime(spellLevel));
        }
        super.onCast(world, spellLevel, entity, castSource, playerMagicData);
    }

    private TargetInfo getTargetInfo(Level world, LivingEntity entity, MagicData playerMagicData) {
        // 优先使用预吟唱锁定的实体，其次是区域中心，最后重新做一次射线检测。
        if (playerMagicData != null && playerMagicData.getAdditionalCastData() instanceof TargetedTargetAreaCastData targetData
                && world instanceof ServerLevel serverWorld) {
            LivingEntity target = targetData.getTarget(serverWorld);
            targetData.reset();
            // If the locked entity can no longer be found, the method falls through to the stored
            // area center and then to a new raycast.
            if (target != null) {
                return new TargetInfo(target.m_20182_(), Optional.of(target.m_20148_()));
            }
        }
        if (playerMagicData != null && playerMagicData.getAdditionalCastData() instanceof TargetAreaCastData areaData) {
            return new TargetInfo(areaData.getCenter(), Optional.empty());
        }
        // Last resort when no usable cast data was stored: the same targeting as pre-cast, applied
        // at cast time.
        LivingEntity target = findTargetedEntity(world, entity);
        return target != null
                ? new TargetInfo(target.m_20182_(), Optional.of(target.m_20148_()))
                : new TargetInfo(getPointerPosition(world, entity), Optional.empty());
    }

    private LivingEntity findTargetedEntity(Level world, LivingEntity entity) {
        // 只接受非自身、非盟友的 LivingEntity。
        HitResult hit = BSSpellRaycastBuilder.begin(world, entity)
                .range(dataFloat(SPELL_KEY, "targetRange", TARGET_RANGE))
                .checkForBlocks(true)
                .bbInflation(0.15F)
                .build();
        // The hit must be a living entity that is neither the caster nor an ally; any other hit,
        // block hits included, yields null.
        if (hit instanceof EntityHitResult entityHit
                && entityHit.m_82443_() instanceof LivingEntity target
                && target != entity
                && !BSSpellUtils.isBarrierAlly(entity, target, true)) {
            return target;
        }
        return null;
    }

    private Vec3 getPointerPosition(Level world, LivingEntity entity) {
        // Uses the same range, block check and 0.15 inflation as findTargetedEntity, so the
        // preview and the fallback aim at the same spot.
        return BSSpellRaycastBuilder.begin(world, entity)
                .range(dataFloat(SPELL_KEY, "targetRange", TARGET_RANGE))
                .checkForBlocks(true)
                .bbInflation(0.15F)
                .build().m_82450_();
    }

    private float getRadius(int spellLevel, LivingEntity caster) {
        // Level and caster scaling are delegated to BSSpellUtils, with the configured base radius
        // and per-level step.
        return BSSpellUtils.getScaledBarrierRadius(this, spellLevel, caster,
                dataFloat(SPELL_KEY, "baseRadius", BASE_RADIUS),
                dataFloat(SPELL_KEY, "radiusPerLevel", RADIUS_PER_LEVEL));
    }

    private float getDamage(int spellLevel, LivingEntity caster) {
        // This value is handed to the meteors as is, while getUniqueInfo also passes it through
        // scaleSpellDamage for display.
        return BSSpellUtils.getFullyScaledBarrierValue(getSchoolType(), spellLevel, caster,
                dataFloat(SPELL_KEY, "baseDamage", BASE_DAMAGE),
                dataFloat(SPELL_KEY, "damagePerLevel", DAMAGE_PER_LEVEL));
    }

    /**
     * 为施法界面提供陨石数量、伤害和爆炸半径等属性摘要。
     *
     * @param spellLevel 施法等级。
     * @param caster 施法实体；部分法术的描述会随其属性变化。
     * @return 供界面渲染的描述文本列表。
     */
    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        // Radius and damage are truncated to one decimal place for display.
        return List.of(
                Component.m_237110_("ui.esoteric_spell.radius",
                        Utils.stringTruncation(getRadius(spellLevel, caster), 1)),
                Component.m_237110_("ui.esoteric_spell.damage",
                        Utils.stringTruncation(BSSpellUtils.scaleSpellDamage(this, getDamage(spellLevel, caster)), 1)),
                Component.m_237110_("ui.esoteric_spell.meteor_count", getMeteorCount(spellLevel, caster))
        );
    }

    /** 相邻两发陨石之间的间隔，单位为 tick。 */
    public static int getMeteorIntervalTicks() {
        // Exposes the meteor spacing to code outside this class.
        return METEOR_INTERVAL_TICKS;
    }

    private static int getMeteorCount(int spellLevel, LivingEntity caster) {
        // Two meteors per level, with levels below 1 counted as 1: level 3 gives 6, and level 0
        // gives 2.
        int meteorCount = Math.max(1, spellLevel) * 2;
        if (RisingInoliaRingHelper.isZeroingEquipped(caster) && BSCommonConfig.RISING_RING_ZEROING_CRASH_ENABLED.get()) {
            // The multiplier applies only when the ring is equipped and the config switch is on;
            // for example, level 4 with a multiplier of 2 gives 16.
            meteorCount *= BSCommonConfig.RISING_RING_ZEROING_CRASH_COUNT_MULTIPLIER.get();
        }
        return meteorCount;
    }

    private static int packColor(int rgb) {
        // Each 8-bit channel is divided by 255, so 0xFF8000 becomes (1.0, about 0.502, 0.0) before
        // repacking.
        return Utils.packRGB(new Vector3f((rgb >> 16 & 255) / 255.0F, (rgb >> 8 & 255) / 255.0F, (rgb & 255) / 255.0F));
    }

    /**
     * Target point plus an optional entity UUID, which is empty when the point came from an area
     * or a pointer hit.
     */
    private record TargetInfo(Vec3 position, Optional<UUID> targetUuid) {
    }
}
