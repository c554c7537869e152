/*
 * Declares a beneficial mob effect coloured 0xFFCCFF that adds no attribute modifiers and
 * overrides nothing.
 */
package com.zaldator.barrier_spell.common.effects;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class DualBringerEffect extends MobEffect {
    public DualBringerEffect() {
        super(MobEffectCategory.BENEFICIAL, 0xFFCCFF);
    }
}
