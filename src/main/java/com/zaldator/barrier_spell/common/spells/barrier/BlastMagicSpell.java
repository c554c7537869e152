/*
 * A long-cast barrier spell that locks onto a living target and then damages every living entity
 * within a horizontal radius of it. Before the cast, checkPreCastConditions picks the target from
 * the library's targeting data or from its own raycast, rejects allies, spawns a target-area ring,
 * and stores both the target and the ring in the cast data. When the cast finishes, onCast reads
 * that stored target again (falling back to a fresh raycast), applies damage, and applies an
 * optional pull when the zeroing ring is equipped. It then spawns particles and notifies the
 * player-only cannon and familiar handlers. Radius, damage, cast time, range and box inflation
 * come from registered data entries, with the constants used as defaults.
 */
package com.zaldator.barrier_spell.common.spells.barrier;

import com.zaldator.barrier_spell.config.BSCommonConfig;
import com.zaldator.barrier_spell.config.BSSpellData;
import com.zaldator.barrier_spell.item.RisingInoliaRingHelper;
import com.zaldator.barrier_spell.registries.BSDamageTypeRegistry;
import com.zaldator.barrier_spell.registries.BSSchoolRegistry;
import com.zaldator.barrier_spell.trial.EsotericTrialManager;
import com.zaldator.barrier_spell.util.BSDamageSources;
import com.zaldator.barrier_spell.util.BSSpellRaycastBuilder;
import com.zaldator.barrier_spell.util.BSSpellUtils;

import io.redspace.ironsspellbooks.api.config.DefaultConfig;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.AutoSpellConfig;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.api.util.Utils;
import io.redspace.ironsspellbooks.capabilities.magic.TargetEntityCastData;
import io.redspace.ironsspellbooks.entity.spells.target_area.TargetedAreaEntity;
import io.redspace.ironsspellbooks.spells.TargetedTargetAreaCastData;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * 以锁定敌人为中心产生爆发伤害的吟唱法术。
 */
@AutoSpellConfig
public class BlastMagicSpell extends AbstractBarrierSpell {

    public static final String SPELL_KEY = "blast_magic";
    public static final int COLOR = 0xDF0000;
    public static final int CAST_TIME_TICKS = 40;

    /**
     * The namespace and key here must match the "esoteric_spell:" + SPELL_KEY string that
     * getIndicatorRadius uses to look up this spell.
     */
    private final ResourceLocation spellId = new ResourceLocation("esoteric_spell", SPELL_KEY);
    private static final int DEFAULT_MAX_LEVEL = 8;
    private static final int BASE_MANA = 40;
    private static final int MANA_PER_LEVEL = 5;
    private static final int COOLDOWN_SECONDS = 12;
    private static final float BASE_RADIUS = 3.0F;
    private static final float RADIUS_PER_LEVEL = 0.5F;
    private static final float BASE_DAMAGE = 10.0F;
    private static final float DAMAGE_PER_LEVEL = 1.0F;
    private static final int TARGET_AREA_COLOR = COLOR;
    private static final float TARGET_RANGE = 32.0F;
    private static final float TARGET_INFLATION = 0.35F;

    private final DefaultConfig defaultConfig = new DefaultConfig()
            .setMinRarity(SpellRarity.UNCOMMON)
            .setSchoolResource(BSSchoolRegistry.BARRIER_RESOURCE)
            .setMaxLevel(DEFAULT_MAX_LEVEL)
            .setCooldownSeconds(COOLDOWN_SECONDS)
            .build();

    public BlastMagicSpell() {
        // Spell power is set to 0 here, and damage comes from getDamage's own scaling instead.
        this.manaCostPerLevel = MANA_PER_LEVEL;
        this.baseManaCost = BASE_MANA;
        this.castTime = CAST_TIME_TICKS;
        this.baseSpellPower = 0;
        this.spellPowerPerLevel = 0;
        // Each registerData key must match the key string used in the later dataInt, dataFloat or
        // BSSpellData reads for the same value.
        registerData(SPELL_KEY, "castTimeTicks", CAST_TIME_TICKS, "[法术·引爆] 吟唱时间，单位为 tick；20 tick 等于 1 秒。");
        registerData(SPELL_KEY, "baseRadius", BASE_RADIUS, "[法术·引爆] 1 级爆炸的基础半径，单位为格。");
        registerData(SPELL_KEY, "radiusPerLevel", RADIUS_PER_LEVEL, "[法术·引爆] 2 级起每提升 1 级增加的爆炸半径，单位为格。");
        registerData(SPELL_KEY, "baseDamage", BASE_DAMAGE, "[法术·引爆] 1 级爆炸的基础秘法法术伤害，之后会计算法术强度与秘法法术强度。");
        registerData(SPELL_KEY, "damagePerLevel", DAMAGE_PER_LEVEL, "[法术·引爆] 2 级起每提升 1 级增加的基础伤害。");
        registerData(SPELL_KEY, "targetRange", TARGET_RANGE, "[法术·引爆] 准星可选中目标的最大距离，单位为格。");
        registerData(SPELL_KEY, "targetInflation", TARGET_INFLATION, "[法术·引爆] 选取目标时对实体碰撞箱额外扩大的数值；提高后更容易锁定较小目标。");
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

    @Override
    public int getCastTime(int spellLevel) {
        // The spell level is ignored, so every level uses the same configured cast time.
        return dataInt(SPELL_KEY, "castTimeTicks", CAST_TIME_TICKS);
    }

    public Optional<SoundEvent> getCastStartSound() {
        return BarrierSpellHelper.fortifyCastStartSound();
    }

    public Optional<SoundEvent> getCastFinishSound() {
        return BarrierSpellHelper.fortifyCastFinishSound();
    }

    public boolean checkPreCastConditions(Level level, int spellLevel, LivingEntity caster, MagicData playerMagicData) {
        // With no magic data there is nowhere to store the target, so the check only asks whether
        // the raycast finds one.
        if (playerMagicData == null) {
            return findTarget(caster) != null;
        }

        // The range is truncated to an int for the library helper, so a configured 32.9 becomes 32
        // here. findTarget still uses the full float value.
        boolean hasTarget = Utils.preCastTargetHelper(level, caster, playerMagicData, this, (int) getTargetRange(), getTargetInflation());
        if (!hasTarget) {
            return false;
        }

        // The target the library stored is preferred, and it can only be resolved on a
        // ServerLevel. The raycast is the fallback.
        LivingEntity target = null;
        if (level instanceof ServerLevel serverLevel
                && playerMagicData.getAdditionalCastData() instanceof TargetEntityCastData targetData) {
            target = targetData.getTarget(serverLevel);
        }
        if (target == null) {
            target = findTarget(caster);
        }
        if (BarrierSpellHelper.rejectAllyTarget(caster, target)) {
            return false;
        }
        if (target != null) {
            // The ring uses the same getRadius as the real blast, so it shows the actual damage
            // area at this level.
            TargetedAreaEntity targetArea = TargetedAreaEntity.createTargetAreaEntity(
                    level,
                    target.m_20182_(),
                    getRadius(spellLevel, caster),
                    packColor(TARGET_AREA_COLOR),
                    target
            );
            // Overwrites the cast data so the ring travels with the target until onCast.
            playerMagicData.setAdditionalCastData(new TargetedTargetAreaCastData(target, targetArea));
            BarrierSpellHelper.notifyTargetLocked(caster, target, this);
        }
        // Returns false when no target was found, which blocks the cast.
        return target != null;
    }

    @Override
    public void onCast(Level level, int spellLevel, LivingEntity caster, CastSource castSource, MagicData playerMagicData) {
        // The stored target is re-read and reset here. A target that died during the cast falls
        // through to a new raycast.
        LivingEntity target = getTargetFromCastData(level, playerMagicData);
        if (target == null) {
            target = findTarget(caster);
        }
        // Allies are checked again because a raycast fallback target never went through
        // rejectAllyTarget.
        if (target == null || BSSpellUtils.isBarrierAlly(caster, target, true)) {
            return;
        }

        float radius = getRadius(spellLevel, caster);
        float damage = getDamage(spellLevel, caster);
        Vec3 lockedCenter = EsotericTrialManager.getLockedTrialGroundPosition(caster, SPELL_KEY);
        // During a trial, a locked ground position replaces the target's position as the blast
        // centre.
        Vec3 blastCenter = lockedCenter != null ? lockedCenter : target.m_20182_();

        // The box spans the radius on X and Z and only 1 block above and below the centre. The
        // predicate then cuts it down to a circle. For a radius of 3, an entity offset by (2, 2)
        // has distSq 8 ≤ 9 and is hit, while one at (3, 3) has distSq 18 and is skipped even
        // though it is inside the box. The filter excludes only the caster and entities that are
        // not alive.
        float radiusSqr = radius * radius;
        List<LivingEntity> affectedTargets = level.m_6443_(
                LivingEntity.class,
                new AABB(blastCenter.m_82492_(radius, 1.0, radius), blastCenter.m_82520_(radius, 1.0, radius)),
                entity -> entity != caster && entity.m_6084_() && horizontalDistanceSq(entity, blastCenter) <= radiusSqr
        );
        for (LivingEntity affectedTarget : affectedTargets) {
            // The damage call runs inside the spell-key context, so code reached from applyDamage
            // can tell which spell caused it.
            BSSpellUtils.runWithSpellKey(SPELL_KEY, () ->
                    BSDamageSources.applyDamage(affectedTarget, damage, BSDamageTypeRegistry.BARRIER_MAGIC, caster, caster));
            if (RisingInoliaRingHelper.isZeroingEquipped(caster)
                    && BSCommonConfig.RISING_RING_ZEROING_BLAST_ENABLED.get()) {
                Vec3 toCenter = blastCenter.m_82546_(affectedTarget.m_20182_());
                // Targets within 0.01 blocks of the centre are skipped so that normalize() is
                // never called on a near-zero vector.
                if (toCenter.m_82556_() > 1.0E-4) {
                    Vec3 pull = toCenter.m_82541_().m_82490_(BSCommonConfig.RISING_RING_ZEROING_BLAST_PULL_STRENGTH.get());
                    // The vertical pull is raised to at least 0.05, so pulled targets are always
                    // lifted slightly.
                    affectedTarget.m_5997_(pull.f_82479_, Math.max(0.05, pull.f_82480_), pull.f_82481_);
                    // Marks the entity so its changed velocity is sent to clients.
                    affectedTarget.f_19812_ = true;
                }
            }
        }
        spawnBlastParticles(level, blastCenter, radius);
        // The cannon and familiar hooks accept only a Player. The target is passed to the familiar
        // hook as a UUID, with the radius and damage already computed.
        if (caster instanceof Player player) {
            float manaCost = getManaCost(spellLevel);
            CannonMagicState.onBarrierSpellCast(player, manaCost, getCastTime(spellLevel));
            FamiliaSymphonyHandler.tryCopyBlast(level, player, spellLevel, target.m_20148_(), radius, damage, getCastTime(spellLevel));
        }

        // The base onCast runs last, after all blast effects.
        super.onCast(level, spellLevel, caster, castSource, playerMagicData);
    }

    private LivingEntity getTargetFromCastData(Level level, MagicData magicData) {
        if (magicData == null
                || !(magicData.getAdditionalCastData() instanceof TargetEntityCastData targetData)
                || !(level instanceof ServerLevel serverLevel)) {
            return null;
        }

        LivingEntity target = targetData.getTarget(serverLevel);
        // Resetting the data stops a stale target from carrying over into a later cast.
        targetData.reset();
        return target != null && target.m_6084_() ? target : null;
    }

    private LivingEntity findTarget(LivingEntity caster) {
        Level level = caster.m_9236_();
        // Blocks are checked, so a wall between the caster and an entity stops the entity from
        // being selected.
        HitResult hitResult = BSSpellRaycastBuilder.begin(level, caster)
                .range(getTargetRange())
                .checkForBlocks(true)
                .bbInflation(getTargetInflation())
                .build();
        if (hitResult instanceof EntityHitResult entityHitResult
                && entityHitResult.m_82443_() instanceof LivingEntity living
                && living != caster) {
            return living;
        }
        return null;
    }

    private static float horizontalDistanceSq(LivingEntity entity, Vec3 center) {
        double dx = entity.m_20185_() - center.f_82479_;
        double dz = entity.m_20189_() - center.f_82481_;
        // Height is ignored, so vertical reach is limited only by the ±1 block query box.
        return (float) (dx * dx + dz * dz);
    }

    private static void spawnBlastParticles(Level level, Vec3 center, float radius) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        // For a radius of 3, this gives max(24, 54) = 54 main particles and max(6, 9) = 9
        // secondary particles. The spread scales with the radius.
        int particleCount = Math.max(24, (int) (radius * 18.0F));
        serverLevel.m_8767_(
                ParticleTypes.f_123744_,
                center.f_82479_,
                center.f_82480_ + 0.6,
                center.f_82481_,
                particleCount,
                radius * 0.45,
                0.15,
                radius * 0.45,
                0.03
        );
        serverLevel.m_8767_(
                ParticleTypes.f_123756_,
                center.f_82479_,
                center.f_82480_ + 0.2,
                center.f_82481_,
                Math.max(6, (int) (radius * 3.0F)),
                radius * 0.25,
                0.1,
                radius * 0.25,
                0.01
        );
    }

    private float getRadius(int spellLevel, LivingEntity caster) {
        // Scales the configured base and per-level radius. When the zeroing ring is equipped and
        // enabled in the config, a configured multiplier is applied on top.
        float radius = BSSpellUtils.getScaledBarrierRadius(this, spellLevel, caster, dataFloat(SPELL_KEY, "baseRadius", BASE_RADIUS), dataFloat(SPELL_KEY, "radiusPerLevel", RADIUS_PER_LEVEL));
        if (RisingInoliaRingHelper.isZeroingEquipped(caster)
                && BSCommonConfig.RISING_RING_ZEROING_BLAST_ENABLED.get()) {
            radius *= BSCommonConfig.RISING_RING_ZEROING_BLAST_RADIUS_MULTIPLIER.get().floatValue();
        }
        return radius;
    }

    /**
     * 与 getRadius 计算方式一致的静态入口，供锁定指示环读取爆炸半径。
     */
    public static float getIndicatorRadius(int spellLevel, LivingEntity caster) {
        // This static version cannot use this, so it finds the spell instance by its id string.
        float radius = BSSpellUtils.getScaledBarrierRadius(BSSpellUtils.findSpellById("esoteric_spell:" + SPELL_KEY), spellLevel, caster, dataFloat(SPELL_KEY, "baseRadius", BASE_RADIUS), dataFloat(SPELL_KEY, "radiusPerLevel", RADIUS_PER_LEVEL));
        if (RisingInoliaRingHelper.isZeroingEquipped(caster)
                && BSCommonConfig.RISING_RING_ZEROING_BLAST_ENABLED.get()) {
            radius *= BSCommonConfig.RISING_RING_ZEROING_BLAST_RADIUS_MULTIPLIER.get().floatValue();
        }
        return radius;
    }

    private float getDamage(int spellLevel, LivingEntity caster) {
        // Uses this spell's school, so school-specific power also affects the result.
        return BSSpellUtils.getFullyScaledBarrierValue(getSchoolType(), spellLevel, caster, dataFloat(SPELL_KEY, "baseDamage", BASE_DAMAGE), dataFloat(SPELL_KEY, "damagePerLevel", DAMAGE_PER_LEVEL));
    }

    private static float getTargetRange() {
        // Static reads through BSSpellData with the same keys that were registered in the
        // constructor.
        return BSSpellData.getFloat(SPELL_KEY, "targetRange", TARGET_RANGE);
    }

    private static float getTargetInflation() {
        return BSSpellData.getFloat(SPELL_KEY, "targetInflation", TARGET_INFLATION);
    }

    public Vector3f getTargetingColor() {
        // The same channels as COLOR (0xDF0000), written out as 0–1 floats.
        return new Vector3f(0xDF / 255.0F, 0x00 / 255.0F, 0x00 / 255.0F);
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        float radius = getRadius(spellLevel, caster);
        float damage = getDamage(spellLevel, caster);
        return List.of(
                Component.m_237110_("ui.esoteric_spell.radius", Utils.stringTruncation(radius, 1)),
                Component.m_237110_("ui.esoteric_spell.damage", Utils.stringTruncation(BSSpellUtils.scaleSpellDamage(this, damage), 1))
        );
    }

    /**
     * Same unpack-and-repack as BarrierSpellHelper.createInstantTargetRing, but without the radius
     * clamp.
     */
    private static int packColor(int color) {
        float r = ((color >> 16) & 0xFF) / 255.0F;
        float g = ((color >> 8) & 0xFF) / 255.0F;
        float b = (color & 0xFF) / 255.0F;
        return Utils.packRGB(new Vector3f(r, g, b));
    }
}
