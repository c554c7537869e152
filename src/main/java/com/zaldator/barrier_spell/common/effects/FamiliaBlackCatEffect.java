/*
 * Scaling attribute effect coloured 0xFF33B5 that raises MAX_MANA twice, once multiplied and once
 * flat, and raises SPELL_POWER once.
 */
package com.zaldator.barrier_spell.common.effects;

import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;

import java.util.UUID;

import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public class FamiliaBlackCatEffect extends ScalingAttributeEffect {
    /**
     * MAX_MANA carries two modifiers, so they need two separate UUIDs; a shared UUID would make
     * them clash on the same attribute.
     */
    private static final UUID MAX_MANA_MULT_UUID = UUID.fromString("3f42622c-83e5-4d5a-b792-a15f26a7d935");
    private static final UUID SPELL_POWER_UUID = UUID.fromString("2ced4b07-fabd-4c53-af63-e533237ba59f");
    /**
     * ADDITION modifiers apply before MULTIPLY_BASE ones, so with the amounts as written a base of
     * 100 becomes 110 and then gains 1% of 110, giving 111.1.
     */
    private static final UUID MAX_MANA_FLAT_UUID = UUID.fromString("4a7c1130-8f4e-4b4a-b8c3-6d0a4e2c19d1");

    public FamiliaBlackCatEffect() {
        super(0xFF33B5);

        // +1% Max Mana per level
        this.m_19472_(
                AttributeRegistry.MAX_MANA.get(),
                MAX_MANA_MULT_UUID.toString(),
                0.01,
                AttributeModifier.Operation.MULTIPLY_BASE
        );

        // +0.25% Spell Power per level
        this.m_19472_(
                AttributeRegistry.SPELL_POWER.get(),
                SPELL_POWER_UUID.toString(),
                0.0025,
                AttributeModifier.Operation.MULTIPLY_BASE
        );

        // +10 Max Mana per level (ADDITION)
        this.m_19472_(
                AttributeRegistry.MAX_MANA.get(),
                MAX_MANA_FLAT_UUID.toString(),
                10.0D,
                AttributeModifier.Operation.ADDITION
        );
    }
}
