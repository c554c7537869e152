/*
 * Declares a beneficial mob effect coloured 0x66FFFF that adds no attribute modifiers and
 * overrides nothing.
 */
package com.zaldator.barrier_spell.common.effects;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class ManaFeedbackEffect extends MobEffect {
    public ManaFeedbackEffect() {
        super(MobEffectCategory.BENEFICIAL, 0x66FFFF);
    }
}
