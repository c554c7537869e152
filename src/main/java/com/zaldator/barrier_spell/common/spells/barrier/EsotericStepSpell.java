/*
 * Defines a long-cast barrier-school spell that moves its caster to a point chosen by
 * TeleportSpell.findTeleportLocation. The reach comes from per-level distance data, scaled by the
 * caster's half-scaled barrier power and clamped to [1, maxDistance]. EsotericSorcererEntity
 * casters instead use a fixed 16. onCast performs the move and then hands off to the superclass
 * onCast, and getUniqueInfo shows the same scaled distance in the tooltip.
 */
package com.zaldator.barrier_spell.common.spells.barrier;

import com.zaldator.barrier_spell.entity.mobs.EsotericSorcererEntity;
import com.zaldator.barrier_spell.registries.BSSchoolRegistry;
import com.zaldator.barrier_spell.util.BSSpellUtils;

import io.redspace.ironsspellbooks.api.config.DefaultConfig;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.AutoSpellConfig;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.api.util.Utils;
import io.redspace.ironsspellbooks.spells.ender.TeleportSpell;

import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

@AutoSpellConfig
public class EsotericStepSpell extends AbstractBarrierSpell {
    public static final String SPELL_KEY = "esoteric_step";
    public static final int COLOR = 0x99FFFF;
    /**
     * These constants are the fallback arguments passed to dataInt and dataFloat alongside the
     * keys that the constructor registers with the same default values.
     */
    private static final int CAST_TIME_TICKS = 40;
    private static final float BASE_DISTANCE = 15.0f;
    private static final float DISTANCE_PER_LEVEL = 5.0f;
    /**
     * This is a fixed reach for EsotericSorcererEntity casters: it skips level and power scaling
     * but is still clamped in onCast.
     */
    private static final float SORCERER_DISTANCE = 16.0f;

    private final ResourceLocation spellId = new ResourceLocation("esoteric_spell", SPELL_KEY);
    private final DefaultConfig defaultConfig = new DefaultConfig()
            .setMinRarity(SpellRarity.UNCOMMON)
            .setSchoolResource(BSSchoolRegistry.BARRIER_RESOURCE)
            .setMaxLevel(8)
            .setCooldownSeconds(3.0)
            .build();

    public EsotericStepSpell() {
        this.baseManaCost = 40;
        this.manaCostPerLevel = 8;
        // castTime is set from the constant, but getCastTime reads the castTimeTicks data entry on
        // every call.
        this.castTime = CAST_TIME_TICKS;
        this.baseSpellPower = 0;
        this.spellPowerPerLevel = 0;

        registerData(SPELL_KEY, "castTimeTicks", 40.0, "[秘法之步] 吟唱时间，单位为 tick。");
        registerData(SPELL_KEY, "baseDistance", 15.0, "[秘法之步] 1 级基础传送距离，单位为格。");
        registerData(SPELL_KEY, "distancePerLevel", 5.0, "[秘法之步] 2 级起每级增加的基础传送距离，单位为格。");
        registerData(SPELL_KEY, "maxDistance", 64.0, "[秘法之步] 瞬移距离上限（格）：等级/法强增幅计算出的距离超过该值时钳制到此处；默认 64。");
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
        return Optional.of(SoundEvents.f_11852_);
    }

    @Override
    public void onCast(Level level, int spellLevel, LivingEntity caster, CastSource castSource, MagicData playerMagicData) {
        // The non-sorcerer distance is already clamped inside getDistance(int, LivingEntity), so
        // this clamp mainly limits the sorcerer's fixed 16; for example, a maxDistance of 10 cuts
        // it to 10.
        float distance = caster instanceof EsotericSorcererEntity ? SORCERER_DISTANCE : getDistance(spellLevel, caster);
        // 距离钳制到 [1, 配置上限]
        distance = Math.max(1.0f, Math.min(distance, getMaxTeleportDistance()));
        Vec3 teleportTarget = TeleportSpell.findTeleportLocation(level, caster, distance);

        // For a sorcerer whose m_5448_ is non-null, a landing point whose m_82557_ to that
        // entity's m_20182_ is below 36 skips the move, but the superclass onCast still runs.
        if (caster instanceof EsotericSorcererEntity sorcerer
                && sorcerer.m_5448_() != null
                && teleportTarget.m_82557_(sorcerer.m_5448_().m_20182_()) < 36.0D) {
            super.onCast(level, spellLevel, caster, castSource, playerMagicData);
            return;
        }

        if (caster.m_20159_()) {
            caster.m_8127_();
        }
        // In both branches, the superclass onCast runs only after the teleport decision has been
        // made.
        Utils.handleSpellTeleport(this, caster, teleportTarget);
        caster.m_183634_();
        super.onCast(level, spellLevel, caster, castSource, playerMagicData);
    }

    /**
     * The distance grows linearly with level: level 1 gives baseDistance, and each later level
     * adds distancePerLevel. With the defaults, level 8 gives 15 + 5 × 7 = 50, and Math.max makes
     * levels of 0 or below return baseDistance.
     */
    public static float getDistance(int spellLevel) {
        return dataFloat(SPELL_KEY, "baseDistance", BASE_DISTANCE)
                + dataFloat(SPELL_KEY, "distancePerLevel", DISTANCE_PER_LEVEL) * Math.max(0, spellLevel - 1);
    }

    public static float getMaxTeleportDistance() {
        return dataFloat(SPELL_KEY, "maxDistance", 64.0f);
    }

    /**
     * The level distance is multiplied by the caster's half-scaled barrier power for the school
     * configured under SPELL_KEY and then clamped to [1, maxDistance]. For example, 50 at a power
     * of 1.5 gives 75, which is cut to the default limit of 64.
     */
    public static float getDistance(int spellLevel, LivingEntity caster) {
        float distance = getDistance(spellLevel)
                * BSSpellUtils.getHalfScaledBarrierPower(BSSpellUtils.getConfiguredSchoolOf(SPELL_KEY), caster);
        return Math.max(1.0f, Math.min(distance, getMaxTeleportDistance()));
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        // The tooltip uses the same scaled, clamped distance as a non-sorcerer cast, truncated to
        // one decimal place.
        return List.of(Component.m_237110_("ui.esoteric_spell.range", Utils.stringTruncation(getDistance(spellLevel, caster), 1)));
    }
}
