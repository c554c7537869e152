/*
 * Beneficial effect that scales two vanilla attributes by 4% per level, applied to the final value
 * rather than to the base.
 */
package com.zaldator.barrier_spell.common.effects;

import java.util.UUID;

import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class ProtectionEffect extends ScalingAttributeEffect {
    private static final UUID ARMOR_UUID = UUID.fromString("d3616d5a-8a5e-41e6-a3cd-116275303f7b");
    private static final UUID TOUGHNESS_UUID = UUID.fromString("e8b1273f-1252-4a61-8f58-260d4388a559");

    public ProtectionEffect() {
        super(0x9999FF);
        // MULTIPLY_TOTAL multiplies the value already built from the other modifiers, so amplifier
        // 1 (0.04 × 2 = 0.08) raises the final value by 8%.
        this.m_19472_(Attributes.f_22284_, ARMOR_UUID.toString(), 0.04, AttributeModifier.Operation.MULTIPLY_TOTAL);
        this.m_19472_(Attributes.f_22285_, TOUGHNESS_UUID.toString(), 0.04, AttributeModifier.Operation.MULTIPLY_TOTAL);
    }

    /**
     * Uses the same formula as the inherited method, so results match what they would be without
     * this override.
     */
    @Override
    protected double scaleAmount(int amplifier, double amount) {
        return amount * (amplifier + 1);
    }
}
