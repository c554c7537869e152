/*
 * Declares a beneficial mob effect coloured 0xFFFF00 that adds no attribute modifiers and
 * overrides nothing.
 */
package com.zaldator.barrier_spell.common.effects;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class CannonMagicEffect extends MobEffect {
    public CannonMagicEffect() {
        super(MobEffectCategory.BENEFICIAL, 0xFFFF00);
    }
}
