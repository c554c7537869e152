/*
 * Scaling attribute effect coloured 0xFF3300 that lowers MANA_REGEN through two modifiers on the
 * same attribute, one ADDITION and one MULTIPLY_BASE, each under its own constant UUID. It also
 * overrides scaleAmount so that the amounts reach the base class as written.
 */
package com.zaldator.barrier_spell.common.effects;

import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;

import java.util.UUID;

import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public class ManaMeltdownEffect extends ScalingAttributeEffect {
    private static final UUID MANA_REGEN_FLAT_UUID = UUID.fromString("cf334d4d-02d4-4d73-a750-160df1d68c0d");
    private static final UUID MANA_REGEN_BASE_UUID = UUID.fromString("7ca81b9b-d6a4-46c6-9cf2-295817062d68");

    /**
     * The amount expressions are int divisions evaluated before widening to double: -10 / 10 gives
     * -1 and -10 / 1 gives -10.
     */
    public ManaMeltdownEffect() {
        super(0xFF3300);

        // Flat Mana Regen reduction
        this.m_19472_(
                AttributeRegistry.MANA_REGEN.get(),
                MANA_REGEN_FLAT_UUID.toString(),
                -10 / 10,
                AttributeModifier.Operation.ADDITION
        );

        // Multiplicative Mana Regen reduction (stacks with the flat reduction)
        this.m_19472_(
                AttributeRegistry.MANA_REGEN.get(),
                MANA_REGEN_BASE_UUID.toString(),
                -10 / 1,
                AttributeModifier.Operation.MULTIPLY_BASE
        );
    }

    /**
     * The amplifier is unused, so amplifier 0 and amplifier 4 return the same amount for each
     * modifier.
     */
    @Override
    protected double scaleAmount(int amplifier, double amount) {
        // Do not scale by amplifier
        return amount;
    }
}
