/*
 * Scaling attribute effect coloured 0x2A60A4 that adds four flat ADDITION modifiers, to
 * Attributes.f_22278_, f_22284_, f_22285_ and f_22276_, each under its own constant UUID.
 */
package com.zaldator.barrier_spell.common.effects;

import java.util.UUID;

import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class GuardingEffect extends ScalingAttributeEffect {
    private static final UUID KNOCKBACK_UUID = UUID.fromString("707aa52c-41df-437d-a567-5b0db3de60ff");
    private static final UUID ARMOR_UUID = UUID.fromString("c2c2e9a7-8f9b-42a6-a7d3-24d4a9a79d28");
    private static final UUID TOUGHNESS_UUID = UUID.fromString("179eae61-b6fc-4ae3-ae32-1cc77a02116f");
    private static final UUID HEALTH_UUID = UUID.fromString("81b514a8-aee5-4f56-8ab9-90ae668e46b4");

    public GuardingEffect() {
        super(0x2A60A4);

        // When an attribute has no other modifiers, these amounts add straight to its base: 0.1,
        // 2, 0.5 and 4, in declaration order.
        this.m_19472_(
                Attributes.f_22278_,
                KNOCKBACK_UUID.toString(),
                0.1,
                AttributeModifier.Operation.ADDITION
        );

        // GloriaEffect uses the same f_22284_ and f_22285_ attributes under different UUIDs, so
        // both effects can stack, giving 3 and 0.75 with the amounts as written.
        this.m_19472_(
                Attributes.f_22284_,
                ARMOR_UUID.toString(),
                2,
                AttributeModifier.Operation.ADDITION
        );

        this.m_19472_(
                Attributes.f_22285_,
                TOUGHNESS_UUID.toString(),
                0.5,
                AttributeModifier.Operation.ADDITION
        );

        this.m_19472_(
                Attributes.f_22276_,
                HEALTH_UUID.toString(),
                4,
                AttributeModifier.Operation.ADDITION
        );
    }
}
