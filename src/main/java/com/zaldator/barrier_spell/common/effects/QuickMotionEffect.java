/*
 * Beneficial effect that raises two vanilla attributes and the spellbooks library's casting move
 * speed, each by 5% of base per level through ScalingAttributeEffect.
 */
package com.zaldator.barrier_spell.common.effects;

import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;

import java.util.UUID;

import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class QuickMotionEffect extends ScalingAttributeEffect {
    private static final UUID ATTACK_SPEED_UUID = UUID.fromString("fd4e6366-cf87-4f98-a57c-9abb91bd885b");
    private static final UUID MOVEMENT_SPEED_UUID = UUID.fromString("bd41f37c-47c3-4128-b02f-1748f2efc082");
    private static final UUID CASTING_MOVESPEED_UUID = UUID.fromString("ce317692-77a9-4e0a-89a7-3c11ce8b5625");

    public QuickMotionEffect() {
        super(0xABFF00);
        // Amplifier 0 adds 0.05 × 1 = 5% of base; amplifier 3 adds 0.05 × 4 = 20%.
        this.m_19472_(Attributes.f_22283_, ATTACK_SPEED_UUID.toString(), 0.05, AttributeModifier.Operation.MULTIPLY_BASE);
        this.m_19472_(Attributes.f_22279_, MOVEMENT_SPEED_UUID.toString(), 0.05, AttributeModifier.Operation.MULTIPLY_BASE);
        // Uses the same per-level amount as the two vanilla modifiers above, so all three rise in
        // step.
        this.m_19472_(AttributeRegistry.CASTING_MOVESPEED.get(), CASTING_MOVESPEED_UUID.toString(), 0.05, AttributeModifier.Operation.MULTIPLY_BASE);
    }
}
