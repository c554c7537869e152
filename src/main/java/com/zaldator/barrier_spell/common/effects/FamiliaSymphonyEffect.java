/*
 * Declares a beneficial mob effect coloured 0xF0F0F0 that adds no attribute modifiers and
 * overrides nothing.
 */
package com.zaldator.barrier_spell.common.effects;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class FamiliaSymphonyEffect extends MobEffect {
    public FamiliaSymphonyEffect() {
        super(MobEffectCategory.BENEFICIAL, 0xF0F0F0);
    }
}
