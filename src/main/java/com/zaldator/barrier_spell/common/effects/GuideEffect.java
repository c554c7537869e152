/*
 * Declares a beneficial mob effect coloured 0xFFF277 that adds no attribute modifiers and
 * overrides nothing.
 */
package com.zaldator.barrier_spell.common.effects;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class GuideEffect extends MobEffect {
    public GuideEffect() {
        super(MobEffectCategory.BENEFICIAL, 0xFFF277);
    }
}
