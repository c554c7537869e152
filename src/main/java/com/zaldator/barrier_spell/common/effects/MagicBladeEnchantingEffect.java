/*
 * Beneficial effect coloured 0xCC99FF that adds one 0.02 MULTIPLY_BASE modifier to
 * Attributes.f_22283_ under a constant UUID.
 */
package com.zaldator.barrier_spell.common.effects;

import java.util.UUID;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class MagicBladeEnchantingEffect extends MobEffect {
    private static final UUID ATTACK_SPEED_UUID = UUID.fromString("1f44e57f-b785-4ed2-adff-6720828e22a8");
    public MagicBladeEnchantingEffect() {
        super(MobEffectCategory.BENEFICIAL, 0xCC99FF);

        // MagicBladeConversionEffect puts the same amount on this attribute under another UUID, so
        // with both effects active they add 0.04 of base together.
        this.m_19472_(
                Attributes.f_22283_,
                ATTACK_SPEED_UUID.toString(),
                0.02,
                AttributeModifier.Operation.MULTIPLY_BASE
        );
    }
}
