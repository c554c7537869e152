/*
 * Beneficial effect coloured 0x99FFFF that adds one 0.02 MULTIPLY_BASE modifier to
 * Attributes.f_22283_ under a constant UUID.
 */
package com.zaldator.barrier_spell.common.effects;

import java.util.UUID;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class MagicBladeConversionEffect extends MobEffect {
    private static final UUID ATTACK_SPEED_UUID = UUID.fromString("66d621bf-8444-4d3d-a6cc-02e9775def3f");
    public MagicBladeConversionEffect() {
        super(MobEffectCategory.BENEFICIAL, 0x99FFFF);

        // MagicBladeEnchantingEffect puts the same amount on this attribute under another UUID, so
        // with both effects active they add 0.04 of base together.
        this.m_19472_(
                Attributes.f_22283_,
                ATTACK_SPEED_UUID.toString(),
                0.02,
                AttributeModifier.Operation.MULTIPLY_BASE
        );
    }
}
