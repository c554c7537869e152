/*
 * Declares a beneficial mob effect coloured 0xFF4833 that adds no attribute modifiers and
 * overrides nothing.
 */
package com.zaldator.barrier_spell.common.effects;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class BraveEffect extends MobEffect {
    public BraveEffect() {
        super(MobEffectCategory.BENEFICIAL, 0xFF4833);
    }
}
