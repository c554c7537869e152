/*
 * Scaling attribute effect coloured 0x66FF66 that combines a flat modifier on Attributes.f_22278_
 * with two MULTIPLY_BASE modifiers, one on Attributes.f_22279_ and one on CAST_TIME_REDUCTION,
 * each under its own constant UUID.
 */
package com.zaldator.barrier_spell.common.effects;

import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;

import java.util.UUID;

import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class EtherEffect extends ScalingAttributeEffect {
    private static final UUID KNOCKBACK_UUID = UUID.fromString("c0a35b04-6ce2-4d8d-9b4c-a5303261ad2f");
    private static final UUID SPEED_UUID = UUID.fromString("3fa78326-fb2b-4459-966a-c54960449688");
    private static final UUID CAST_UUID = UUID.fromString("6b1dc7d4-3679-4a0a-9d4b-d497e06f375d");

    public EtherEffect() {
        super(0x66FF66);

        // ADDITION adds 0.2 straight to the base, unlike the two MULTIPLY_BASE entries below,
        // whose gain depends on the base value.
        this.m_19472_(
                Attributes.f_22278_,
                KNOCKBACK_UUID.toString(),
                0.2,
                AttributeModifier.Operation.ADDITION
        );

        this.m_19472_(
                Attributes.f_22279_,
                SPEED_UUID.toString(),
                0.1,
                AttributeModifier.Operation.MULTIPLY_BASE
        );

        // Against a base of 1.0 this adds 0.02, a fifth of the 0.1 rate used for f_22279_.
        this.m_19472_(
                AttributeRegistry.CAST_TIME_REDUCTION.get(),
                CAST_UUID.toString(),
                0.02,
                AttributeModifier.Operation.MULTIPLY_BASE
        );
    }
}
