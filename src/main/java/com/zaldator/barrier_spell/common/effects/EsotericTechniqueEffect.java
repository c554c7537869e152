/*
 * Scaling attribute effect coloured 0xFFFF00 that adds one CAST_TIME_REDUCTION modifier of 0.4
 * with MULTIPLY_BASE.
 */
package com.zaldator.barrier_spell.common.effects;

import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;

import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public class EsotericTechniqueEffect extends ScalingAttributeEffect {
    public EsotericTechniqueEffect() {
        super(0xFFFF00);

        // The UUID is given as a literal string, and it must stay distinct from other modifier
        // UUIDs on this attribute.
        this.m_19472_(
            AttributeRegistry.CAST_TIME_REDUCTION.get(),
            "f1da97cc-9f12-49a4-a6c2-eef07da04663",
            0.4,
            AttributeModifier.Operation.MULTIPLY_BASE
        );
    }
}
