/*
 * Beneficial effect that raises spell power by 2.5% of base per level.
 */
package com.zaldator.barrier_spell.common.effects;

import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;

import java.util.UUID;

import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public class PrayerEffect extends ScalingAttributeEffect {
    private static final UUID SPELL_POWER_UUID = UUID.fromString("1b3330f4-a239-4146-9252-955ddf8ef9a6");

    public PrayerEffect() {
        super(0xCCFFFF);
        // Amplifier 3 gives 0.025 × 4 = 0.10, so spell power gains 10% of its base value.
        this.m_19472_(AttributeRegistry.SPELL_POWER.get(), SPELL_POWER_UUID.toString(), 0.025, AttributeModifier.Operation.MULTIPLY_BASE);
    }
}
