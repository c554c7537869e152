/*
 * Summons a black cat familiar at a spot the caster aims at, or moves and refreshes the one they
 * already have. checkPreCastConditions raycasts from the caster, builds a target-area marker at
 * the hit point and stores both in the MagicData as TargetAreaCastData. onCast reads that point
 * back, snaps it to ground and picks one of two branches. If the caster already owns familiars
 * under this spell key, they are moved to the point and given a fresh duration. Otherwise a new
 * BlackCatFamiliarEntity is created. Both branches report a player cast to CannonMagicState and
 * then call super.onCast.
 */
package com.zaldator.barrier_spell.common.spells.barrier;

import com.zaldator.barrier_spell.entity.barrier.AbstractFamiliarEntity;
import com.zaldator.barrier_spell.entity.barrier.BlackCatFamiliarEntity;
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

import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

@AutoSpellConfig
public class FamiliaCatSummonSpell extends AbstractBarrierSpell {
    /**
     * Used as the key for every registerData and dataX lookup, as the filter for owned familiars,
     * and as the resource path of spellId.
     */
    public static final String SPELL_KEY = "familia_cat_summon";
    public static final int COLOR = 0xFF33B5;

    private static final int DEFAULT_MAX_LEVEL = 10;
    private static final int BASE_MANA = 30;
    private static final int MANA_PER_LEVEL = 5;
    private static final int CAST_TIME_TICKS = 20;
    private static final int COOLDOWN_SECONDS = 15;
    private static final int BASE_DURATION_SECONDS = 30;
    private static final int DURATION_PER_LEVEL_SECONDS = 10;
    private static final float TARGET_RANGE = 32.0F;

    /**
     * Built once per instance, so getSpellResource always returns the same object.
     */
    private final ResourceLocation spellId = new ResourceLocation("esoteric_spell", SPELL_KEY);
    private final DefaultConfig defaultConfig = new DefaultConfig()
            .setMinRarity(SpellRarity.COMMON)
            .setSchoolResource(BSSchoolRegistry.BARRIER_RESOURCE)
            .setMaxLevel(DEFAULT_MAX_LEVEL)
            .setCooldownSeconds(COOLDOWN_SECONDS)
            .build();

    /**
     * Each registerData entry reuses the matching constant as its default, and the getters below
     * pass the same constant as the fallback to dataInt or dataFloat, so a missing config value
     * behaves like the code default.
     */
    public FamiliaCatSummonSpell() {
        this.baseManaCost = BASE_MANA;
        this.manaCostPerLevel = MANA_PER_LEVEL;
        this.castTime = CAST_TIME_TICKS;
        this.baseSpellPower = 0;
        this.spellPowerPerLevel = 0;

        registerData(SPELL_KEY, "castTimeTicks", (double) CAST_TIME_TICKS, "[使魔·黑猫] 吟唱时间，单位为 tick，20 tick 等于 1 秒。");
        registerData(SPELL_KEY, "baseDurationSeconds", (double) BASE_DURATION_SECONDS, "[使魔·黑猫] 1 级黑猫使魔的基础持续时间，单位为秒。");
        registerData(SPELL_KEY, "durationPerLevelSeconds", (double) DURATION_PER_LEVEL_SECONDS, "[使魔·黑猫] 2 级起每提升 1 级增加的使魔持续时间，单位为秒。");
        registerData(SPELL_KEY, "targetRange", (double) TARGET_RANGE, "[使魔·黑猫] 选择召唤位置时的最大距离，单位为格。");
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
    public boolean checkPreCastConditions(Level level, int spellLevel, LivingEntity entity, MagicData magicData) {
        Vec3 targetPos = getPointerPosition(level, entity);
        if (magicData != null) {
            TargetedAreaEntity ring = TargetedAreaEntity.createTargetAreaEntity(level, targetPos, 0.5F, Utils.packRGB(colorVector()));
            magicData.setAdditionalCastData(new TargetAreaCastData(targetPos, ring));
        }
        return true;
    }

    @Override
    public Vector3f getTargetingColor() {
        return colorVector();
    }

    @Override
    public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource castSource, MagicData magicData) {
        // Reads the point stored by checkPreCastConditions, and raycasts again only if that data
        // is missing or of another type.
        Vec3 targetPos = getTargetPosition(level, entity, magicData);
        // Snaps the point to nearby ground (search range 6), so a hit on a wall or in the air
        // still gives a standing position.
        targetPos = Utils.moveToRelativeGroundLevel(level, targetPos, 6);
        int durationTicks = getDurationTicks(spellLevel, entity);

        // Reuse branch: refreshing the existing familiars instead of spawning keeps the caster
        // from stacking cats through repeated casts.
        List<AbstractFamiliarEntity> existingFamiliars = BSSpellUtils.findOwnedFamiliars(level, entity, SPELL_KEY, true);
        if (!existingFamiliars.isEmpty()) {
            for (AbstractFamiliarEntity familiar : existingFamiliars) {
                // Each existing familiar gets the new coordinates through m_6021_ and has its
                // remaining time reset to the full new duration rather than extended.
                familiar.m_6021_(targetPos.f_82479_, targetPos.f_82480_, targetPos.f_82481_);
                familiar.setDuration(durationTicks);
                familiar.spawnAppearParticles();
            }
            if (entity instanceof Player player) {
                CannonMagicState.onBarrierSpellCast(player, getManaCost(spellLevel), getCastTime(spellLevel));
            }
            // The early return is what stops the spawn code below from also running after a
            // refresh.
            super.onCast(level, spellLevel, entity, castSource, magicData);
            return;
        }

        // Spawn branch: the entity receives the caster, level and duration, is placed at the
        // snapped point and named by translation key before being handed to the level. Particles
        // are spawned after that hand-off.
        BlackCatFamiliarEntity familiar = new BlackCatFamiliarEntity(level, entity, spellLevel, durationTicks);
        familiar.m_6034_(targetPos.f_82479_, targetPos.f_82480_, targetPos.f_82481_);
        familiar.m_6593_(Component.m_237115_("entity.esoteric_spell.black_cat_familiar"));
        familiar.m_20340_(false);
        level.m_7967_(familiar);
        familiar.spawnAppearParticles();

        // Mirrors the reuse branch, so CannonMagicState sees a player cast the same way whichever
        // branch ran.
        if (entity instanceof Player player) {
            CannonMagicState.onBarrierSpellCast(player, getManaCost(spellLevel), getCastTime(spellLevel));
        }
        super.onCast(level, spellLevel, entity, castSource, magicData);
    }

    private Vec3 getTargetPosition(Level level, LivingEntity entity, MagicData magicData) {
        if (magicData != null && magicData.getAdditionalCastData() instanceof TargetAreaCastData targetData) {
            return targetData.getCenter();
        }
        return getPointerPosition(level, entity);
    }

    /**
     * Range comes from the targetRange config entry (default 32 blocks), and blocks stop the ray.
     * The hit location is returned even on a miss.
     */
    private Vec3 getPointerPosition(Level level, LivingEntity entity) {
        HitResult hit = BSSpellRaycastBuilder.begin(level, entity)
                .range(dataFloat(SPELL_KEY, "targetRange", TARGET_RANGE))
                .checkForBlocks(true)
                .build();
        return hit.m_82450_();
    }

    /**
     * Base and per-level seconds come from config (defaults 30 and 10). Level scaling and
     * conversion to ticks happen in BSSpellUtils.getRingAdjustedDurationTicks, which also receives
     * the caster.
     */
    private int getDurationTicks(int spellLevel, LivingEntity caster) {
        return BSSpellUtils.getRingAdjustedDurationTicks(getSchoolType(), spellLevel, caster,
                dataFloat(SPELL_KEY, "baseDurationSeconds", BASE_DURATION_SECONDS),
                dataFloat(SPELL_KEY, "durationPerLevelSeconds", DURATION_PER_LEVEL_SECONDS),
                false);
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        return List.of(
                Component.m_237110_("ui.esoteric_spell.duration",
                        Utils.stringTruncation(getDurationTicks(spellLevel, caster) / 20.0F, 1))
        );
    }

    /**
     * Green and blue are taken from COLOR, but red is fixed at 1.0. For 0xFF33B5 this gives green
     * 0x33/255 = 0.2 and blue 0xB5/255 ≈ 0.71.
     */
    private static Vector3f colorVector() {
        return new Vector3f(1.0F, (COLOR >> 8 & 255) / 255.0F, (COLOR & 255) / 255.0F);
    }
}
