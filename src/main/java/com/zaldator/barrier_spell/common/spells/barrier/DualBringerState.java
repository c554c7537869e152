/*
 * Keeps a timed buff on a living entity entirely in its persistent data, so the state survives
 * wherever that data is saved. start snapshots the caster's attributes, converts them into three
 * bonus fractions and stores them with a tick counter and level. tick counts that down and
 * re-applies the modifiers. clear removes the modifiers, the keys and the indicator effect.
 * copyState writes data only, so the replacement gains its modifiers on a later restore or tick.
 */
package com.zaldator.barrier_spell.common.spells.barrier;

import com.zaldator.barrier_spell.config.BSCommonConfig;
import com.zaldator.barrier_spell.item.RisingInoliaRingHelper;
import com.zaldator.barrier_spell.registries.BSAttributeRegistry;
import com.zaldator.barrier_spell.registries.BSMobEffectRegistry;

import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public final class DualBringerState {
    private static final String ACTIVE = "esoteric_spell:dual_bringer_active";
    private static final String REMAINING_TICKS = "esoteric_spell:dual_bringer_remaining_ticks";
    private static final String SPELL_LEVEL = "esoteric_spell:dual_bringer_level";
    private static final String ATTACK_BONUS = "esoteric_spell:dual_bringer_attack_bonus";
    private static final String SPELL_POWER_BONUS = "esoteric_spell:dual_bringer_spell_power_bonus";
    private static final String ESOTERIC_POWER_BONUS = "esoteric_spell:dual_bringer_esoteric_power_bonus";

    /**
     * Fixed UUIDs let addModifier detect a modifier that is already present and let removeModifier
     * drop it without keeping any reference to the instance.
     */
    private static final UUID ATTACK_UUID = UUID.fromString("6cb8bb2e-364b-4a5a-93c6-17a1b14c7ec2");
    private static final UUID SPELL_POWER_UUID = UUID.fromString("2efb1a58-f5b1-4e56-942f-953697819686");
    private static final UUID ESOTERIC_POWER_UUID = UUID.fromString("f596e69c-86f0-4c21-b2b5-bac35d7361dc");

    private DualBringerState() {
    }

    /**
     * A set flag with a counter of zero or less still counts as inactive, and a null caster gives
     * false.
     */
    public static boolean isActive(LivingEntity caster) {
        return caster != null
                && caster.getPersistentData().m_128471_(ACTIVE)
                && caster.getPersistentData().m_128451_(REMAINING_TICKS) > 0;
    }

    public static void start(LivingEntity caster, int spellLevel, int durationTicks) {
        // Clearing first strips any earlier cast's modifiers, so the attributes read below are not
        // inflated by the previous bonus being fed back into the conversion.
        clear(caster);

        double attack = getAttributeValue(caster, Attributes.f_22281_);
        double spellPower = getAttributeValue(caster, AttributeRegistry.SPELL_POWER.get());
        double esotericPower = getAttributeValue(caster, BSAttributeRegistry.BARRIER_SPELL_POWER.get());
        boolean zeroing = RisingInoliaRingHelper.isZeroingEquipped(caster)
                && BSCommonConfig.RISING_RING_ZEROING_DUAL_BRINGER_ENABLED.get();
        double conversionMultiplier = zeroing ? BSCommonConfig.RISING_RING_ZEROING_DUAL_BRINGER_CONVERSION_MULTIPLIER.get().doubleValue() : 1.0;
        double capMultiplier = zeroing ? BSCommonConfig.RISING_RING_ZEROING_DUAL_BRINGER_CAP_MULTIPLIER.get().doubleValue() : 1.0;

        // Only power above 1.0 converts, scaled by 100. For example, spellPower 1.5 and
        // esotericPower 0.9 with conversionMultiplier 1 give 0.5*100*ratio from the first term and
        // 0 from the second, before the cap.
        double attackBonus = Math.max(0.0, spellPower - 1.0) * 100.0 * BSCommonConfig.DUAL_BRINGER_SPELL_TO_ATTACK_RATIO.get().doubleValue() * conversionMultiplier
                + Math.max(0.0, esotericPower - 1.0) * 100.0 * BSCommonConfig.DUAL_BRINGER_ESOTERIC_TO_ATTACK_RATIO.get().doubleValue() * conversionMultiplier;
        attackBonus = Math.min(attackBonus, BSCommonConfig.DUAL_BRINGER_ATTACK_BONUS_CAP.get().doubleValue() * capMultiplier);

        // These two bonuses use the raw attack value, with negatives treated as zero, and each has
        // its own cap scaled by capMultiplier.
        double spellPowerBonus = Math.min(Math.max(0.0, attack) * BSCommonConfig.DUAL_BRINGER_ATTACK_TO_SPELL_RATIO.get().doubleValue() * conversionMultiplier,
                BSCommonConfig.DUAL_BRINGER_SPELL_POWER_CAP.get().doubleValue() * capMultiplier);
        double esotericPowerBonus = Math.min(Math.max(0.0, attack) * BSCommonConfig.DUAL_BRINGER_ATTACK_TO_ESOTERIC_RATIO.get().doubleValue() * conversionMultiplier,
                BSCommonConfig.DUAL_BRINGER_ESOTERIC_POWER_CAP.get().doubleValue() * capMultiplier);

        CompoundTag data = caster.getPersistentData();
        data.m_128379_(ACTIVE, true);
        // Clamping to at least 1 makes isActive true right after start and keeps the indicator
        // amplifier at least 0.
        data.m_128405_(REMAINING_TICKS, Math.max(1, durationTicks));
        data.m_128405_(SPELL_LEVEL, Math.max(1, spellLevel));
        data.m_128347_(ATTACK_BONUS, attackBonus);
        data.m_128347_(SPELL_POWER_BONUS, spellPowerBonus);
        data.m_128347_(ESOTERIC_POWER_BONUS, esotericPowerBonus);

        applyModifiers(caster);
        syncIndicator(caster);
    }

    public static void tick(LivingEntity caster) {
        CompoundTag data = caster.getPersistentData();
        if (!data.m_128471_(ACTIVE)) {
            return;
        }

        int remaining = data.m_128451_(REMAINING_TICKS);
        if (remaining <= 0) {
            clear(caster);
            return;
        }

        // addModifier skips an attribute that already carries the UUID, so this puts back a
        // modifier that was lost without stacking a second one.
        applyModifiers(caster);
        data.m_128405_(REMAINING_TICKS, remaining - 1);
        // With a counter of 3, calls see 3, 2 and 1, and the third call clears, so the buff lasts
        // exactly durationTicks calls.
        if (remaining <= 1) {
            clear(caster);
        } else if (remaining % 20 == 0) {
            syncIndicator(caster);
        }
    }

    public static void clear(LivingEntity caster) {
        if (caster == null) {
            return;
        }

        // Modifiers are removed before the keys so nothing is left attached to the attributes
        // after the stored bonuses are gone.
        removeModifiers(caster);

        CompoundTag data = caster.getPersistentData();
        data.m_128473_(ACTIVE);
        data.m_128473_(REMAINING_TICKS);
        data.m_128473_(SPELL_LEVEL);
        data.m_128473_(ATTACK_BONUS);
        data.m_128473_(SPELL_POWER_BONUS);
        data.m_128473_(ESOTERIC_POWER_BONUS);
        caster.m_21195_(BSMobEffectRegistry.DUAL_BRINGER.get());
    }

    /**
     * Used to rebuild the attribute modifiers from stored data. Leftover data with a flag but no
     * positive counter is wiped through clear.
     */
    public static void restore(LivingEntity caster) {
        if (caster.getPersistentData().m_128471_(ACTIVE) && caster.getPersistentData().m_128451_(REMAINING_TICKS) > 0) {
            applyModifiers(caster);
            syncIndicator(caster);
        } else {
            clear(caster);
        }
    }

    public static void copyState(LivingEntity original, LivingEntity replacement) {
        CompoundTag source = original.getPersistentData();
        // An inactive source leaves the replacement untouched. An active one overwrites any
        // matching keys it already had.
        if (!source.m_128471_(ACTIVE) || source.m_128451_(REMAINING_TICKS) <= 0) {
            return;
        }

        CompoundTag target = replacement.getPersistentData();
        target.m_128379_(ACTIVE, true);
        target.m_128405_(REMAINING_TICKS, source.m_128451_(REMAINING_TICKS));
        target.m_128405_(SPELL_LEVEL, source.m_128451_(SPELL_LEVEL));
        target.m_128347_(ATTACK_BONUS, source.m_128459_(ATTACK_BONUS));
        target.m_128347_(SPELL_POWER_BONUS, source.m_128459_(SPELL_POWER_BONUS));
        target.m_128347_(ESOTERIC_POWER_BONUS, source.m_128459_(ESOTERIC_POWER_BONUS));
    }

    private static void applyModifiers(LivingEntity caster) {
        CompoundTag data = caster.getPersistentData();
        addModifier(caster, Attributes.f_22281_, ATTACK_UUID, "dual_bringer_attack", data.m_128459_(ATTACK_BONUS));
        addModifier(caster, AttributeRegistry.SPELL_POWER.get(), SPELL_POWER_UUID, "dual_bringer_spell_power", data.m_128459_(SPELL_POWER_BONUS));
        addModifier(caster, BSAttributeRegistry.BARRIER_SPELL_POWER.get(), ESOTERIC_POWER_UUID, "dual_bringer_esoteric_power", data.m_128459_(ESOTERIC_POWER_BONUS));
    }

    private static void removeModifiers(LivingEntity caster) {
        removeModifier(caster, Attributes.f_22281_, ATTACK_UUID);
        removeModifier(caster, AttributeRegistry.SPELL_POWER.get(), SPELL_POWER_UUID);
        removeModifier(caster, BSAttributeRegistry.BARRIER_SPELL_POWER.get(), ESOTERIC_POWER_UUID);
    }

    /**
     * Three cases skip the add: the entity lacks the attribute, a modifier with this UUID already
     * exists (its amount is not updated), or the amount is 0. MULTIPLY_BASE adds amount times the
     * base value, so 0.3 adds 30% of base.
     */
    private static void addModifier(LivingEntity caster, Attribute attribute, UUID uuid, String name, double amount) {
        AttributeInstance instance = caster.m_21051_(attribute);
        if (instance == null || instance.m_22111_(uuid) != null || amount == 0.0) {
            return;
        }

        instance.m_22118_(new AttributeModifier(uuid, name, amount, AttributeModifier.Operation.MULTIPLY_BASE));
    }

    private static void removeModifier(LivingEntity caster, Attribute attribute, UUID uuid) {
        AttributeInstance instance = caster.m_21051_(attribute);
        if (instance != null) {
            instance.m_22120_(uuid);
        }
    }

    /**
     * A missing attribute reads as 0.0, which the conversion in start turns into no contribution.
     */
    private static double getAttributeValue(LivingEntity caster, Attribute attribute) {
        AttributeInstance instance = caster.m_21051_(attribute);
        return instance == null ? 0.0 : instance.m_22135_();
    }

    /**
     * The amplifier is the level minus 1. The effect is re-added only when absent, at another
     * amplifier, or more than 25 ticks away from the counter. A stored 200 against an effect at
     * 190 is left alone, but against 170 it is replaced. The flags hide particles and show the
     * icon.
     */
    private static void syncIndicator(LivingEntity caster) {
        CompoundTag data = caster.getPersistentData();
        int duration = Math.max(1, data.m_128451_(REMAINING_TICKS));
        int amplifier = Math.max(0, data.m_128451_(SPELL_LEVEL) - 1);
        MobEffectInstance current = caster.m_21124_(BSMobEffectRegistry.DUAL_BRINGER.get());
        if (current != null && current.m_19564_() == amplifier && Math.abs(current.m_19557_() - duration) <= 25) {
            return;
        }

        caster.m_7292_(new MobEffectInstance(BSMobEffectRegistry.DUAL_BRINGER.get(), duration, amplifier, false, false, true));
    }
}
