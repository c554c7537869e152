/*
 * Summons a StormAoeEntity as a long-cast, rare barrier spell. Before casting,
 * checkPreCastConditions raycasts for a non-ally living target. If it finds one it stores
 * TargetedTargetAreaCastData and notifies the lock; otherwise it stores a fixed point as
 * TargetAreaCastData, in both cases with a coloured TargetedAreaEntity marking the area. onCast
 * resolves the final point in this order: active trial target, locked target, stored centre, fresh
 * raycast. It then clears the caster's earlier matching storm and spawns a new one whose radius,
 * duration, damage and pull come from config, an equipped ring and trial state. Player casters
 * also pass the same values to CannonMagicState and FamiliaSymphonyHandler.tryCopyStorm.
 */
package com.zaldator.barrier_spell.common.spells.barrier;

import com.zaldator.barrier_spell.config.BSCommonConfig;
import com.zaldator.barrier_spell.entity.barrier.StormAoeEntity;
import com.zaldator.barrier_spell.entity.mobs.EsotericSorcererEntity;
import com.zaldator.barrier_spell.item.RisingInoliaRingHelper;
import com.zaldator.barrier_spell.registries.BSSchoolRegistry;
import com.zaldator.barrier_spell.trial.EsotericTrialManager;
import com.zaldator.barrier_spell.util.BSSpellRaycastBuilder;
import com.zaldator.barrier_spell.util.BSSpellUtils;
import com.zaldator.barrier_spell.util.SpellEntitySourceContext;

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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

@AutoSpellConfig
public class StormMagicSpell extends AbstractBarrierSpell {
    public static final String SPELL_KEY = "storm_magic";
    public static final int COLOR = 0x00FF80;
    /**
     * Default cast time in ticks; getCastTime returns the configured castTimeTicks instead, at
     * every spell level.
     */
    public static final int CAST_TIME_TICKS = 40;

    private static final int DEFAULT_MAX_LEVEL = 6;
    private static final int BASE_MANA = 40;
    private static final int MANA_PER_LEVEL = 10;
    private static final int COOLDOWN_SECONDS = 20;

    private static final int BASE_DURATION_SECONDS = 12;
    private static final int DURATION_PER_LEVEL_SECONDS = 2;
    /**
     * Upper bound in seconds applied by capMaxDuration; a non-positive configured value disables
     * it.
     */
    private static final int MAX_DURATION_SECONDS = 60;
    private static final float BASE_RADIUS = 2.0F;
    private static final float RADIUS_PER_LEVEL = 0.5F;
    private static final float BASE_DAMAGE = 3.0F;
    private static final float DAMAGE_PER_LEVEL = 0.5F;
    /**
     * Raycast reach in blocks and extra hitbox inflation, shared by findTargetedEntity and
     * getPointerPosition.
     */
    private static final float TARGET_RANGE = 32.0F;
    private static final float TARGET_INFLATION = 0.15F;
    /**
     * Pull starts at this value at level 1 and gains PULL_ACCELERATION_PER_LEVEL for each level
     * above it.
     */
    private static final float BASE_PULL_ACCELERATION = 0.102F;
    private static final float PULL_ACCELERATION_PER_LEVEL = 0.005F;

    private final ResourceLocation spellId = new ResourceLocation("esoteric_spell", SPELL_KEY);

    /**
     * Rare minimum rarity, six levels and a 20-second cooldown.
     */
    private final DefaultConfig defaultConfig = new DefaultConfig()
            .setMinRarity(SpellRarity.RARE)
            .setSchoolResource(BSSchoolRegistry.BARRIER_RESOURCE)
            .setMaxLevel(DEFAULT_MAX_LEVEL)
            .setCooldownSeconds(COOLDOWN_SECONDS)
            .build();

    public StormMagicSpell() {
        this.baseManaCost = BASE_MANA;
        this.manaCostPerLevel = MANA_PER_LEVEL;
        // This field is not what callers of getCastTime see, because the override reads the config
        // key instead.
        this.castTime = CAST_TIME_TICKS;
        this.baseSpellPower = 0;
        this.spellPowerPerLevel = 0;

        // Each key here must match a later dataInt or dataFloat read, whose fallback repeats the
        // same constant.
        registerData(SPELL_KEY, "castTimeTicks", CAST_TIME_TICKS,
                "[\u6cd5\u672f\u00b7\u66b4\u98ce] \u541f\u5531\u65f6\u95f4\uff0c\u5355\u4f4d\u4e3a tick\u3002");
        registerData(SPELL_KEY, "baseDurationSeconds", BASE_DURATION_SECONDS,
                "[\u6cd5\u672f\u00b7\u66b4\u98ce] 1 \u7ea7\u57fa\u7840\u6301\u7eed\u65f6\u95f4\uff0c\u5355\u4f4d\u4e3a\u79d2\uff1b\u6700\u7ec8\u4f1a\u8ba1\u7b97\u6cd5\u672f\u5f3a\u5ea6\u3002");
        registerData(SPELL_KEY, "durationPerLevelSeconds", DURATION_PER_LEVEL_SECONDS,
                "[\u6cd5\u672f\u00b7\u66b4\u98ce] 2 \u7ea7\u8d77\u6bcf\u7ea7\u589e\u52a0\u7684\u57fa\u7840\u6301\u7eed\u65f6\u95f4\uff0c\u5355\u4f4d\u4e3a\u79d2\u3002");
        registerData(SPELL_KEY, "maxDurationSeconds", MAX_DURATION_SECONDS,
                "[\u6cd5\u672f\u00b7\u66b4\u98ce] \u6301\u7eed\u65f6\u95f4\u7684\u6700\u5927\u503c\uff08\u4e0a\u9650\uff09\uff0c\u5355\u4f4d\u4e3a\u79d2\uff1a\u65e0\u8bba\u7b49\u7ea7\u4e0e\u6cd5\u672f\u5f3a\u5ea6\u5982\u4f55\uff0c"
                        + "\u8ba1\u7b97\u51fa\u7684\u6301\u7eed\u65f6\u95f4\u90fd\u4e0d\u4f1a\u8d85\u8fc7\u8be5\u503c\u3002\u8bbe\u4e3a 0 \u6216\u8d1f\u6570\u8868\u793a\u4e0d\u9650\u5236\u3002");
        registerData(SPELL_KEY, "baseRadius", BASE_RADIUS,
                "[\u6cd5\u672f\u00b7\u66b4\u98ce] 1 \u7ea7\u57fa\u7840\u8303\u56f4\u534a\u5f84\uff0c\u5355\u4f4d\u4e3a\u683c\u3002");
        registerData(SPELL_KEY, "radiusPerLevel", RADIUS_PER_LEVEL,
                "[\u6cd5\u672f\u00b7\u66b4\u98ce] 2 \u7ea7\u8d77\u6bcf\u7ea7\u589e\u52a0\u7684\u57fa\u7840\u8303\u56f4\u534a\u5f84\uff0c\u5355\u4f4d\u4e3a\u683c\u3002");
        registerData(SPELL_KEY, "baseDamage", BASE_DAMAGE,
                "[\u6cd5\u672f\u00b7\u66b4\u98ce] 1 \u7ea7\u6bcf\u6b21\u4f24\u5bb3\u5224\u5b9a\u7684\u57fa\u7840\u79d8\u6cd5\u6cd5\u672f\u4f24\u5bb3\u3002");
        registerData(SPELL_KEY, "damagePerLevel", DAMAGE_PER_LEVEL,
                "[\u6cd5\u672f\u00b7\u66b4\u98ce] 2 \u7ea7\u8d77\u6bcf\u7ea7\u589e\u52a0\u7684\u57fa\u7840\u4f24\u5bb3\u3002");
        registerData(SPELL_KEY, "targetRange", TARGET_RANGE,
                "[\u6cd5\u672f\u00b7\u66b4\u98ce] \u51c6\u661f\u9009\u53d6\u76ee\u6807\u7684\u6700\u5927\u8ddd\u79bb\uff0c\u5355\u4f4d\u4e3a\u683c\u3002");
        registerData(SPELL_KEY, "targetInflation", TARGET_INFLATION,
                "[\u6cd5\u672f\u00b7\u66b4\u98ce] \u9009\u53d6\u76ee\u6807\u65f6\u989d\u5916\u6269\u5927\u7684\u78b0\u649e\u7bb1\u6570\u503c\u3002");
        registerData(SPELL_KEY, "basePullAcceleration", BASE_PULL_ACCELERATION,
                "[\u6cd5\u672f\u00b7\u66b4\u98ce] 1 \u7ea7\u57fa\u7840\u5438\u5f15\u52a0\u901f\u5ea6\u3002");
        registerData(SPELL_KEY, "pullAccelerationPerLevel", PULL_ACCELERATION_PER_LEVEL,
                "[\u6cd5\u672f\u00b7\u66b4\u98ce] 2 \u7ea7\u8d77\u6bcf\u7ea7\u589e\u52a0\u7684\u5438\u5f15\u52a0\u901f\u5ea6\u3002");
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
    public boolean checkPreCastConditions(Level world, int spellLevel, LivingEntity caster, MagicData playerMagicData) {
        // Without magic data there is nowhere to store a target, so the cast is allowed and onCast
        // falls back to the trial target or a fresh raycast.
        if (playerMagicData == null) {
            return true;
        }

        LivingEntity target = findTargetedEntity(world, caster);
        if (target != null && BSSpellUtils.isBarrierAlly(caster, target, true)) {
            target = null;
        }

        // Centres the preview on the locked target's position, or else on where the aiming ray
        // hit.
        Vec3 effectPos = target != null ? target.m_20182_() : getPointerPosition(world, caster);
        if (target != null) {
            TargetedAreaEntity targetEntity = TargetedAreaEntity.createTargetAreaEntity(
                    world,
                    effectPos,
                    getRadius(spellLevel, caster),
                    packColor(COLOR),
                    target);
            // This cast data is read back and reset in getTargetPosition when the cast completes.
            playerMagicData.setAdditionalCastData(new TargetedTargetAreaCastData(target, targetEntity));
            BarrierSpellHelper.notifyTargetLocked(caster, target, this);
        } else {
            TargetedAreaEntity targetEntity = TargetedAreaEntity.createTargetAreaEntity(
                    world,
                    effectPos,
                    getRadius(spellLevel, caster),
                    packColor(COLOR));
            // Stores a fixed centre, so the storm lands where the caster was aiming when casting
            // began, not where they aim at the end.
            playerMagicData.setAdditionalCastData(new TargetAreaCastData(effectPos, targetEntity));
        }
        return true;
    }

    @Override
    public Vector3f getTargetingColor() {
        return colorVector(COLOR);
    }

    @Override
    public void onCast(Level world, int spellLevel, LivingEntity caster, CastSource castSource, MagicData playerMagicData) {
        Vec3 targetPos = getTargetPosition(world, caster, playerMagicData);
        // The adjusted point is used both for the spawned storm and for the copy, so both share
        // the same position.
        targetPos = Utils.moveToRelativeGroundLevel(world, targetPos, 6);

        // Runs before the new storm is created, so the new storm can never match its own
        // replacement check.
        replaceOwnedStorm(world, caster);
        StormAoeEntity storm = new StormAoeEntity(
                world,
                caster,
                targetPos,
                getRadius(spellLevel, caster),
                getDurationTicks(spellLevel, caster),
                getDamage(spellLevel, caster),
                getPullAcceleration(spellLevel, caster));
        storm.m_6593_(Component.m_237115_("spell.esoteric_spell.storm_magic"));
        storm.m_20340_(false);
        // The storm is named with its translatable spell name and configured before it is handed
        // to the level.
        world.m_7967_(storm);
        if (caster instanceof Player player) {
            CannonMagicState.onBarrierSpellCast(player, getManaCost(spellLevel), getCastTime(spellLevel));
            // The getters are called again here and reread config, so these values equal the
            // storm's as long as config does not change during the cast.
            FamiliaSymphonyHandler.tryCopyStorm(
                    world,
                    player,
                    spellLevel,
                    targetPos,
                    getRadius(spellLevel, caster),
                    getDurationTicks(spellLevel, caster),
                    getDamage(spellLevel, caster),
                    getPullAcceleration(spellLevel, caster),
                    getCastTime(spellLevel));
        }

        super.onCast(world, spellLevel, caster, castSource, playerMagicData);
    }

    /**
     * An active trial target overrides any aiming, so a trial caster always centres on it.
     */
    private Vec3 getTargetPosition(Level world, LivingEntity caster, MagicData playerMagicData) {
        LivingEntity trialTarget = EsotericTrialManager.getTrialTarget(caster);
        if (trialTarget != null) {
            return trialTarget.m_20182_();
        }

        if (playerMagicData != null
                && playerMagicData.getAdditionalCastData() instanceof TargetedTargetAreaCastData targetCastData
                && world instanceof ServerLevel serverLevel) {
            LivingEntity target = targetCastData.getTarget(serverLevel);
            // Reset after reading so a later cast cannot reuse a stale lock; if the target can no
            // longer be resolved, the later checks decide the position.
            targetCastData.reset();
            if (target != null) {
                return target.m_20182_();
            }
        }

        if (playerMagicData != null
                && playerMagicData.getAdditionalCastData() instanceof TargetAreaCastData targetCastData) {
            return targetCastData.getCenter();
        }

        // Reached when there is no magic data or no usable cast data; raycasts again from the
        // caster's current aim.
        return getPointerPosition(world, caster);
    }

    private LivingEntity findTargetedEntity(Level world, LivingEntity caster) {
        // Blocks are checked, so a target behind a wall is not selected; the inflation makes thin
        // hitboxes easier to hit.
        HitResult hitResult = BSSpellRaycastBuilder.begin(world, caster)
                .range(dataFloat(SPELL_KEY, "targetRange", TARGET_RANGE))
                .checkForBlocks(true)
                .bbInflation(dataFloat(SPELL_KEY, "targetInflation", TARGET_INFLATION))
                .build();
        // Rejects the caster itself and any barrier ally, so only a foreign living entity can be
        // locked.
        if (hitResult instanceof EntityHitResult entityHitResult
                && entityHitResult.m_82443_() instanceof LivingEntity livingTarget
                && livingTarget != caster
                && !BSSpellUtils.isBarrierAlly(caster, livingTarget, true)) {
            return livingTarget;
        }
        return null;
    }

    private Vec3 getPointerPosition(Level world, LivingEntity caster) {
        HitResult raycast = BSSpellRaycastBuilder.begin(world, caster)
                .range(dataFloat(SPELL_KEY, "targetRange", TARGET_RANGE))
                .checkForBlocks(true)
                .bbInflation(dataFloat(SPELL_KEY, "targetInflation", TARGET_INFLATION))
                .build();
        // Returns the ray's hit location whether it ended on a block or an entity, so a point is
        // always produced.
        return raycast.m_82450_();
    }

    /**
     * Acts only on the server, where the loop walks every entity the server level yields.
     */
    private void replaceOwnedStorm(Level world, LivingEntity caster) {
        if (!(world instanceof ServerLevel serverLevel)) {
            return;
        }

        // Uses the active SpellEntitySourceContext UUID if one is set, otherwise the caster's own
        // UUID.
        UUID sourceUUID = SpellEntitySourceContext.currentOr(caster.m_20148_());
        for (Entity entity : serverLevel.m_8583_()) {
            // Matches only storms owned by this caster with the same replacement source, so storms
            // created under a different source context coexist with this one.
            if (entity instanceof StormAoeEntity storm
                    && storm.getOwnerUUID().isPresent()
                    && storm.getOwnerUUID().get().equals(caster.m_20148_())
                    && storm.getReplacementSourceUUID().equals(sourceUUID)) {
                storm.m_146870_();
            }
        }
    }

    /**
     * Scales configured radius by spell and caster, then applies the ring multiplier only when the
     * zeroing ring is equipped and the feature is enabled; for example a 4.0 radius with a 1.5
     * multiplier gives 6.0.
     */
    private float getRadius(int spellLevel, LivingEntity caster) {
        float radius = BSSpellUtils.getScaledBarrierRadius(
                this,
                spellLevel,
                caster,
                dataFloat(SPELL_KEY, "baseRadius", BASE_RADIUS),
                dataFloat(SPELL_KEY, "radiusPerLevel", RADIUS_PER_LEVEL));
        return RisingInoliaRingHelper.isZeroingEquipped(caster)
                && BSCommonConfig.RISING_RING_ZEROING_STORM_ENABLED.get()
                ? radius * BSCommonConfig.RISING_RING_ZEROING_STORM_RADIUS_MULTIPLIER.get().floatValue()
                : radius;
    }

    /**
     * Computes ring-adjusted ticks, caps them, then halves them for a sorcerer in an active trial,
     * keeping at least 1 tick. For example 1500 ticks cap to 1200 at the 60-second default, and a
     * trial sorcerer then gets 600.
     */
    private int getDurationTicks(int spellLevel, LivingEntity caster) {
        int durationTicks = BSSpellUtils.getRingAdjustedDurationTicks(
                getSchoolType(),
                spellLevel,
                caster,
                dataFloat(SPELL_KEY, "baseDurationSeconds", BASE_DURATION_SECONDS),
                dataFloat(SPELL_KEY, "durationPerLevelSeconds", DURATION_PER_LEVEL_SECONDS),
                false);
        durationTicks = capMaxDuration(durationTicks);
        return caster instanceof EsotericSorcererEntity sorcerer
                        && EsotericTrialManager.isActive(sorcerer)
                ? Math.max(1, durationTicks / 2)
                : durationTicks;
    }

    // A non-positive configured maximum means the duration is not capped.
    private int capMaxDuration(int durationTicks) {
        float maxSeconds = dataFloat(SPELL_KEY, "maxDurationSeconds", MAX_DURATION_SECONDS);
        if (maxSeconds <= 0.0F) {
            return durationTicks;
        }
        // Converts seconds to ticks with rounding; the floor of 1 keeps a tiny positive maximum
        // such as 0.01 s from producing a zero-tick storm.
        int maxTicks = Math.max(1, Math.round(maxSeconds * 20.0F));
        return Math.min(durationTicks, maxTicks);
    }

    /**
     * The value passed to the storm; the tooltip further scales it with scaleSpellDamage, while
     * onCast passes it unchanged.
     */
    private float getDamage(int spellLevel, LivingEntity caster) {
        return BSSpellUtils.getFullyScaledBarrierValue(
                getSchoolType(),
                spellLevel,
                caster,
                dataFloat(SPELL_KEY, "baseDamage", BASE_DAMAGE),
                dataFloat(SPELL_KEY, "damagePerLevel", DAMAGE_PER_LEVEL));
    }

    private float getPullAcceleration(int spellLevel, LivingEntity caster) {
        // Level 1 adds nothing; level 3 gives 0.102 + 2 × 0.005 = 0.112 before any multiplier.
        float accel = dataFloat(SPELL_KEY, "basePullAcceleration", BASE_PULL_ACCELERATION)
                + Math.max(0, spellLevel - 1) * dataFloat(SPELL_KEY, "pullAccelerationPerLevel", PULL_ACCELERATION_PER_LEVEL);
        accel = RisingInoliaRingHelper.isZeroingEquipped(caster)
                && BSCommonConfig.RISING_RING_ZEROING_STORM_ENABLED.get()
                ? accel * BSCommonConfig.RISING_RING_ZEROING_STORM_PULL_MULTIPLIER.get().floatValue()
                : accel;
        // An active trial sorcerer gets half the pull, matching the halved duration in
        // getDurationTicks.
        return caster instanceof EsotericSorcererEntity sorcerer
                        && EsotericTrialManager.isActive(sorcerer)
                ? accel * 0.5F
                : accel;
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        // Shows duration, radius and damage to one decimal, computed with the same methods the
        // cast uses.
        var durationSeconds = getDurationTicks(spellLevel, caster) / 20.0F;
        var radius = getRadius(spellLevel, caster);
        var damage = BSSpellUtils.scaleSpellDamage(this, getDamage(spellLevel, caster));

        return List.of(
                Component.m_237110_("ui.esoteric_spell.duration",
                        new Object[]{Utils.stringTruncation(durationSeconds, 1)}),
                Component.m_237110_("ui.esoteric_spell.radius",
                        new Object[]{Utils.stringTruncation(radius, 1)}),
                Component.m_237110_("ui.esoteric_spell.damage",
                        new Object[]{Utils.stringTruncation(damage, 1)}));
    }

    /**
     * Converts the hex colour into the packed form TargetedAreaEntity takes, going through the
     * float vector.
     */
    private static int packColor(int color) {
        return Utils.packRGB(colorVector(color));
    }

    private static Vector3f colorVector(int color) {
        // Splits 0xRRGGBB into channels from 0 to 1; 0x00FF80 becomes (0.0, 1.0, about 0.502).
        return new Vector3f(((color >> 16) & 0xFF) / 255.0F, ((color >> 8) & 0xFF) / 255.0F, (color & 0xFF) / 255.0F);
    }
}
