/*
 * Base for beneficial effects whose attribute modifiers grow linearly with the effect's amplifier.
 */
package com.zaldator.barrier_spell.common.effects;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public class ScalingAttributeEffect extends MobEffect {
    public ScalingAttributeEffect(int color) {
        super(MobEffectCategory.BENEFICIAL, color);
    }

    /**
     * Passes each modifier's stored amount through scaleAmount, so subclasses change the scaling
     * in one place.
     */
    @Override
    public double m_7048_(int amplifier, AttributeModifier modifier) {
        return this.scaleAmount(amplifier, modifier.m_22218_());
    }

    /**
     * Amplifier 0 yields the stored amount unchanged; each further level adds it once more.
     */
    protected double scaleAmount(int amplifier, double amount) {
        return amount * (amplifier + 1);
    }
}
