/*
 * Beneficial effect coloured 0xB6F9CF whose only modifier is a 0.2 MULTIPLY_BASE on
 * Attributes.f_22279_, keyed by one constant UUID.
 */
package com.zaldator.barrier_spell.common.effects;

import java.util.UUID;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class EnergyAuraEffect extends MobEffect {
    private static final UUID MOVEMENT_SPEED_UUID = UUID.fromString("4fd3f641-3f85-47fa-a6cf-c65d0f432df7");

    public EnergyAuraEffect() {
        super(MobEffectCategory.BENEFICIAL, 0xB6F9CF);
        // With MULTIPLY_BASE the amount is multiplied by the attribute's base, so 0.2 against a
        // base of 0.1 adds 0.02.
        this.m_19472_(
                Attributes.f_22279_,
                MOVEMENT_SPEED_UUID.toString(),
                0.2,
                AttributeModifier.Operation.MULTIPLY_BASE
        );
    }
}
