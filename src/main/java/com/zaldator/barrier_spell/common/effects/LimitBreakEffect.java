/*
 * Scaling attribute effect coloured 0xFFFFFF that raises SPELL_POWER, CAST_TIME_REDUCTION and
 * COOLDOWN_REDUCTION, all with MULTIPLY_BASE, each under its own constant UUID.
 */
package com.zaldator.barrier_spell.common.effects;

import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;

import java.util.UUID;

import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public class LimitBreakEffect extends ScalingAttributeEffect {
    private static final UUID SPELL_POWER_UUID = UUID.fromString("3dd65af1-4780-4246-8a13-dd7b2960f34f");
    private static final UUID CAST_TIME_UUID = UUID.fromString("77f7fa88-ef58-47ad-8f59-b5f8223dc127");
    private static final UUID COOLDOWN_UUID = UUID.fromString("e726d6f2-7317-4ea1-9c06-535b7de0eb8f");

    public LimitBreakEffect() {
        super(0xFFFFFF);
        // Spell power gets half the rate of the two reductions: against a base of 1.0 it adds
        // 0.025, while each reduction adds 0.05.
        this.m_19472_(
                AttributeRegistry.SPELL_POWER.get(),
                SPELL_POWER_UUID.toString(),
                0.025,
                AttributeModifier.Operation.MULTIPLY_BASE
        );

        // Per level reduces cast time and cooldown by 5%
        this.m_19472_(
                AttributeRegistry.CAST_TIME_REDUCTION.get(),
                CAST_TIME_UUID.toString(),
                0.05,
                AttributeModifier.Operation.MULTIPLY_BASE
        );

        // CycleEffect uses the same attributes and amounts under other UUIDs, so with both effects
        // active each reduction gains 0.10 of its base.
        this.m_19472_(
                AttributeRegistry.COOLDOWN_REDUCTION.get(),
                COOLDOWN_UUID.toString(),
                0.05,
                AttributeModifier.Operation.MULTIPLY_BASE
        );
    }
}
