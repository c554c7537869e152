/*
 * Builds spells in which the caster commands owned familiars, found under the "familia_cat_summon"
 * key, to cast at a chosen entity or point. The pre-cast check requires at least one familiar,
 * raycasts for a non-ally living target or else a pointed position, and stores a preview ring with
 * matching cast data in the magic data. onCast reads that data back through getTargetInfo, lowers
 * the point toward the ground, and gives every familiar a FamiliarCommand whose callback calls
 * castFromFamiliar when it fires. Tunables are registered with BSSpellData and read back with the
 * constructor values as fallbacks.
 */
package com.zaldator.barrier_spell.common.spells.barrier;

import com.zaldator.barrier_spell.config.BSSpellData;
import com.zaldator.barrier_spell.entity.barrier.AbstractFamiliarEntity;
import com.zaldator.barrier_spell.registries.BSSchoolRegistry;
import com.zaldator.barrier_spell.util.BSSpellRaycastBuilder;
import com.zaldator.barrier_spell.util.BSSpellUtils;

import io.redspace.ironsspellbooks.api.config.DefaultConfig;
import io.redspace.ironsspellbooks.api.magic.MagicData;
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

public abstract class AbstractTargetedFamiliaSpell extends AbstractBarrierSpell {
    /**
     * Fallback reach of both raycasts; the constructor registers the same 32 blocks as
     * "targetRange".
     */
    private static final float TARGET_RANGE = 32.0f;
    /**
     * Passed to the raycast as bbInflation so entities are hit a little outside their boxes.
     */
    private static final float TARGET_INFLATION = 0.15f;

    private final String spellKey;
    private final int color;
    private final int maxLevel;
    private final int cooldownSeconds;
    private final int castTimeTicks;
    /**
     * The familiar's own casting time, kept apart from castTimeTicks, which sets how long the
     * player casts.
     */
    private final int familiarCastTicks;
    private final float baseRadius;
    private final float radiusPerLevel;
    private final ResourceLocation spellId;
    private final DefaultConfig defaultConfig;

    /**
     * Spell power is zeroed here as in the other barrier spells; mana and player cast time come
     * from the arguments.
     */
    protected AbstractTargetedFamiliaSpell(String spellKey, int color, SpellRarity rarity, int maxLevel, int cooldownSeconds, int castTimeTicks, int baseMana, int manaPerLevel, int familiarCastTicks, float baseRadius, float radiusPerLevel) {
        this.spellKey = spellKey;
        this.color = color;
        this.maxLevel = maxLevel;
        this.cooldownSeconds = cooldownSeconds;
        this.castTimeTicks = castTimeTicks;
        this.familiarCastTicks = familiarCastTicks;
        this.baseRadius = baseRadius;
        this.radiusPerLevel = radiusPerLevel;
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
        // The keys registered here are the ones the getters below read.
        BSSpellData.register(spellKey, "castTimeTicks", castTimeTicks, "[秘法法术数据] 玩家命令使魔时的吟唱时间，单位为 tick。");
        BSSpellData.register(spellKey, "familiarCastTimeTicks", familiarCastTicks, "[秘法法术数据] 使魔收到命令后实际吟唱的基础时间，单位为 tick。");
        BSSpellData.register(spellKey, "targetRange", 32.0, "[秘法法术数据] 选择目标或位置时的最大距离，单位为格。");
        BSSpellData.register(spellKey, "baseRadius", baseRadius, "[秘法法术数据] 1 级基础作用半径。");
        BSSpellData.register(spellKey, "radiusPerLevel", radiusPerLevel, "[秘法法术数据] 2 级起每级增加的作用半径。");
    }

    @Override public CastType getCastType() { return CastType.LONG; }
    @Override public DefaultConfig getDefaultConfig() { return defaultConfig; }
    @Override public ResourceLocation getSpellResource() { return spellId; }
    @Override public int getCastTime(int spellLevel) { return BSSpellData.getInt(spellKey, "castTimeTicks", this.castTimeTicks); }
    @Override public Optional<SoundEvent> getCastStartSound() { return BarrierSpellHelper.fortifyCastStartSound(); }
    @Override public Optional<SoundEvent> getCastFinishSound() { return BarrierSpellHelper.fortifyCastFinishSound(); }

    @Override
    public boolean checkPreCastConditions(Level level, int spellLevel, LivingEntity entity, MagicData magicData) {
        // Familiars are looked up again in onCast, since they can be lost during the long cast.
        List<AbstractFamiliarEntity> familiars = BSSpellUtils.findOwnedFamiliars(level, entity, "familia_cat_summon", true);
        if (familiars.isEmpty()) {
            // The cast fails with no familiar in every case; the message is shown only to a player
            // and only when the level's f_46443_ flag is false.
            if (!level.f_46443_ && entity instanceof Player player) {
                player.m_5661_(Component.m_237115_("ui.esoteric_spell.no_familiar"), true);
            }
            return false;
        }
        // Without magic data nothing is stored, so onCast later falls back to a fresh raycast.
        if (magicData == null) {
            return true;
        }
        LivingEntity target = findTargetedEntity(level, entity);
        // An ally target is dropped, so the preview goes to the pointed position instead.
        if (target != null && BSSpellUtils.isBarrierAlly(entity, target, true)) {
            target = null;
        }
        Vec3 targetPos = target != null ? target.m_20182_() : getPointerPosition(level, entity);
        // A locked target gets cast data holding the entity itself, so onCast can take its
        // position when the cast ends; a free point gets plain area data with a fixed centre.
        if (target != null) {
            TargetedAreaEntity ring = TargetedAreaEntity.createTargetAreaEntity(level, targetPos, getRadius(spellLevel, entity), packColor(color), target);
            magicData.setAdditionalCastData(new TargetedTargetAreaCastData(target, ring));
            BarrierSpellHelper.notifyTargetLocked(entity, target, this);
        } else {
            TargetedAreaEntity ring = TargetedAreaEntity.createTargetAreaEntity(level, targetPos, getRadius(spellLevel, entity), packColor(color));
            magicData.setAdditionalCastData(new TargetAreaCastData(targetPos, ring));
        }
        return true;
    }

    /**
     * Uses the same channel split as packColor, so the targeting colour matches the ring.
     */
    @Override public Vector3f getTargetingColor() { return colorVector(color); }

    @Override
    public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource castSource, MagicData magicData) {
        // Reading the target info also resets any locked-target data.
        TargetInfo targetInfo = getTargetInfo(level, entity, magicData);
        Vec3 targetPos = targetInfo.position();
        // Snap the chosen point down to the ground nearby
        targetPos = Utils.moveToRelativeGroundLevel(level, targetPos, 6);

        // If no familiar remains, the method returns before the CannonMagicState report and
        // super.onCast.
        List<AbstractFamiliarEntity> familiars = BSSpellUtils.findOwnedFamiliars(level, entity, "familia_cat_summon", true);
        if (familiars.isEmpty()) {
            return;
        }

        // Needs an effectively final copy for the lambda, because targetPos is reassigned above.
        final Vec3 finalTargetPos = targetPos;
        int commandTicks = getEffectiveFamiliarCastTicks(entity);
        // The multiplier is read now and regranted to the owner inside the callback, so a
        // familiar's delayed cast still gets a boost the caster had when giving the order.
        float temporaryPowerBoost = BSSpellUtils.getTemporarySpellPowerBoostMultiplier(entity);
        // Each familiar gets its own command with the same point, target UUID and PLAYER priority,
        // so with three familiars castFromFamiliar can run three times.
        for (AbstractFamiliarEntity familiar : familiars) {
            familiar.beginCommand(new AbstractFamiliarEntity.FamiliarCommand(
                    commandTicks,
                    color,
                    finalTargetPos,
                    targetInfo.targetUUID().orElse(null),
                    AbstractFamiliarEntity.CommandPriority.PLAYER,
                    (familiarEntity, owner) -> {
                        if (temporaryPowerBoost > 1.0f) {
                            BSSpellUtils.grantTemporarySpellPowerBoost(owner, temporaryPowerBoost, 2);
                        }
                        // Uses the level taken from the owner when the callback runs, not the
                        // level captured at command time.
                        castFromFamiliar(owner.m_9236_(), owner, familiarEntity, finalTargetPos, spellLevel);
                    }
            ));
        }

        if (entity instanceof Player player) {
            CannonMagicState.onBarrierSpellCast(player, getManaCost(spellLevel), getCastTime(spellLevel));
        }
        super.onCast(level, spellLevel, entity, castSource, magicData);
    }

    /**
     * Performs the actual effect for one familiar at the grounded point.
     */
    protected abstract void castFromFamiliar(Level level, LivingEntity caster, AbstractFamiliarEntity familiar, Vec3 targetPos, int spellLevel);

    protected float getRadius(int spellLevel, LivingEntity caster) {
        return BSSpellUtils.getScaledBarrierRadius(
                this,
                spellLevel,
                caster,
                BSSpellData.getFloat(spellKey, "baseRadius", this.baseRadius),
                BSSpellData.getFloat(spellKey, "radiusPerLevel", this.radiusPerLevel));
    }

    /**
     * Gives subclasses the summon damage scaling for the owner.
     */
    protected float getSummonDamageMultiplier(LivingEntity owner) {
        return BSSpellUtils.getSummonDamageMultiplier(owner);
    }

    /**
     * The configured familiar tick count is adjusted per caster by BSSpellUtils; the tooltip shows
     * the same adjusted value.
     */
    protected int getEffectiveFamiliarCastTicks(LivingEntity caster) {
        return BSSpellUtils.getEffectiveFamiliarCastTicks(caster, BSSpellData.getInt(spellKey, "familiarCastTimeTicks", this.familiarCastTicks));
    }

    protected Vec3 getTargetPosition(Level level, LivingEntity entity, MagicData magicData) {
        return getTargetInfo(level, entity, magicData).position();
    }

    /**
     * Order of choice: a locked target resolved on the server, then a stored area centre, then a
     * fresh raycast from the caster. The UUID is present only in the first case.
     */
    protected TargetInfo getTargetInfo(Level level, LivingEntity entity, MagicData magicData) {
        if (magicData != null && magicData.getAdditionalCastData() instanceof TargetedTargetAreaCastData targetedData
                && level instanceof ServerLevel serverLevel) {
            LivingEntity target = targetedData.getTarget(serverLevel);
            // Reset happens whether or not the target still resolves; if it doesn't, the later
            // cases decide the position.
            targetedData.reset();
            if (target != null) {
                return new TargetInfo(target.m_20182_(), java.util.Optional.of(target.m_20148_()));
            }
        }
        if (magicData != null && magicData.getAdditionalCastData() instanceof TargetAreaCastData areaData) {
            return new TargetInfo(areaData.getCenter(), java.util.Optional.empty());
        }
        return new TargetInfo(getPointerPosition(level, entity), java.util.Optional.empty());
    }

    /**
     * Returns only a living entity other than the caster that isn't an ally; a block hit or a miss
     * gives null.
     */
    private LivingEntity findTargetedEntity(Level level, LivingEntity entity) {
        HitResult hit = BSSpellRaycastBuilder.begin(level, entity)
                .range(getTargetRange())
                .checkForBlocks(true)
                .bbInflation(TARGET_INFLATION)
                .build();
        if (hit instanceof EntityHitResult entityHit && entityHit.m_82443_() instanceof LivingEntity target
                && target != entity && !BSSpellUtils.isBarrierAlly(entity, target, true)) {
            return target;
        }
        return null;
    }

    /**
     * Runs the same raycast but returns the hit's m_82450_() point without filtering by hit type.
     */
    private Vec3 getPointerPosition(Level level, LivingEntity entity) {
        HitResult hit = BSSpellRaycastBuilder.begin(level, entity)
                .range(getTargetRange())
                .checkForBlocks(true)
                .bbInflation(TARGET_INFLATION)
                .build();
        return hit.m_82450_();
    }

    private float getTargetRange() {
        return BSSpellData.getFloat(spellKey, "targetRange", TARGET_RANGE);
    }

    /**
     * Familiar cast time is shown in seconds, so 30 effective ticks shows as 1.5.
     */
    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        return List.of(
                Component.m_237110_("ui.esoteric_spell.radius", Utils.stringTruncation(getRadius(spellLevel, caster), 1)),
                Component.m_237110_("ui.esoteric_spell.familiar_cast_time", Utils.stringTruncation(getEffectiveFamiliarCastTicks(caster) / 20f, 1)));
    }

    private static int packColor(int color) {
        return Utils.packRGB(colorVector(color));
    }

    /**
     * Splits 0xRRGGBB into 0..1 channels; 0xFF8000 gives (1.0, 128/255 ≈ 0.502, 0.0).
     */
    private static Vector3f colorVector(int color) {
        return new Vector3f(
                ((color >> 16) & 0xFF) / 255f,
                ((color >> 8) & 0xFF) / 255f,
                (color & 0xFF) / 255f);
    }

    /**
     * The position is always present; the UUID is present only when a living target was locked.
     */
    protected record TargetInfo(Vec3 position, java.util.Optional<java.util.UUID> targetUUID) {
    }
}
