/*
 * Defines a familiar spell that drops a staggered series of FamiliaMeteorEntity instances around
 * the target. castFromFamiliar forwards to the static castMeteorBurst, which works without a spell
 * instance by looking up the school and the spell by key. That method computes one radius and one
 * per-meteor damage, then spawns every meteor at once, each with a growing delay. Meteor count,
 * interval and damage are config-driven, while mana uses the public constants.
 */
package com.zaldator.barrier_spell.common.spells.barrier;

import com.zaldator.barrier_spell.config.BSSpellData;
import com.zaldator.barrier_spell.entity.barrier.AbstractFamiliarEntity;
import com.zaldator.barrier_spell.entity.barrier.FamiliaMeteorEntity;
import com.zaldator.barrier_spell.util.BSSpellUtils;

import io.redspace.ironsspellbooks.api.spells.AutoSpellConfig;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.api.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

@AutoSpellConfig
public class FamiliaMeteorSpell extends AbstractTargetedFamiliaSpell {
    public static final String SPELL_KEY = "familia_meteor";
    public static final int COLOR = 0xFF0000;
    /**
     * Public so that getBaseManaCostForLevel and outside callers can compute mana the same way as
     * the values passed to the constructor.
     */
    public static final int BASE_MANA = 60;
    public static final int MANA_PER_LEVEL = 10;

    private static final float BASE_DAMAGE = 10.0F;
    private static final float DAMAGE_PER_LEVEL = 0.75F;
    private static final int BASE_METEOR_COUNT = 3;
    private static final int METEOR_COUNT_PER_LEVEL = 1;
    private static final int METEOR_INTERVAL_TICKS = 20;

    public FamiliaMeteorSpell() {
        super(SPELL_KEY, COLOR, SpellRarity.RARE, 6, 18, 20, BASE_MANA, MANA_PER_LEVEL, 80, 4.0F, 0.5F);
        registerData(SPELL_KEY, "baseDamage", (double) BASE_DAMAGE, "[使魔·陨星] 1 级每颗陨石的基础伤害。");
        registerData(SPELL_KEY, "damagePerLevel", (double) DAMAGE_PER_LEVEL, "[使魔·陨星] 2 级起每提升 1 级增加的每颗陨石基础伤害。");
        registerData(SPELL_KEY, "baseMeteorCount", (double) BASE_METEOR_COUNT, "[使魔·陨星] 1 级召唤的基础陨石数量。");
        registerData(SPELL_KEY, "meteorCountPerLevel", (double) METEOR_COUNT_PER_LEVEL, "[使魔·陨星] 2 级起每提升 1 级增加的陨石数量。");
        registerData(SPELL_KEY, "meteorIntervalTicks", (double) METEOR_INTERVAL_TICKS, "[使魔·陨星] 相邻两颗陨石出现的时间间隔，单位为 tick。");
    }

    /**
     * Ignores config. Level 1 costs 60, and level 5 costs 60 + 10 × 4 = 100; levels below 1 cost
     * 60.
     */
    public static int getBaseManaCostForLevel(int spellLevel) {
        return BASE_MANA + MANA_PER_LEVEL * Math.max(0, spellLevel - 1);
    }

    @Override
    protected void castFromFamiliar(Level level, LivingEntity owner, AbstractFamiliarEntity familiar, Vec3 targetPos, int spellLevel) {
        castMeteorBurst(level, owner, spellLevel, targetPos, familiar.getCommandTargetUUID().orElse(null));
    }

    /**
     * Every meteor shares the same radius, damage and target UUID; only the offset and delay vary
     * with the index.
     */
    public static void castMeteorBurst(Level level, LivingEntity owner, int spellLevel, Vec3 targetPos, UUID targetUuid) {
        int count = getMeteorCount(spellLevel);
        // Same literal radius pair (4.0F, 0.5F) as the last two constructor arguments, scaled
        // through the spell found by its full id.
        float radius = BSSpellUtils.getScaledBarrierRadius(
                BSSpellUtils.findSpellById("esoteric_spell:" + SPELL_KEY),
                spellLevel,
                owner,
                4.0F,
                0.5F
        );
        float damage = BSSpellUtils.getFullyScaledBarrierValue(
                BSSpellUtils.getConfiguredSchoolOf(SPELL_KEY),
                spellLevel,
                owner,
                getBaseDamage(),
                getDamagePerLevel()
        ) * BSSpellUtils.getSummonDamageMultiplier(owner);

        // The meteors are created immediately; the delay argument spaces out when each one
        // appears.
        for (int i = 0; i < count; i++) {
            // The first meteor has no offset so it always lands on the target. The others get a
            // random horizontal offset from the owner's random source, within max(0.5, radius ×
            // 0.55): 2.2 for a radius of 4.0, and 0.5 for any radius up to about 0.91.
            Vec3 offset = i == 0
                    ? Vec3.f_82478_
                    : BSSpellUtils.randomHorizontalOffset(owner.m_217043_(), Math.max(0.5D, radius * 0.55D));
            // Delay is index × interval, so with defaults three meteors appear at 0, 20 and 40
            // ticks.
            FamiliaMeteorEntity meteor = new FamiliaMeteorEntity(
                    level,
                    owner,
                    targetPos,
                    offset,
                    radius,
                    damage,
                    i * getMeteorIntervalTicks(),
                    targetUuid,
                    0.8D
            );
            // Records the level on each meteor separately, since the constructor does not receive
            // it.
            meteor.setSpellLevel(spellLevel);
            level.m_7967_(meteor);
        }
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        List<MutableComponent> info = new ArrayList<>(super.getUniqueInfo(spellLevel, caster));
        info.add(Component.m_237110_("ui.esoteric_spell.damage", Utils.stringTruncation(BSSpellUtils.scaleSpellDamage(this,
                BSSpellUtils.getFullyScaledBarrierValue(getSchoolType(), spellLevel, caster, getBaseDamage(), getDamagePerLevel())), 1)));
        info.add(Component.m_237110_("ui.esoteric_spell.meteor_count", getMeteorCount(spellLevel)));
        return info;
    }

    /**
     * Base plus one step for each level above 1: the defaults give 3 at level 1 and 3 + 3 = 6 at
     * level 4. A negative configured result is clamped to 0.
     */
    private static int getMeteorCount(int spellLevel) {
        return Math.max(0, BSSpellData.getInt(SPELL_KEY, "baseMeteorCount", BASE_METEOR_COUNT)
                + Math.max(0, spellLevel - 1) * BSSpellData.getInt(SPELL_KEY, "meteorCountPerLevel", METEOR_COUNT_PER_LEVEL));
    }

    /**
     * Clamped at 0, so a negative configured interval makes every meteor start together rather
     * than receive a negative delay.
     */
    private static int getMeteorIntervalTicks() {
        return Math.max(0, BSSpellData.getInt(SPELL_KEY, "meteorIntervalTicks", METEOR_INTERVAL_TICKS));
    }

    private static float getBaseDamage() {
        return BSSpellData.getFloat(SPELL_KEY, "baseDamage", BASE_DAMAGE);
    }

    private static float getDamagePerLevel() {
        return BSSpellData.getFloat(SPELL_KEY, "damagePerLevel", DAMAGE_PER_LEVEL);
    }
}
