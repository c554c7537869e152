/*
 * Implements a barrier-school spell that binds hostile creatures near an aimed point with chain
 * entities, each paired with a small circle entity. While the long cast charges,
 * checkPreCastConditions raycasts from the caster and stores either a locked entity or a fixed
 * point, plus a marker ring, in the caster's cast data. At release, onCast reads that data back
 * through getTargetPosition, gathers the qualifying living entities within the level-scaled radius
 * and passes each to spawnShackles. Casting while sneaking clears the caster's existing shackles
 * instead. Chain counts, health, healing reduction, duration and circle visuals come from
 * BSSpellData, with the constants below as fallbacks.
 */
package com.zaldator.barrier_spell.common.spells.barrier;

import com.zaldator.barrier_spell.config.BSSpellData;
import com.zaldator.barrier_spell.entity.barrier.EsotericShackleCircleEntity;
import com.zaldator.barrier_spell.entity.barrier.EsotericShackleEntity;
import com.zaldator.barrier_spell.entity.mobs.EsotericSorcererEntity;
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

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

@AutoSpellConfig
public class EsotericShackleSpell extends AbstractBarrierSpell {
    public static final String SPELL_KEY = "esoteric_shackle";
    /**
     * Maximum raycast distance in blocks, shared by findTargetedEntity and getPointerPosition so
     * the entity lock and the ground fallback reach equally far.
     */
    private static final float RANGE = 32.0F;

    /**
     * getSpawnRadius doubles whatever is configured, so this default places circles about 3 blocks
     * from the target's centre.
     */
    private static final float DEFAULT_SPAWN_RADIUS = 1.5F;
    private static final float DEFAULT_SPAWN_HEIGHT = 1.25F;
    /**
     * Added to the target's position in getLockPoint; zero leaves that position unchanged.
     */
    private static final float DEFAULT_LOCK_HEIGHT = 0.0F;
    /**
     * Count settings are integers but are registered as doubles below and read back with
     * BSSpellData.getInt.
     */
    private static final int DEFAULT_BASE_CHAIN_COUNT = 3;
    private static final int DEFAULT_CHAIN_COUNT_PER_RARITY = 1;
    private static final float DEFAULT_BASE_CHAIN_HEALTH = 10.0F;
    private static final float DEFAULT_CHAIN_HEALTH_PER_LEVEL = 2.0F;
    private static final float DEFAULT_CIRCLE_SCALE = 0.2F;
    private static final float DEFAULT_CIRCLE_ROTATION_SPEED = 0.05F;
    private static final float DEFAULT_CIRCLE_OPACITY = 0.6F;

    /**
     * Per-target cap, compared in spawnShackles against the count that
     * EsotericShackleEntity.getBindingChainCount reports for the target.
     */
    private static final int DEFAULT_MAX_ACTIVE_CHAINS = 9;
    /**
     * The flat value is passed unchanged to each chain; the percent value is multiplied by the
     * caster's barrier power first.
     */
    private static final float DEFAULT_CHAIN_HEALING_FLAT_REDUCTION = 0.5F;
    private static final float DEFAULT_CHAIN_HEALING_PERCENT_PER_SPELL_POWER = 0.1F;

    /**
     * 0xRRGGBB colour; colorVector splits this value into (1, 1, 0).
     */
    private static final int TARGET_COLOR = 0xFFFF00;

    /**
     * Its namespace also prefixes the ui translation keys used in getUniqueInfo.
     */
    private final ResourceLocation id = new ResourceLocation("esoteric_spell", SPELL_KEY);
    private final DefaultConfig config;

    public EsotericShackleSpell() {
        this.config = new DefaultConfig()
                .setMinRarity(SpellRarity.RARE)
                .setSchoolResource(BSSchoolRegistry.BARRIER_RESOURCE)
                .setMaxLevel(6)
                .setCooldownSeconds(45)
                .build();
        // The base spell power fields are zero because chain health and healing reduction scale
        // with the barrier power helper instead.
        this.baseManaCost = 40;
        this.manaCostPerLevel = 10;
        this.baseSpellPower = 0;
        this.spellPowerPerLevel = 0;
        // Charge time in ticks for the LONG cast type returned by getCastType.
        this.castTime = 20;

        // Each registerData call publishes a tunable under SPELL_KEY with a default and a
        // description; the getters below read the same key strings, so a key renamed here must
        // also be renamed there.
        registerData(SPELL_KEY, "spawnRadius", DEFAULT_SPAWN_RADIUS,
                "[秘法之锁] 魔法阵水平生成半径，单位为方块；代码会将该值乘以2。"
        );
        registerData(SPELL_KEY, "spawnHeight", DEFAULT_SPAWN_HEIGHT,
                "[秘法之锁] 魔法阵相对目标碰撞箱中心的高度，单位为方块。"
        );
        registerData(SPELL_KEY, "lockHeight", DEFAULT_LOCK_HEIGHT,
                "[秘法之锁] 锁定点相对目标脚底的高度，单位为方块；默认值0表示脚底。"
        );
        registerData(SPELL_KEY, "baseChainCount", (double) DEFAULT_BASE_CHAIN_COUNT,
                "[秘法之锁] 基础锁链数量；默认3条。"
        );
        registerData(SPELL_KEY, "chainCountPerRarity", (double) DEFAULT_CHAIN_COUNT_PER_RARITY,
                "[秘法之锁] 每提升1级稀有度额外增加的锁链数量；默认每级增加1条。"
        );
        registerData(SPELL_KEY, "baseChainHealth", (double) DEFAULT_BASE_CHAIN_HEALTH,
                "[秘法之锁] 每根锁链的基础生命值。"
        );
        registerData(SPELL_KEY, "chainHealthPerLevel", (double) DEFAULT_CHAIN_HEALTH_PER_LEVEL,
                "[秘法之锁] 每提升1级法术等级，每根锁链额外获得的生命值。"
        );
        registerData(SPELL_KEY, "circleScale", (double) DEFAULT_CIRCLE_SCALE,
                "[秘法之锁] 魔法阵体积倍率；默认0.2，即原始体积的20%。"
        );
        registerData(SPELL_KEY, "circleRotationSpeed", (double) DEFAULT_CIRCLE_ROTATION_SPEED,
                "[秘法之锁] 魔法阵顺时针旋转速度，单位为每tick弧度。"
        );
        registerData(SPELL_KEY, "circleOpacity", (double) DEFAULT_CIRCLE_OPACITY,
                "[秘法之锁] 魔法阵透明度，0为完全透明，1为完全不透明。"
        );
        registerData(SPELL_KEY, "maxActiveChains", (double) DEFAULT_MAX_ACTIVE_CHAINS,
                "[秘法之锁] 单个实体同时存在的最大活动锁链数量；默认9条。"
        );
        registerData(SPELL_KEY, "chainHealingFlatReduction", (double) DEFAULT_CHAIN_HEALING_FLAT_REDUCTION,
                "[秘法之锁] 每根活动锁链固定扣除的治疗量。"
        );
        registerData(SPELL_KEY, "chainHealingPercentPerSpellPower", (double) DEFAULT_CHAIN_HEALING_PERCENT_PER_SPELL_POWER,
                "[秘法之锁] 每根锁链的治疗百分比降低值，会乘以施法者法术强度。"
        );
    }

    @Override
    public CastType getCastType() {
        return CastType.LONG;
    }

    @Override
    public DefaultConfig getDefaultConfig() {
        return config;
    }

    @Override
    public ResourceLocation getSpellResource() {
        return id;
    }

    @Override
    public boolean checkPreCastConditions(Level level, int spellLevel, LivingEntity caster, MagicData playerMagicData) {
        // With no magic data there is nowhere to store a target, so the cast proceeds and onCast
        // falls back to a fresh pointer raycast.
        if (playerMagicData == null) {
            return true;
        }

        // A successful entity lock takes priority; otherwise the ring is placed at the raycast hit
        // point.
        LivingEntity target = findTargetedEntity(level, caster);
        Vec3 targetPos = target != null ? target.m_20182_() : getPointerPosition(level, caster);
        if (target != null) {
            TargetedAreaEntity ring = TargetedAreaEntity.createTargetAreaEntity(
                    level,
                    targetPos,
                    getRadius(spellLevel),
                    packColor(TARGET_COLOR),
                    target
            );
            // Stores the entity itself, so getTargetPosition centres the binding on wherever the
            // target stands at release, not where it stood when the lock was made.
            playerMagicData.setAdditionalCastData(new TargetedTargetAreaCastData(target, ring));
            BarrierSpellHelper.notifyTargetLocked(caster, target, this);
        } else {
            TargetedAreaEntity ring = TargetedAreaEntity.createTargetAreaEntity(
                    level,
                    targetPos,
                    getRadius(spellLevel),
                    packColor(TARGET_COLOR)
            );
            // Stores only a fixed point, which stays the centre even if the caster looks elsewhere
            // while charging.
            playerMagicData.setAdditionalCastData(new TargetAreaCastData(targetPos, ring));
        }
        // Targeting never blocks the cast; a miss simply falls back to a point.
        return true;
    }

    @Override
    public Vector3f getTargetingColor() {
        return colorVector(TARGET_COLOR);
    }

    @Override
    public void onCast(Level level, int spellLevel, LivingEntity caster, CastSource castSource, MagicData playerMagicData) {
        // Casting while sneaking dismisses the caster's shackles instead of binding new targets
        if (caster.m_6144_()) {
            EsotericShackleEntity.clearOwnedShackles(level, caster);
            if (playerMagicData != null) {
                playerMagicData.getPlayerCooldowns().addCooldown(this, 20);
            }
            // The base cast handling still runs, and the early return skips target collection, so
            // this branch never creates new shackles.
            super.onCast(level, spellLevel, caster, castSource, playerMagicData);
            return;
        }

        Vec3 center = getTargetPosition(level, caster, playerMagicData);
        float radius = getRadius(spellLevel);
        // The box is the centre inflated by the radius on every axis, which makes it a cube rather
        // than a sphere: at level 1 it is 6 blocks wide, so entities in its corners lie farther
        // than 3 blocks away and are still caught.
        List<LivingEntity> targets = level.m_6443_(LivingEntity.class, new AABB(center, center).m_82400_(radius),
                entity -> entity.m_6084_()
                        && entity != caster
                        && !(entity instanceof EsotericSorcererEntity)
                        && !entity.m_5833_()
                        && !BSSpellUtils.isBarrierAlly(caster, entity, true));
        // Each target is capped separately in spawnShackles, so chains already on one target do
        // not reduce what another receives.
        for (LivingEntity target : targets) {
            spawnShackles(level, caster, target, spellLevel);
        }

        super.onCast(level, spellLevel, caster, castSource, playerMagicData);
    }

    /**
     * Returns a living entity only if the ray's first hit is one and that entity is not the
     * caster, a sorcerer or a barrier ally; any other hit gives null rather than looking past it.
     */
    private static LivingEntity findTargetedEntity(Level level, LivingEntity caster) {
        HitResult hitResult = BSSpellRaycastBuilder.begin(level, caster)
                .range(RANGE)
                .checkForBlocks(true)
                .bbInflation(0.35F)
                .build();
        if (hitResult instanceof EntityHitResult entityHit && entityHit.m_82443_() instanceof LivingEntity target) {
            if (target != caster
                    && !(target instanceof EsotericSorcererEntity)
                    && !BSSpellUtils.isBarrierAlly(caster, target, true)) {
                return target;
            }
        }
        return null;
    }

    /**
     * Uses the same ray as findTargetedEntity and returns its hit location; a null result falls
     * back to the caster's own position.
     */
    private static Vec3 getPointerPosition(Level level, LivingEntity caster) {
        HitResult hitResult = BSSpellRaycastBuilder.begin(level, caster)
                .range(RANGE)
                .checkForBlocks(true)
                .bbInflation(0.35F)
                .build();
        return hitResult == null ? caster.m_20182_() : hitResult.m_82450_();
    }

    /**
     * Checks a stored locked target first, then a stored area point, and only then casts a new
     * ray.
     */
    private static Vec3 getTargetPosition(Level level, LivingEntity caster, MagicData playerMagicData) {
        if (playerMagicData != null
                && playerMagicData.getAdditionalCastData() instanceof TargetedTargetAreaCastData targetedData
                && level instanceof ServerLevel serverLevel) {
            LivingEntity target = targetedData.getTarget(serverLevel);
            // Resetting happens before the null check, so the stored lock is cleared even if the
            // target can no longer be resolved.
            targetedData.reset();
            if (target != null) {
                return target.m_20182_();
            }
        }
        if (playerMagicData != null
                && playerMagicData.getAdditionalCastData() instanceof TargetAreaCastData areaData) {
            return areaData.getCenter();
        }
        return getPointerPosition(level, caster);
    }

    private void spawnShackles(Level level, LivingEntity caster, LivingEntity target, int spellLevel) {
        // Sorcerers are skipped here as well as in the onCast filter.
        if (target instanceof EsotericSorcererEntity) {
            return;
        }

        int maxChains = getMaxActiveChains();
        int existingChains = EsotericShackleEntity.getBindingChainCount(target);
        // Adds only what still fits under the cap: 5 chains per cast, a cap of 9 and 7 existing
        // chains give min(5, 2) = 2; with 9 or more existing, the max with 0 stops the count going
        // negative.
        int count = Math.min(getChainCount(spellLevel), Math.max(0, maxChains - existingChains));
        if (count <= 0) {
            return;
        }

        // Computed once per target, so every chain from one cast shares the same health,
        // reductions and duration.
        float health = getChainHealth(spellLevel, caster);
        float healingPercentReduction = getChainHealingPercentReduction(caster);
        float healingFlatReduction = getChainHealingFlatReduction();
        int duration = getDurationTicks(spellLevel, caster);
        Vec3 center = target.m_20191_().m_82399_();
        // The 0.1 floor keeps circles off the exact centre even if the setting is zero or
        // negative.
        double spawnRadius = Math.max(0.1D, getSpawnRadius());
        double spawnHeight = getSpawnHeight();
        RandomSource random = target.m_217043_();
        for (int i = 0; i < count; i++) {
            // With the default radius of 3.0, each circle lands at a random angle 2.25 to 3.0
            // blocks out and 1.15 to 1.35 blocks above the centre, so chains from one cast do not
            // overlap.
            double angle = random.m_188500_() * Math.PI * 2.0D;
            double radial = spawnRadius * (0.75D + random.m_188500_() * 0.25D);
            double y = spawnHeight + (random.m_188500_() - 0.5D) * 0.2D;
            Vec3 startPos = center.m_82520_(Math.cos(angle) * radial, y, Math.sin(angle) * radial);

            // The circle is built first so that its id can go into the shackle's constructor, and
            // the shackle's id is then written back into the circle, linking the two both ways.
            EsotericShackleCircleEntity circle = new EsotericShackleCircleEntity(level, target, startPos);
            EsotericShackleEntity shackle = new EsotericShackleEntity(
                    level,
                    caster,
                    target,
                    startPos,
                    health,
                    duration,
                    circle.m_19879_(),
                    healingPercentReduction,
                    healingFlatReduction
            );
            circle.setChainId(shackle.m_19879_());

            // Both entities are added only after they are linked, so neither enters the world
            // without its partner's id.
            level.m_7967_(circle);
            level.m_7967_(shackle);
        }
    }

    /**
     * Grows one block per level above 1: level 1 gives 3, level 6 gives 8.
     */
    public static float getRadius(int spellLevel) {
        return 3.0F + Math.max(0, spellLevel - 1);
    }

    public int getChainCount(int spellLevel) {
        // For example, a rarity value of 3 gives a bonus of 2, so with the defaults 3 + 2 × 1 = 5
        // chains; the outer max with 0 stops negative settings from producing a negative count.
        int rarityBonus = Math.max(0, getRarity(spellLevel).getValue() - 1);
        return Math.max(0, BSSpellData.getInt(SPELL_KEY, "baseChainCount", DEFAULT_BASE_CHAIN_COUNT)
                + rarityBonus * BSSpellData.getInt(SPELL_KEY, "chainCountPerRarity", DEFAULT_CHAIN_COUNT_PER_RARITY));
    }

    /**
     * Floored at 1, so a zero or negative setting still allows one chain per target.
     */
    public static int getMaxActiveChains() {
        return Math.max(1, BSSpellData.getInt(SPELL_KEY, "maxActiveChains", DEFAULT_MAX_ACTIVE_CHAINS));
    }

    /**
     * Level 4 with the defaults gives (10 + 3 × 2) = 16, then multiplied by the caster's barrier
     * power; a power of 1.5 gives 24 health.
     */
    public static float getChainHealth(int spellLevel, LivingEntity caster) {
        return (BSSpellData.getFloat(SPELL_KEY, "baseChainHealth", DEFAULT_BASE_CHAIN_HEALTH)
                + Math.max(0, spellLevel - 1) * BSSpellData.getFloat(SPELL_KEY, "chainHealthPerLevel", DEFAULT_CHAIN_HEALTH_PER_LEVEL))
                * BSSpellUtils.getTotalBarrierPower(BSSpellUtils.getConfiguredSchoolOf(SPELL_KEY), caster);
    }

    public static float getChainHealingPercentReduction(LivingEntity caster) {
        float ratio = BSSpellData.getFloat(SPELL_KEY, "chainHealingPercentPerSpellPower",
                DEFAULT_CHAIN_HEALING_PERCENT_PER_SPELL_POWER);
        // For example, a ratio of 0.1 and a barrier power of 2.0 give 0.2; negative products are
        // clamped to 0.
        return Math.max(0.0F, ratio
                * BSSpellUtils.getTotalBarrierPower(BSSpellUtils.getConfiguredSchoolOf(SPELL_KEY), caster));
    }

    public static float getChainHealingFlatReduction() {
        return Math.max(0.0F, BSSpellData.getFloat(
                SPELL_KEY,
                "chainHealingFlatReduction",
                DEFAULT_CHAIN_HEALING_FLAT_REDUCTION
        ));
    }

    /**
     * Delegates scaling to the shared barrier duration helper; getUniqueInfo divides the result by
     * 20 to display seconds.
     */
    public static int getDurationTicks(int spellLevel, LivingEntity caster) {
        return BSSpellUtils.getScaledBarrierDurationTicks(
                BSSpellUtils.getConfiguredSchoolOf(SPELL_KEY),
                spellLevel,
                caster,
                10,
                4
        );
    }

    public static float getSpawnRadius() {
        return BSSpellData.getFloat(SPELL_KEY, "spawnRadius", DEFAULT_SPAWN_RADIUS) * 2.0F;
    }

    public static float getSpawnHeight() {
        return BSSpellData.getFloat(SPELL_KEY, "spawnHeight", DEFAULT_SPAWN_HEIGHT);
    }

    public static float getLockHeight() {
        return BSSpellData.getFloat(SPELL_KEY, "lockHeight", DEFAULT_LOCK_HEIGHT);
    }

    /**
     * Point the chains pull toward: the target's position raised by the configured lock height.
     */
    public static Vec3 getLockPoint(LivingEntity target) {
        return target.m_20182_().m_82520_(0.0D, getLockHeight(), 0.0D);
    }

    public static float getCircleScale() {
        // Negative settings are clamped to 0; there is no upper bound.
        return Math.max(0.0F, BSSpellData.getFloat(SPELL_KEY, "circleScale", DEFAULT_CIRCLE_SCALE));
    }

    public static float getCircleRotationSpeed() {
        return BSSpellData.getFloat(SPELL_KEY, "circleRotationSpeed", DEFAULT_CIRCLE_ROTATION_SPEED);
    }

    public static float getCircleOpacity() {
        // Clamped to the range 0 to 1, so out-of-range settings cannot produce an invalid alpha.
        return Math.max(0.0F, Math.min(1.0F, BSSpellData.getFloat(SPELL_KEY, "circleOpacity", DEFAULT_CIRCLE_OPACITY)));
    }

    /**
     * Converts the 0xRRGGBB value to a float vector and back into the packed form that
     * TargetedAreaEntity expects.
     */
    private static int packColor(int color) {
        return Utils.packRGB(colorVector(color));
    }

    private static Vector3f colorVector(int color) {
        return new Vector3f(
                ((color >> 16) & 255) / 255.0F,
                ((color >> 8) & 255) / 255.0F,
                (color & 255) / 255.0F
        );
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        // Each tooltip line uses the same getters as the cast itself, so the displayed radius,
        // chain count, health and duration follow any configuration changes.
        return List.of(
                Component.m_237110_("ui.esoteric_spell.radius", Utils.stringTruncation(getRadius(spellLevel), 1)),
                Component.m_237110_("ui.esoteric_spell.shackle_count", getChainCount(spellLevel)),
                Component.m_237110_("ui.esoteric_spell.shackle_health", Utils.stringTruncation(getChainHealth(spellLevel, caster), 1)),
                Component.m_237110_("ui.esoteric_spell.duration", Utils.stringTruncation(getDurationTicks(spellLevel, caster) / 20.0F, 1))
        );
    }
}
