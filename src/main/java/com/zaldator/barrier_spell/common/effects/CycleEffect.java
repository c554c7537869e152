/*
 * Scaling attribute effect coloured 0x6666FF that applies a 0.05 MULTIPLY_BASE modifier to both
 * CAST_TIME_REDUCTION and COOLDOWN_REDUCTION, each under its own constant UUID.
 */
package com.zaldator.barrier_spell.common.effects;

import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;

import java.util.UUID;

import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public class CycleEffect extends ScalingAttributeEffect {
    private static final UUID CAST_UUID = UUID.fromString("ac79313f-2370-43e0-b69e-585d53ba6e92");
    private static final UUID COOLDOWN_UUID = UUID.fromString("590c00c4-5440-41be-b674-9d3b5f1f369c");

    public CycleEffect() {
        super(0x6666FF);

        // MULTIPLY_BASE adds amount times the base value, so a base of 1.0 with no other modifiers
        // becomes 1.05.
        this.m_19472_(
                AttributeRegistry.CAST_TIME_REDUCTION.get(),
                CAST_UUID.toString(),
                0.05,
                AttributeModifier.Operation.MULTIPLY_BASE
        );

        this.m_19472_(
                AttributeRegistry.COOLDOWN_REDUCTION.get(),
                COOLDOWN_UUID.toString(),
                0.05,
                AttributeModifier.Operation.MULTIPLY_BASE
        );
    }
}
