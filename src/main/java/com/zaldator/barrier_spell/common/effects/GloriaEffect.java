/*
 * Scaling attribute effect coloured 0xFF5C33 that adds flat amounts to two attributes: 1 to
 * Attributes.f_22284_ and 0.25 to Attributes.f_22285_.
 */
package com.zaldator.barrier_spell.common.effects;

import java.util.UUID;

import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class GloriaEffect extends ScalingAttributeEffect {
    private static final UUID ARMOR_UUID = UUID.fromString("ad0199ac-47e6-49f0-aa08-4a35fb056a83");
    private static final UUID TOUGHNESS_UUID = UUID.fromString("f9d1898b-414d-48c4-98d4-dc90968d4218");

    public GloriaEffect() {
        super(0xFF5C33);

        // Both modifiers use ADDITION, so their gain does not depend on the attribute's base; the
        // int 1 is widened to double.
        this.m_19472_(
                Attributes.f_22284_,
                ARMOR_UUID.toString(),
                1,
                AttributeModifier.Operation.ADDITION
        );

        this.m_19472_(
                Attributes.f_22285_,
                TOUGHNESS_UUID.toString(),
                0.25,
                AttributeModifier.Operation.ADDITION
        );
    }

}
